/*
 * Keeps an offset between server time and the device clock. sync fetches the server's time and
 * stores the difference through HCPrefUtils, and getStandardTime adds the stored offset to the
 * current clock.
 */
package com.iqiyi.hcim.utils;

import android.content.Context;

import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.http.HCHttpActions;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class StandardTimeUtils {

	/**
	 * Runs sync on a new thread so the caller does not wait while the server time is fetched.
	 */
	public static void syncTimeDiff(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				StandardTimeUtils.sync(context);
			};
		}).start();
	}

	/**
	 * 从服务器同步标准时间，并保存服务器时间和本地时间的差值
	 * 
	 * @param context
	 *            必要
	 */
	public static void sync(Context context) {

		try {
			long standardTime = HCHttpActions.getStandardTime();

			// A zero reply is treated as failure and leaves the stored offset unchanged. For
			// example, a server time of 1,000,500 against a local time of 1,000,000 stores 500,
			// and later reads add 500 ms.
			if (standardTime != 0) {

				long diff = standardTime - System.currentTimeMillis();

				L.d( "StandardTimeUtils sync, diff: " + diff );

				HCPrefUtils.setTimeDiff(context, diff);
			}
		} catch (Throwable tr) {
			L.e( "StandardTimeUtils sync", tr);
		}
	}

	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

	/**
	 * 获取标准时间，通过sync()方法计算同步本地时间和服务器时间的差异，
	 * 在调用此方法的时候加上差值即为标准时间
	 */
	public static long getStandardTime() {
		return HCPrefUtils.getTimeDiff(HCSDK.getInstance().getSDKContext()) + System.currentTimeMillis();
	}

}
