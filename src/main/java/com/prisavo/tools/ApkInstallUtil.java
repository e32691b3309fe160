/*
 * Hands an apk file to the system installer by viewing its file Uri with the Android
 * package-archive MIME type.
 */
package com.prisavo.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 调用系统安装程序安装 apk
 */
public class ApkInstallUtil {
	public static void installApk(Context context, File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// 从服务中启动需要新任务标志
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
