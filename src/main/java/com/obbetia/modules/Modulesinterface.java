package com.obbetia.modules;

import android.graphics.drawable.Drawable;

import com.obbetia.aidl.Device;

import java.util.List;
import java.util.Map;

/**
 * One update method per panel: videos, devices, services and other.
 */
public interface Modulesinterface {
	void UpdataVideosView(List<Drawable> bd);
	void UpdataDevicesView(List<Device> didlist);
	void UpdataServicesView(Map<String, Drawable> servicesMap);
	void UpdataOtherView();
}
