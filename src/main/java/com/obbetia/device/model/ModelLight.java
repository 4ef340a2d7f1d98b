/*
 * Light model subclass of ModelBase with no fields or behaviour of its own.
 */
package com.obbetia.device.model;

/**
 * 描述：灯设备类
 */
public class ModelLight extends ModelBase {

    public ModelLight() {

    }
}
