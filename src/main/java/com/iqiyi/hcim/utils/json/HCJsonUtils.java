/*
 * Helpers for reading server JSON: one converts the seconds field t into milliseconds, and the
 * other parses text into a JSONObject or JSONArray depending on its first character.
 */
package com.iqiyi.hcim.utils.json;

import android.text.TextUtils;

import com.iqiyi.hcim.utils.NumUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HCJsonUtils {
	
	/**
	 * Reads field t as a seconds string and returns milliseconds, so "t":"1500" gives 1500000.
	 * Malformed JSON gives 0, and a NullPointerException is rethrown without its message.
	 */
	public static long getStandardTime(String pJson) throws NullPointerException {
		long time = 0;
		try {
			JSONObject jsonObject = new JSONObject(pJson);
			String timeStr = jsonObject.optString("t");
			time = 1000 * NumUtils.parseLong(timeStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(NullPointerException pne){
			throw new NullPointerException();
		}
		return time;
	}

	public static Object parseJson(final String pJsonStr) {//return JSONObject  or JSONArray
		Object dataObj = null;
		if (!TextUtils.isEmpty(pJsonStr)) {
			try {
				// Only the first character is checked, so text with leading whitespace, or any
				// other start, returns null.
				if(pJsonStr.startsWith("{")){//JsonObj
					dataObj = new JSONObject(pJsonStr);
				}else if(pJsonStr.startsWith("[")) {//JsonArr
					dataObj = new JSONArray(pJsonStr);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dataObj;
	}

	
}
