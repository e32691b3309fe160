/*
 * Asks an app market over HTTP for a package's newest version and downloads the update package.
 * One shared instance keeps the context and the last queried package name, so getUpdateAppInfo
 * must run before getWillDownloadFile, which builds the file name from it. The market address is
 * static: setMarketAddr overrides it, otherwise the first lookup loads it from the assets string
 * table and keeps it.
 */
package com.prisavo.softupdate.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.prisavo.softupdate.domain.AppInfo;
import com.prisavo.tools.net.DownloadeUtil;
import com.prisavo.tools.res.ResourceUtils;
import com.prisavo.tools.res.String2Util;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 向应用市场查询软件的最新版本，并下载更新包。
 * 市场以 values 格式的 XML 回答：version、downloadAddr 两项。
 */
public class SoftUpdateUtil {
	private static final String TAG = "SoftUpdateUtil";
	private static final int TIMEOUT = 10 * 1000;
	private static String mMarketAddr = null;
	private static SoftUpdateUtil mSoftUpdateUtil = null;
	private Context mContext = null;
	private String mPackageName = null;

	private SoftUpdateUtil(Context context) {
		mContext = context;
	}

	public static void setMarketAddr(String marketAddr) {
		mMarketAddr = marketAddr;
	}

	/**
	 * Only the first call's context is kept; contexts passed later are ignored.
	 */
	public static SoftUpdateUtil getSoftUpdateUtil(Context context) {
		if (mSoftUpdateUtil == null) {
			mSoftUpdateUtil = new SoftUpdateUtil(context);
		}
		return mSoftUpdateUtil;
	}

	/**
	 * 没有设置市场地址时，用 assets/common_module/ 中的 softupdate_market_addr
	 */
	private String getMarketAddr() {
		if (mMarketAddr == null) {
			mMarketAddr = ResourceUtils.getResourceUtils(mContext, "common_module/").getString("softupdate_market_addr");
		}
		return mMarketAddr;
	}

	/**
	 * 查询该包在市场上的最新版本，市场没有或无法连接时返回 null
	 */
	public AppInfo getUpdateAppInfo(String packageName) {
		mPackageName = packageName;
		try {
			URL url = new URL(getMarketAddr() + "?packageName=" + URLEncoder.encode(packageName, "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			Bundle answer = String2Util.parseResStream2Bundle(conn.getInputStream());
			String version = answer.getString("version");
			// No version in the answer means the market has nothing for this package.
			if (version == null) {
				return null;
			}
			// A non-numeric version throws NumberFormatException out of this method, since only
			// IOException is caught.
			return new AppInfo(Integer.parseInt(version.trim()), answer.getString("downloadAddr"));
		} catch (IOException e) {
			Log.e(TAG, "market " + mMarketAddr + " has no answer for " + packageName + ": " + e);
			return null;
		}
	}

	/**
	 * 更新包的保存位置：给定目录下，目录为 null 时放在应用外部存储的下载目录
	 */
	public File getWillDownloadFile(String dir) {
		// getExternalFilesDir returns null when external storage is unavailable, hence the check
		// below.
		File folder = dir != null ? new File(dir) : mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (folder == null) {
			return null;
		}
		folder.mkdirs();
		// The name comes from the last getUpdateAppInfo call, e.g. com.a gives com.a.apk.
		return new File(folder, mPackageName + ".apk");
	}

	public boolean downloadFile(String url, File f) {
		try {
			// Saves into the file's parent folder under its own name; false is returned only when
			// the download throws IOException.
			DownloadeUtil.download(mContext, url, f.getParent(), f.getName(), true);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
