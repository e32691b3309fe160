package com.talmefen.util;

import android.util.Log;

/**
 * Debug logging of the app, through android.util.Log.
 */
public class DEBUG {

	/**
	 * Passes straight through to Log. Nothing is filtered by build type.
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
