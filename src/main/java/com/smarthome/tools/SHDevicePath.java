/*
 * A single static pass-through to FunctionUtils.findFileOnUSB, returning its result unchanged.
 */
package com.smarthome.tools;

import com.obbetia.utils.FunctionUtils;

public class SHDevicePath {

    /**
     * Full path of the file with this name on USB storage; "" when there is none.
     */
    public static String findFileOnUSB(String fileName) {
        return FunctionUtils.findFileOnUSB(fileName);
    }
}
