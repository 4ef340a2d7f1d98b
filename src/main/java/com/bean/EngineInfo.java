/*
 * Describes a video source, either a local file path or a remote device id with a channel.
 */
package com.bean;

public class EngineInfo {
	
	//本地关联信息
	public String videoPath= null;
	
	
	//远程关联信息	
	public String deviceId = null;
	public int channel = 0;
	
	EngineInfo(String path){
		videoPath = path;
	}
	
	public EngineInfo( String devid, int chl){
		deviceId = devid;
		channel = chl;
	}

}
