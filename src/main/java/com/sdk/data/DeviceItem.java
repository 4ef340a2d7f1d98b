/*
 * Abstract base for a device record: holds the fields every device shares and converts them to and
 * from JSON, then hands the same JSONObject to the subclass's expandToJson or expandFromJson for
 * its own keys. Image paths go through a separate pair, imagesToJson and imagesFromJson, which the
 * base leaves empty. Two items are equal when their device type and physical_id match. The static
 * createFromJson reads device_type first and builds a CameraItem for the three camera codes before
 * filling it through fromJson.
 */
package com.sdk.data;

import android.text.TextUtils;

import com.sdk.database.CameraItem;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceItem implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * These flags are powers of two (1, 2, 4), so they can be OR-ed into one mask. They are a
	 * separate numbering from the DEVTYPE_ codes below: Doorbell is flag 2 but type 3.
	 */
	public static final int DEVTYPE_FLAG_Camera = 1;
	public static final int DEVTYPE_FLAG_Doorbell = 2;
	public static final int DEVTYPE_FLAG_TemCtrl = 4;
	
	public static final int DEVTYPE_Invalid = -1;
	public static final int DEVTYPE_CameraIpc = 0;
	public static final int DEVTYPE_CameraNvr = 1;
	public static final int DEVTYPE_CameraDvr = 2;
	public static final int DEVTYPE_Doorbell = 3;
	public static final int DEVTYPE_Thermostat = 4;
	
	/**
	 * These are the values is_owner takes. Its default of 1 equals USERTYPE_OWNER.
	 */
	public static final int USERTYPE_ACCEPTED = 0;
	public static final int USERTYPE_OWNER = 1;
	public static final int USERTYPE_SHARING = 2;
	public static final int USERTYPE_REFUSED = 3;
	public static final int USERTYPE_LOCKED = 4;
	
	/**
	 * 设备物理id
	 */
	public String physical_id = "";
	
	/**
	 * 设备类别
	 */
	private final int device_type;
	
    /**
     * 设备名称
     */
    public String device_name;
    
    /**
     * 创建时间
     */
	public long create_time;
	
	/**
	 * 拥有者 ， 0 接受好友 ，1 拥有者 ， 2共享方， 3拒绝
	 */
	public int is_owner = 1;
	
	/**
	 * 未读消息数
	 */
	public int no_read_num = 0;

	/**
	 * 设备版本
	 */
	public String device_version;
	
	/**
	 * 时区
	 */
	public String time_zone = null;
	
	/**
	 * Neither toJson nor fromJson carries this field, so it does not survive a JSON round trip.
	 */
	public boolean is_move = false;
	
	
	/**
	 * The type is fixed for the object's life. fromJson never reads device_type back, so the JSON
	 * value only matters to createFromJson.
	 */
	public DeviceItem(int devtype) {
		device_type = devtype;
	}
	
	public int type() {
		return device_type;
	}
	
	/**
	 * Returns the last ';'-separated segment, e.g. "hw;fw;2.1" gives "2.1". String.split drops
	 * trailing empty strings, so "1.0;" gives "1.0", while ";" splits to an empty array and gives
	 * null, as do null and "".
	 */
	public String version() {
		if (!TextUtils.isEmpty(device_version)) {
		    String[] strings = device_version.split(";");
		    if (strings != null && strings.length > 0)
	            return strings[strings.length-1];
		}
	    return null;
	}
	
    /**
     * 数据封装成JSON
     * */
	public JSONObject toJson() {
		// Each group of put calls has its own try, so a failure in one group still lets the later
		// keys and the subclass's keys be written. A null device_name, device_version or time_zone
		// leaves that key out, because JSONObject.put with a null value removes the key.
		JSONObject jsonObj = new JSONObject();
		try {
			if (null != jsonObj) {    
			    jsonObj.put("physical_id", physical_id);
			    jsonObj.put("device_type", device_type);
                jsonObj.put("device_name", device_name);

                try {
                    jsonObj.put("create_time", create_time);
                    jsonObj.put("is_owner", is_owner);
                    jsonObj.put("no_read_num", no_read_num);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                
                try{
                    jsonObj.put("device_version", device_version);
                    jsonObj.put("time_zone", time_zone);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                
			    // The subclass's return value replaces jsonObj, so an override may add to the
			    // given object or return a different one.
			    jsonObj = expandToJson(jsonObj);
			}  
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSONException the caller gets null rather than a partly filled object.
			jsonObj = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
	
    /**
     * JSON到数据转化
     * */
	public boolean fromJson(JSONObject jsonObj) {
		// physical_id and device_name are required. If either is missing, the outer catch returns
		// false and leaves the fields read before the failure already changed. On success the
		// result is whatever expandFromJson returns.
		boolean bRet = false;
		try {
			if (null != jsonObj) {
			    physical_id = jsonObj.getString("physical_id");
				device_name = jsonObj.getString("device_name");
				
			    try {
	                create_time = jsonObj.getLong("create_time");
	                is_owner = jsonObj.getInt("is_owner");
	                no_read_num = jsonObj.getInt("no_read_num");
	            } catch (Exception e) {
	                e.printStackTrace();
	                /**
	                 * create_time、is_owner 和 no_read_num 字段是向前兼容项 ，所以处理异常即可
	                 * */
	                is_owner = 1;
	                // A failure on any of the three keys resets both is_owner and no_read_num,
	                // even one already parsed. If is_owner is read but no_read_num is absent,
	                // is_owner still ends up 1. create_time keeps whatever value it held at that
	                // point.
	                no_read_num = 0;
	            }
	            
			    try{
	                device_version = jsonObj.getString("device_version");
	                // If device_version is missing, time_zone is never read and keeps its previous
	                // value.
	                time_zone = jsonObj.getString("time_zone");
	            } catch (Exception ex) {
	                ex.printStackTrace();
	            }
	            
			    bRet = expandFromJson(jsonObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}

	@Override
	public String toString() {
		// Builds the text from toJson, so it includes the subclass's keys and can be fed back
		// through fromString.
		return toJson().toString();
	}
	
    /**
     * String到数据转化
     * */
	public boolean fromString(String desc) {
		boolean bRet = false;
		try {
			// Unparseable text returns false and leaves the object unchanged.
			JSONObject jsonObj = new JSONObject(desc);
			bRet = fromJson(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}
	
    /**
     * 图片URL解析，字符串转化
     * */
    public boolean imagesFromString(String desc) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After a parse failure jsonObj is still null, which the base imagesFromJson turns into
        // false.
        return imagesFromJson(jsonObj);
    }
    
    /**
     * 图片URL解析，数据转化
     * */
    public String imagesToString() {
        return imagesToJson().toString();
    }
    
    /**
     * 设备各自信息特征值解析，字符串转化成数据
     * */
	public boolean expandFromString(String desc) {
		JSONObject jsonObj = null;
		try{
			jsonObj = new JSONObject(desc);
		}catch(JSONException e){
			e.printStackTrace();
		}
		// On bad text the subclass's expandFromJson is called with null.
		return expandFromJson(jsonObj);
	}
	
	 /**
     * 设备各自信息特征值解析，数据转化成字符串
     * */
	public String expandToString() {
		// Starts from an empty object, so the string holds only the subclass's keys, not the
		// common fields.
		return expandToJson(new JSONObject()).toString();
	}
	
	
    /**
     * 图片URL解析，字符串转化
     * */
	public boolean imagesFromJson(JSONObject jsonObj) {
	    // The base class stores no images and accepts any non-null object.
	    return jsonObj != null;
	}
	
    /**
     * 图片URL解析，数据转化
     * */
	public JSONObject imagesToJson() {
	    return new JSONObject();
	}

	/**
	 * 设备各自信息特征值解析，JSONObject转化成 数据
	 * */
	public abstract boolean expandFromJson(JSONObject jsonObj);
	
	/**
     * 设备各自信息特征值解析，数据转化 成JSONObject
     * */
	public abstract JSONObject expandToJson(JSONObject jsonObj);
	
	/**
	 * 浅复制
	 */
	public DeviceItem copy() {
	    // This is Object.clone, so references are shared: the strings and any subclass collections
	    // (such as CameraItem's image map) are the same objects in the copy. The class implements
	    // Cloneable, so the fallback of returning this is not reached through this class.
	    try {
            return (DeviceItem) super.clone();
        } catch (CloneNotSupportedException e) {
            return this;
        }
	}
	
	@Override
	public boolean equals(Object o) {
	    // Identity is the pair (device_type, physical_id); name, times and counters are ignored.
	    // physical_id must be non-null, which its "" default provides.
	    if (o == null || !(o instanceof DeviceItem))
	        return false;
	    DeviceItem item = (DeviceItem) o;
	    if (device_type != item.device_type)
	        return false;
	    return physical_id.equals(item.physical_id);
	}
	
	@Override
	public int hashCode() {
	    // Follows equals by hashing the same two fields. For example, type 0 with an empty id
	    // gives 31 * 0 + 0 = 0.
	    return 31 * device_type + physical_id.hashCode();
	}
	
	/**
	 * Types 0–2 yield a CameraItem. Thermostat (4) breaks out with item still null, and Doorbell
	 * (3) or any other code returns null at once. A missing device_type is caught and also gives
	 * null. fromJson's result is ignored, so an item is returned even when filling it failed.
	 */
	public static DeviceItem createFromJson(JSONObject jsonObj) {
	    DeviceItem item = null;
	    if (null != jsonObj) {
	        try {
                int devtype = jsonObj.getInt("device_type");
                switch (devtype) {
                case DEVTYPE_CameraIpc:
                case DEVTYPE_CameraNvr:
                case DEVTYPE_CameraDvr:
                    item = new CameraItem(devtype);
                    break;
                case DEVTYPE_Thermostat:
                    break;
                default:
                    return item;
                }
                
                if (null != item) {
                    item.fromJson(jsonObj);
                } 
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
	    }
	    return item;
	}
}
