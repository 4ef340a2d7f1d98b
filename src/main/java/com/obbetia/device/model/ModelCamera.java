/*
 * Camera model subclass of ModelBase with no fields or behaviour of its own.
 */
package com.obbetia.device.model;

/**
 * 描述：摄像头设备类
 */
public class ModelCamera extends ModelBase {

    public ModelCamera() {

    }

}
