package com.talmefen.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the speech recognizer's JSON results.
 */
public class JsonParser {

	/**
	 * Joins the first candidate word ("cw"[0]."w") of each word slot in "ws".
	 */
	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				// For example, ws [{cw:[{w:"ab"}]},{cw:[{w:"c"}]}] gives "abc". Other candidates
				// are ignored.
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			// On bad JSON, the words joined so far are returned, which may be none.
			e.printStackTrace();
		}
		return ret.toString();
	}
}
