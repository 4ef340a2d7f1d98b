/*
 * Keeps per-device alarm, notification, sharing and update fields on top of the base device item,
 * and maps them to and from a JSON object through the expandFromJson and expandToJson overrides.
 * Reading treats mute, device_on and notification as required and the other keys as optional
 * groups, so partial JSON still loads. Subclasses supply getting and setting a view image by
 * index.
 */
package com.sdk.database;

import com.sdk.data.DeviceItem;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceItemEx extends DeviceItem {
	private static final long serialVersionUID = 1L;

	public int mute;		//是否布防
	public int device_on;
	public int notification; // notify app if connectd
	public int notify_when;// only when disconnect notify app
	public int notify_schedule;// only when disconnect notify default 0;
	public int device_schedule;
	
	public int device_extend_capacity;	//第一字节：00 percent(百分之)，01 number(个数);
	public int device_channel;			//设备由多少个通道组成，0 时按 1 计

	public String id;
	public String owner_id;
	public String from_email;

	public String last_version;
	public String update_url;
	public String update_description;
	
	/**
	 * Int fields not set here stay 0, and id, owner_id, from_email and update_description stay
	 * null, while last_version and update_url start empty.
	 */
	public DeviceItemEx(int deviceId) {
		super(deviceId);
		
		mute = 0;
		device_on = 0;
		
		device_extend_capacity = 0;
		
		device_channel = 0;
		
		last_version = "";
		update_url = "";
	}
	
	/** 通道数(同画面数) */
	public int channelCount() {
		// A zero or negative count means one channel, so a device_channel of 0 gives 1 and 4 gives
		// 4.
		return device_channel > 0 ? device_channel : 1;
	}

	public abstract String getViewImage(int index);
	public abstract boolean setViewImage(int index, String path);
	
	@Override
	public boolean expandFromJson(JSONObject jsonObj) {
        boolean bRet = false;
        try {
        	// These three keys are required: a missing or non-integer one throws JSONException to
        	// the outer catch and the method returns false, though keys read before it stay
        	// assigned.
        	mute = jsonObj.getInt("mute");
        	device_on = jsonObj.getInt("device_on");
        	notification = jsonObj.getInt("notification");

			// Each optional group has its own try, so a missing key stops only the rest of its
			// group; those fields keep their previous values and the method still returns true.
			try {
				notify_when = jsonObj.getInt("notify_when");
				notify_schedule = jsonObj.getInt("notify_schedule");
				device_schedule = jsonObj.getInt("device_schedule");
				device_channel = jsonObj.getInt("device_channel");
				device_extend_capacity = jsonObj.getInt("device_extend_capacity");
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				id = jsonObj.getString("id");
				owner_id = jsonObj.getString("owner_id");
				from_email = jsonObj.getString("from_email");
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				last_version = jsonObj.getString("last_version");
				update_url = jsonObj.getString("update_url");
				update_description = jsonObj.getString("update_description");
			} catch (Exception e) {
				e.printStackTrace();
			}
            
            bRet = true;
        }catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return bRet;
    }
	
	@Override
	public JSONObject expandToJson(JSONObject jsonObj) {
        try {
        	// Writes into the caller's object and returns that same instance, replacing any
        	// existing values under these keys.
        	jsonObj.put("mute", mute);
        	jsonObj.put("device_on", device_on);
        	jsonObj.put("notification", notification);
        	
        	try {
				jsonObj.put("notify_when", notify_when);
				jsonObj.put("notify_schedule", notify_schedule);
				jsonObj.put("device_schedule", device_schedule);
				jsonObj.put("device_channel", device_channel);
				jsonObj.put("device_extend_capacity", device_extend_capacity);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				jsonObj.put("id", id);
				jsonObj.put("owner_id", owner_id);
				jsonObj.put("from_email", from_email);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				jsonObj.put("last_version", last_version);
				jsonObj.put("update_url", update_url);
				jsonObj.put("update_description", update_description);
			} catch (Exception e) {
				e.printStackTrace();
			}
            
        }catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return jsonObj;
    }
}
