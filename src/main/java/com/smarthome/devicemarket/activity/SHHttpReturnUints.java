/*
 * A holder with getters only: without setters, ret stays 0 and data stays null unless something
 * writes the private fields.
 */
package com.smarthome.devicemarket.activity;

import java.util.List;

/**
 * The server's reply for the device market: status code and the list of goods.
 */
public class SHHttpReturnUints {

	private int ret;
	private List<SHDeviceUints> data;

	public int getRet(){
		return ret;
	}

	public List<SHDeviceUints> getData(){
		return data;
	}
}
