/*
 * Grabs one frame from the middle of a local video file as a Bitmap. It returns null when the file
 * or its frame cannot be read, and the retriever is released on every path.
 */
package com.iqiyi.hcim.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;

public class VideoUtils {

	/**
	 * 获取视频文件截图
	 * 
	 * @param context
	 *            上下文对象
	 * @param path
	 *            视频文件的全路径
	 * @return Bitmap 返回获取的Bitmap
	 */
	public static Bitmap getVideoThumbnail(Context context, String path) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			Uri uri = Uri.fromFile(new File(path));
			retriever.setDataSource(context, uri);

			// Halving happens in integer milliseconds before scaling. For example, a duration of
			// "10001" gives 5000, then 5,000,000 µs.
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// duration is in milliseconds, getFrameAtTime expects microseconds
			long time = NumUtils.parseInteger(duration) / 2 * 1000L;

			// OPTION_CLOSEST seeks the nearest actual frame rather than the nearest sync frame,
			// which can be slower.
			bitmap = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return bitmap;
	}

}
