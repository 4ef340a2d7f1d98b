/*
 * Declares update calls for the videos, devices, services and other views; the first three take
 * the new data as their argument.
 */
package com.obbetia.modules;

import android.graphics.drawable.Drawable;

import com.obbetia.aidl.Device;

import java.util.List;
import java.util.Map;

public interface Modulesinterface {
	void UpdateVideosView(List<Drawable> drawables);
	void UpdateDevicesView(List<Device> devices);
	void UpdateServicesView(Map<String, Drawable> servicesMap);
	void UpdateOtherView();
}
