/*
 * Camera device item. It adds four integer alarm and capacity fields, written and read after the
 * superclass's own expand keys, and a map from channel number to preview image path. The map is
 * stored as a JSON object whose keys are the channel numbers as strings, e.g.
 * {"0":"a.jpg","1":"b.jpg"}, and is read and written per channel through getViewImage and
 * setViewImage.
 */
package com.sdk.database;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class CameraItem extends DeviceItemEx {
    private static final long serialVersionUID = 1L;
    
    public int device_ioalarm;
    public int device_mdalarm;
    public int device_videolostalarm;
    public int device_capacity;
    
    private Map<Integer, String> pic_path = new HashMap<Integer, String>();
    
    public CameraItem(int devtype) {
        super(devtype);
    }
    
    @Override
    public boolean expandFromJson(JSONObject jsonObj) {
        // The return value is the superclass's result only. If one alarm key is missing, the
        // fields read before it are updated and the rest keep their old values; e.g. without
        // device_mdalarm only device_ioalarm changes.
        boolean bRet = super.expandFromJson(jsonObj);
        try {
            device_ioalarm = jsonObj.getInt("device_ioalarm");
            device_mdalarm = jsonObj.getInt("device_mdalarm");
            device_videolostalarm = jsonObj.getInt("device_videolostalarm");
            device_capacity = jsonObj.getInt("device_capacity");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRet;
    }

    @Override
    public JSONObject expandToJson(JSONObject jsonObj) {
        // The superclass's object comes back first, and the camera keys are added to it.
        JSONObject retObj = super.expandToJson(jsonObj);
        try {
            retObj.put("device_ioalarm", device_ioalarm);
            retObj.put("device_mdalarm", device_mdalarm);
            retObj.put("device_videolostalarm", device_videolostalarm);
            retObj.put("device_capacity", device_capacity);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retObj;
    }

    @Override
    public boolean imagesFromJson(JSONObject jsonObj) {
        boolean bRet = false;
        try {
            if (null != jsonObj) {
                // Entries merge into the existing map; nothing is cleared first. Each key must be
                // a decimal integer: a key like "a" throws in Integer.valueOf, and the method
                // returns false with the earlier entries already stored.
                for (Iterator<?> it = jsonObj.keys(); it.hasNext();) {
                    String key = (String) it.next();
                    String strPath = jsonObj.getString(key);
                    pic_path.put(Integer.valueOf(key), strPath);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRet;
    }

    @Override
    public JSONObject imagesToJson() {
        // Writes each channel as its decimal string key, the inverse of imagesFromJson.
        JSONObject retObj = super.imagesToJson();
        try {
            for (Map.Entry<Integer, String> entry : pic_path.entrySet()) {
                retObj.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            return retObj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retObj;
    }
    
    @Override
    public String getViewImage(int channel) {
        if (channel >= 0 && pic_path.containsKey(channel)) {
            return pic_path.get(channel);
        }
        
        //if channel == -1 , return the first url.
        String ret = null;
        if (channel == -1) {
            Iterator<Map.Entry<Integer, String>> iterator = pic_path.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry<Integer,String> entry = iterator.next();
                ret = entry.getValue();
            }
        }
        
        return ret;
    }
    
    @Override
    public boolean setViewImage(int channel, String view_image_path) {
        if (channel < channelCount() && !TextUtils.isEmpty(view_image_path)) {
            pic_path.put(channel, view_image_path);
            return true;
        }
        return false;
    }
    
}
