/*
 * Health-device model subclass of ModelBase with no fields or behaviour of its own.
 */
package com.obbetia.device.model;

/**
 * 描述：健康设备类
 */
public class ModelHealth extends ModelBase {

    public ModelHealth() {

    }
}
