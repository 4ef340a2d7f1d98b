/*
 * Pulls values out of JSON text: the org.json helpers read top-level fields of one object, and
 * getBeanList uses Gson to map one named array into beans of a given class. Failures are printed
 * or swallowed and turned into defaults.
 */
package com.sdk.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtils {
	public static Map<String, String> parseJson(String strResult, String[] keys) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONTokener jsonParser = new JSONTokener(strResult);
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();

			// A missing key throws at getString and stops the loop, so the map holds only the keys
			// before it.
			for (int i = 0; i < keys.length; i++) {
				map.put(keys[i], jsonObj.getString(keys[i]));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	public static String parseKeyValue(String aJsonStr, String aKey) {
		String nResult = "";
		try {
			JSONTokener jsonParser = new JSONTokener(aJsonStr);
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			nResult = jsonObj.getString(aKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nResult;
	}

	public static int parseKeyInt(String json,String key) {
		// -1 is returned on any failure, so it can't be told apart from a stored -1.
		int ret = -1;
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			ret = jsonObj.getInt(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static <T> List<T> getBeanList(String jsonString, String arrayKey, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		try {
			Gson gson = new Gson();
			JsonParser parser = new JsonParser();
			JsonObject jsonObject = parser.parse(jsonString).getAsJsonObject();
			JsonArray array = jsonObject.getAsJsonArray(arrayKey);
			for (JsonElement obj : array) {
				list.add(gson.fromJson(obj, cls));
			}
		} catch (Exception e) {
		}
		// Empty on any failure, including a missing arrayKey; elements parsed before a failure
		// stay in the list.
		return list;
	}
}
