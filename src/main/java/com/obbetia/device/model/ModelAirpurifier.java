/*
 * Air-purifier model subclass of ModelBase with no fields or behaviour of its own.
 */
package com.obbetia.device.model;

/**
 * 描述：空气净化器设备类
 */
public class ModelAirpurifier extends ModelBase {

    public ModelAirpurifier() {

    }
}
