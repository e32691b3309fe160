/*
 * Loads the values-style string files under one assets folder into a Bundle once, then answers
 * lookups by key, optionally through String.format. A single instance is built on the first call;
 * later calls get it whatever folder they pass.
 */
package com.prisavo.tools.res;

import android.content.Context;
import android.os.Bundle;

/**
 * 从 assets 下某个目录的 values 格式文件中读取字符串表
 */
public class ResourceUtils {
	private static ResourceUtils mResourceUtils = null;
	private final Bundle mStrings;

	private ResourceUtils(Context context, String assetsFolder) {
		// "common_module/" names the folder; String2Util puts the "/" before each file name itself.
		String folder = assetsFolder.endsWith("/") ? assetsFolder.substring(0, assetsFolder.length() - 1) : assetsFolder;
		Bundle strings = String2Util.parseAssetsResFiles2Bundle(context, folder);
		// A folder that yields no table leaves an empty Bundle, so lookups return null instead of
		// failing.
		mStrings = strings != null ? strings : new Bundle();
	}

	public static ResourceUtils getResourceUtils(Context context, String assetsFolder) {
		if (mResourceUtils == null) {
			mResourceUtils = new ResourceUtils(context, assetsFolder);
		}
		return mResourceUtils;
	}

	public String getString(String key) {
		return mStrings.getString(key);
	}

	public String getString(String key, Object... args) {
		// A missing key hands String.format a null pattern, which throws NullPointerException.
		return String.format(getString(key), args);
	}
}
