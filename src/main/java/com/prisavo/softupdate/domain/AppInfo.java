/*
 * Holds one market answer: the newest version number and where its package can be downloaded.
 */
package com.prisavo.softupdate.domain;

/**
 * 应用市场上某个软件的最新版本信息
 */
public class AppInfo {
	private final int version;
	private final String downloadAddr;

	public AppInfo(int version, String downloadAddr) {
		this.version = version;
		this.downloadAddr = downloadAddr;
	}

	public int getVersion() {
		return version;
	}

	public String getDownloadAddr() {
		return downloadAddr;
	}
}
