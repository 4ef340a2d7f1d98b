/*
 * Air-conditioner model subclass of ModelBase; it adds only a fixed power string.
 */
package com.obbetia.device.model;

/**
 * 描述：空调设备类
 */
public class ModelAirconditioner extends ModelBase {

    String power = "afafaf" ;
    public ModelAirconditioner() {

    }

}
