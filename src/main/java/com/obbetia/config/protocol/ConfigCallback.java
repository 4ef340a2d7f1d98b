/*
 * Defines how a configuration run reports a configured device or a failure.
 */
package com.obbetia.config.protocol;

import com.obbetia.aidl.Device;

public interface ConfigCallback {
    void onConfigFinished(Device device);

    void onConfigFailed();
}
