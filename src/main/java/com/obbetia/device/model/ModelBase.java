package com.obbetia.device.model;

/**
 * 描述：设备模型基类
 */
public class ModelBase {
}
