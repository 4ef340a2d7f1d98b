/*
 * Socket model subclass of ModelBase with no fields or behaviour of its own.
 */
package com.obbetia.device.model;

/**
 * 描述：插座设备类
 */
public class ModelSocket extends ModelBase {

    public ModelSocket() {

    }
}
