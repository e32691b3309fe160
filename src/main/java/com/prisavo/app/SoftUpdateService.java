/*
 * Checks whether a newer build of a target package is available and walks the user through
 * downloading and installing it. Each start reads the target package, device type, download
 * directory, market address and a forced-dialog flag from the intent, then asks SoftUpdateUtil for
 * the newest AppInfo on a worker thread and compares its version with the installed one. The
 * outcome is posted through mHandler as a system-alert dialog on the service's main looper.
 * Accepting the dialog starts a second worker thread that downloads the APK, records its path in
 * shared preferences and hands the file to ApkInstallUtil. The recorded path is deleted at the
 * start of the next check.
 */
package com.prisavo.app;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.prisavo.softupdate.domain.AppInfo;
import com.prisavo.softupdate.util.SoftUpdateUtil;
import com.prisavo.tools.ApkInstallUtil;
import com.prisavo.tools.res.ResourceUtils;

import java.io.File;

/**
 * <p>
 * <b>说明信息</b>
 * <p>
 * 自动更新功能实现
 */
public class SoftUpdateService extends Service {
	private static final String TAG = "SoftUpdateActivity";
	/**
	 * Preference file shared by onCreate, checkUpdates and the download threads; it holds
	 * CUR_VERSION and the path of the pending APK.
	 */
	private static final String SharedPerferenceTAG ="SoftUpdate";
	/**
	 * Gates the logging in onCreate and checkUpdates.
	 */
	private static final boolean DEBUG =true;
	/** 软件更新包相对固定目录 */
	public static final String DOWNLOAD_APK_SAVE_DIRECTORY = "DOWNLOAD_APK_SAVE_DIRECTORY";

	/** 软件作为一个Activity时的包名 */
	public static final String PACKAGE_NAME = "PACKAGE_NAME";

	/** 软件适配的设备型号 */
	public static final String DEVICE_TYPE_NAME = "DEVICE_TYPE_NAME";

	/** 是否在后台检测更新，如果不是后台检测，则表示为强制检测更新。 */
	public static final String FORCED_OPEN_DIALOG = "FORCED_OPEN_DIALOG";

	/** 应用市场检索地址 */
	public static final String MARKET_SEARCH_ADDR = "MARKET_SEARCH_ADDR";

	/** 当前Version */
	private static final String CUR_VERSION_KEY = "CUR_VERSION";

	/** 已下载更新包存储绝对地址 */
	private static final String DOWNLOAD_APK_ABSOLUTE_PATH_KEY = "DOWNLOAD_APK_ABSOLUTE_PATH";

	/** 更新服务启动实例上下文 */
	private Context mContext = null;

	/**
	 * Static, so the value holds the extras of the latest start across instances; the worker
	 * threads read these fields after checkUpdates returns.
	 */
	private static String mPackageName = null;

	private static String mDeviceTypeName = null;

	private static String mDownloadApkSaveDirectory = null;

	/**
	 * Filled on the worker thread only when the target package is installed and an AppInfo came
	 * back; both dialog messages read it.
	 */
	private int curVersionCode;

	private String curVersionName = null;

	/**
	 * The only message code the handler acts on: the delayed retry.
	 */
	private static final int RETRY_TAG = 0;

	/**
	 * Built in a field initializer, so it binds to the looper of the thread that creates the
	 * service. Dialogs and the retry must run there, not on the worker threads.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RETRY_TAG:
				System.out.println("SoftUpdateService RETRY_TAG ");
				// Replays the intent saved by the last onStartCommand, with flags and startId
				// passed as 0.
				onStartCommand(tempIntent,0,0);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private ResourceUtils resourceUtils = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		//记录当前安装的版本号
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(SharedPerferenceTAG, Context.MODE_PRIVATE);
		// Reads 0 when nothing was stored yet.
		int sharedpreferences_cur_version = sharedPreferences.getInt(CUR_VERSION_KEY, 0);
		int trueVersionCode = 0;
		try {
			// Looks up this service's own package, not the target package from the intent; the
			// value stays 0 if the lookup throws.
			trueVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		if (DEBUG)
		System.out.println("trueVersionCode:" + trueVersionCode + "  sharedpreferences_cur_version:" + sharedpreferences_cur_version);

		// Writes only on change. For example, stored 0 on a first run and installed 12 gives a
		// write of 12.
		if(trueVersionCode != sharedpreferences_cur_version){
			sharedPreferences.edit().putInt(CUR_VERSION_KEY, trueVersionCode).commit();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}
    /**
     * Last start intent, kept so the retry message can replay it.
     */
    private Intent tempIntent = null;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    tempIntent = intent;
	    System.out.println(" SoftUpdataService onStartCommand ");
        // Rebuilt on every start, before the worker thread begins, so every posted dialog can read
        // its strings from the "common_module/" resources.
        resourceUtils = ResourceUtils.getResourceUtils(mContext,
                "common_module/");
		// A null intent, which a sticky restart can deliver, starts no check.
		if (intent != null) {
			String market_search_addr = intent.getStringExtra(MARKET_SEARCH_ADDR);
			Log.d(SharedPerferenceTAG, market_search_addr + " ---> " + intent.getStringExtra(PACKAGE_NAME) + " ---> " +
					intent.getStringExtra(DEVICE_TYPE_NAME) + " ---> " + intent.getStringExtra(DOWNLOAD_APK_SAVE_DIRECTORY)
					+ " ---> " + intent.getBooleanExtra(FORCED_OPEN_DIALOG, false));
			// A missing or blank address leaves SoftUpdateUtil's current market address as it is.
			if (market_search_addr != null && market_search_addr.trim().length() > 0) {
				SoftUpdateUtil.setMarketAddr(market_search_addr);
			}

			// FORCED_OPEN_DIALOG defaults to false, so an up-to-date result stays silent unless
			// the caller set it.
			checkUpdates(intent.getStringExtra(DEVICE_TYPE_NAME), intent.getStringExtra(PACKAGE_NAME),
					intent.getStringExtra(DOWNLOAD_APK_SAVE_DIRECTORY), intent.getBooleanExtra(FORCED_OPEN_DIALOG, false));
		}
		return START_STICKY_COMPATIBILITY;
	}

	/**
	 * Stays null when the target package is not installed; the worker thread branches on this.
	 */
	PackageInfo curAppPackageInfo = null;

	/**
	 * 检测是否存在还未安装的Apk更新包，如果存在则删除；然后检查服务器上是否有新版本
	 */
	private void checkUpdates(String deviceTypeName, String packageName, String downloadApkSaveDirectory, final boolean forcedOpenDialog) {
		mDeviceTypeName = deviceTypeName;
		mPackageName = packageName;
		mDownloadApkSaveDirectory = downloadApkSaveDirectory;
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(SharedPerferenceTAG, Context.MODE_PRIVATE);
		// A stored path means an earlier download left an APK behind. The file is deleted and the
		// key removed before checking again; the result of delete is ignored.
		String sharedPreferencesApkSavePath = sharedPreferences.getString(DOWNLOAD_APK_ABSOLUTE_PATH_KEY, null);
		if (sharedPreferencesApkSavePath != null && sharedPreferencesApkSavePath.trim().length() > 0) {
			new File(sharedPreferencesApkSavePath).delete();

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove(DOWNLOAD_APK_ABSOLUTE_PATH_KEY);
			editor.commit();
		}

		try {
			// May be a different package than this app; a missing package is logged and leaves
			// curAppPackageInfo unset.
			curAppPackageInfo = mContext.getPackageManager().getPackageInfo(
					packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			if (DEBUG)
				Log.e(TAG, "Soft is't exist ,Maybe will Download new soft. ");
		}

		final SoftUpdateUtil softUpdateUtil = SoftUpdateUtil.getSoftUpdateUtil(mContext);
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Runs off the main thread; null means no usable update information was returned.
				AppInfo downloadAppInfo = softUpdateUtil.getUpdateAppInfo(mPackageName);
				// Not installed with info leads to the download dialog, and without info to a
				// retry. When installed, a newer version leads to the update dialog and no info
				// only logs. For example, installed 5 and server 7 shows the update dialog; server
				// 5 makes 5 < 5 false, so a dialog appears only if forced.
				if (curAppPackageInfo == null) {
					if (downloadAppInfo != null) {
						showNeedDownloadNewSoftDialog(downloadAppInfo);
					} else {
					    // Re-runs onStartCommand with the saved intent after 5000 ms.
					    mHandler.sendEmptyMessageDelayed(RETRY_TAG, 5000);
					}
				}else {
					if (downloadAppInfo != null) {
						curVersionCode = curAppPackageInfo.versionCode;
						curVersionName = curAppPackageInfo.versionName;
						if (curVersionCode < downloadAppInfo.getVersion()) {
							showNeedUpdateDialog(downloadAppInfo);
						} else {
							if (forcedOpenDialog) {
								showNeedNotUpdateDialog();
							}
						}
					} else {
						Log.e(TAG,
								"This package App is not installed Or isn's exist useful .apk file in the web server");
					}
				}
				// Requested as soon as the decision is made, before the user answers any posted
				// dialog.
				SoftUpdateService.this.stopSelf();

			}

		}).start();
	}

	/**
	 * 提示当前已是最新版本
	 */
	private void showNeedNotUpdateDialog() {
		mHandler.post(new Runnable() {
			public void run() {
				AlertDialog notUpdateDialog = new AlertDialog.Builder(
						mContext)
						.setTitle(
								resourceUtils
										.getString("softupdate_dialog_title_str"))
						.setMessage(
								resourceUtils
										.getString("softupdate_dialog_showneednotupdate_content_str",
												curVersionName, curVersionCode))
						.create();
				// The TYPE_SYSTEM_ALERT window type lets a dialog appear from a service context
				// that has no activity window.
				notUpdateDialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				
				notUpdateDialog
						.setButton(
								resourceUtils
										.getString("softupdate_dialog_confirm_btn_str"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Only closes the dialog; the service was already asked to
										// stop.
										dialog.dismiss();

									}
								});
				notUpdateDialog.show();
			}
		});
	}

	/**
	 * 提示有新版本，确认后下载并安装
	 */
	private void showNeedUpdateDialog(final AppInfo downloadAppInfo) {

		mHandler.post(new Runnable() {
			public void run() {
				AlertDialog updateDialog = new AlertDialog.Builder(mContext)
						.setTitle(
								resourceUtils
										.getString("softupdate_dialog_title_str"))
						.setMessage(
								resourceUtils
										.getString("softupdate_dialog_showneedupdate_content_str",
												curVersionCode, downloadAppInfo.getVersion())).create();
				// The message shows the installed and available version codes.
				updateDialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				// setButton3 fills the neutral slot; setButton2 below fills the negative one.
				updateDialog.setButton3(
						resourceUtils
								.getString("softupdate_dialog_udpate_btn_str"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Toast.makeText(mContext, "downloading", Toast.LENGTH_LONG).show();
								final SoftUpdateUtil  softUpdateUtil = SoftUpdateUtil.getSoftUpdateUtil(mContext);
								new Thread(new Runnable(){
									@Override
									public void run() {
										// A null file skips the download and also skips this
										// thread's stopSelf.
										File apkFile = softUpdateUtil.getWillDownloadFile(mDownloadApkSaveDirectory);
										if (apkFile != null) {
											SharedPreferences sharedPreferences = mContext.getSharedPreferences(SharedPerferenceTAG, Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = sharedPreferences.edit();
											// The path is saved before downloading, so a file left
											// by an interrupted download is deleted by the next
											// checkUpdates.
											editor.putString(DOWNLOAD_APK_ABSOLUTE_PATH_KEY, apkFile.getAbsolutePath());
											editor.commit();
											boolean isDownloadSuccess = softUpdateUtil.downloadFile(downloadAppInfo.getDownloadAddr(), apkFile);
											// On failure the partial file and its key are removed;
											// on success the install starts and the path stays
											// recorded for the next check to delete.
											if(!isDownloadSuccess && apkFile != null)
											{	
											  apkFile.delete();
										 	  editor.remove(DOWNLOAD_APK_ABSOLUTE_PATH_KEY);
											  editor.commit();
											}
											else
											{
												ApkInstallUtil.installApk(mContext, apkFile);
												// Writes to the separate SOFTUPDATE_SP file, not
												// SharedPerferenceTAG.
												saveUpdateTag(mContext);
											}
											SoftUpdateService.this.stopSelf();
										}
									}
								}).start();

								// Dismisses at once without waiting for the download thread.
								dialog.dismiss();
							}

						});

				updateDialog
						.setButton2(
								resourceUtils
										.getString("softupdate_dialog_notupdate_btn_str"),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										dialog.dismiss();
										// Declining closes the dialog and stops the service.
										SoftUpdateService.this.stopSelf();
									}
								});
				updateDialog.show();
			}
		});
	}

	/**
	 * 提示软件未安装，确认后下载并安装
	 */
	private void showNeedDownloadNewSoftDialog(final AppInfo downloadAppInfo) {
		mHandler.post(new Runnable() {
			public void run() {
				// Offered when the target package is missing; the download steps mirror the update
				// dialog.
				AlertDialog updateDialog = new AlertDialog.Builder(mContext)
						.setTitle(
								resourceUtils
										.getString("newsoft_dialog_title_str"))
						.setMessage(
								resourceUtils
										.getString("newsoft_dialog_needdownload_content_str"))
						.create();

				updateDialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				updateDialog.setButton3(
						resourceUtils
								.getString("newsoft_dialog_download_btn_str"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							    Toast.makeText(mContext, "downloading", Toast.LENGTH_LONG).show();
							    final SoftUpdateUtil  softUpdateUtil = SoftUpdateUtil.getSoftUpdateUtil(mContext);
                                new Thread(new Runnable(){
                                    @Override
                                    public void run() {
                                        // Records the path, downloads, then deletes on failure or
                                        // installs on success, as in the update path.
                                        File apkFile = softUpdateUtil.getWillDownloadFile(mDownloadApkSaveDirectory);
                                        if (apkFile != null) {
											SharedPreferences sharedPreferences = mContext.getSharedPreferences(SharedPerferenceTAG, Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = sharedPreferences.edit();
											editor.putString(DOWNLOAD_APK_ABSOLUTE_PATH_KEY, apkFile.getAbsolutePath());
											editor.commit();
											boolean isDownloadSuccess = softUpdateUtil.downloadFile(downloadAppInfo.getDownloadAddr(), apkFile);
											if(!isDownloadSuccess && apkFile != null)
											{													
												apkFile.delete();
												editor.remove(DOWNLOAD_APK_ABSOLUTE_PATH_KEY);
												editor.commit();
											}
											else
											{
												ApkInstallUtil.installApk(mContext, apkFile);
												saveUpdateTag(mContext);
											}
                                            SoftUpdateService.this.stopSelf();
                                        }
                                    }
                                }).start();	
   	
								dialog.dismiss();										
							}

						});
				updateDialog
						.setButton2(
								resourceUtils
										.getString("newsoft_dialog_notdownload_btn_str"),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										dialog.dismiss();
										SoftUpdateService.this.stopSelf();
									}
								});
				updateDialog.show();
			}
		});

	}

	/**
	 * 记录本应用已下载并安装更新包
	 * @param mContext 应用程序上下文
	 */
	private void saveUpdateTag(Context mContext){
		// Sets a flag that nothing in this class clears or reads.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("SOFTUPDATE_SP", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("HAS_DOWNLOADANDINSTALLAPK_TAG", true);
		editor.commit();
	}

	/**
	 * Cannot bind to Download Manager Service
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// The service can only be started; any bind attempt throws.
		throw new UnsupportedOperationException(
				"Cannot bind to Download Manager Service");
	}

}
