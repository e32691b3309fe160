/*
 * Records IM analytics events (login results, message sends, cloud push and upload) as pingback
 * records and uploads each one as JSON through HCHttpActions.uploadPingback. Each add method
 * builds a Pingback and passes it to addIMPingBackInfo. That method checks the elapsed time and
 * queues the record on a single-thread executor. On that thread, consecutive login failures with
 * one error code are merged into a single record kept in preferences, and every other record is
 * sent at once. sendSinglePingback adds the identity fields captured by init, so init must run
 * first; before it, records are dropped.
 */
package com.iqiyi.hcim.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.http.HCHttpActions;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.NumUtils;
import com.iqiyi.hcim.utils.StandardTimeUtils;
import com.iqiyi.hermes.BuildConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class IMPingBackManager {

	/**
	 * A run of LOGIN_FAILURE records sharing an error code is merged, then sent as one record when
	 * a success or a different code ends the run.
	 */
	public static final int LOGIN_SUCCESS = 107;
	public static final int LOGIN_FAILURE = 108;

	@Deprecated
	public static final int MESSAGE_SEND = 100;
	@Deprecated
	public static final int MESSAGE_SEND_SUCCESS = 101;
	@Deprecated
	public static final int MESSAGE_SEND_FAILURE = 102;
	@Deprecated
	public static final int MESSAGE_RECEIVED = 103;

	public static final int MESSAGE_CLOUD_UPLOAD_SUCCESS = 105;
	public static final int MESSAGE_CLOUD_UPLOAD_FAILURE = 106;

	/**
	 * Codes from 109 up are above LOGIN_FAILURE (108), so a failed upload of them is saved to
	 * PingbackStore; records with lower codes are simply lost when their upload fails.
	 */
	public static final int MESSAGE_SENT_KEEP_ALIVE = 109;
	public static final int MESSAGE_SENT_HTTP = 110;
	public static final int MSG_FAILS = 111;
	public static final int MSG_FAILS_NO_NETWORK = 112;
	public static final int PUSH_MESSAGE_SEND_SUCCESS = 113;
	public static final int PUSH_MESSAGE_SEND_FAILURE = 114;
	public static final int MESSAGE_SEND_EXCEPTION = 116;
	public static final int MESSAGE_SEND_EXCEPTION_OTHER = 117;

	private final static IMPingBackManager INSTANCE = new IMPingBackManager();

	/**
	 * Null until init; while it is null, addIMPingBackInfo drops every record. Its single thread
	 * keeps each read, merge and write of the stored login record apart from the next.
	 */
	private ExecutorService executor;
	/**
	 * uniqueId, clientVersion and userId are filled by init; if any of them is empty,
	 * sendSinglePingback sends nothing.
	 */
	private String uniqueId;
	private String clientVersion;
	private String userId;

	public static IMPingBackManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Exceptions are only logged; one thrown by the config lookup happens before the executor is
	 * created, which leaves the manager unable to queue records.
	 */
	public void init(String userId) {
		try {
			HCConfig config = HCSDK.INSTANCE.getConfig();
			executor = Executors.newSingleThreadExecutor();
			this.userId = userId;
			uniqueId = config.getUniqueId();
			clientVersion = config.getClientVersion();
			L.d("IMPingBackManager Init");
		} catch (Exception e) {
			L.d("IMPingBackManager Init error: " + e.getMessage());
		}
	}

	public void addLoginPingBack(boolean success, long elapsed, String errorCode, String postscript,
			String app) {
		Pingback pingback = new Pingback();
		pingback.action = success ? LOGIN_SUCCESS : LOGIN_FAILURE;
		pingback.elapsed = elapsed;
		pingback.errorCode = errorCode;
		pingback.postscript = postscript;
		pingback.app = app;

		addIMPingBackInfo(pingback);
	}

	public void addMessagePingBack(int action, String msgId, String itype, boolean isGroup,
			long elapsed, String errorCode, String postscript) {
		try {
			Pingback pingback = new Pingback();
			pingback.action = action;
			pingback.msgId = msgId;
			pingback.itypeText = itype;
			pingback.sessionType = isGroup ? 1 : 0;
			pingback.elapsed = elapsed;
			pingback.errorCode = errorCode;
			pingback.postscript = postscript;

			addIMPingBackInfo(pingback);
		} catch (Throwable t) {
			L.e("IMPingBackManager addMessagePingBack", t);
		}
	}

	public void addCloudPushPingBack(int action, String postscript) {
		Pingback pingback = new Pingback();
		pingback.action = action;
		pingback.itypeText = "cp";
		pingback.postscript = postscript;

		addIMPingBackInfo(pingback);
	}

	/**
	 * The ps argument is stored as the item type ("i"), not as the postscript.
	 */
	@Deprecated
	public void addCloudUploadPingBack(int action, String ps, long elapsed, long fileSize) {
		Pingback pingback = new Pingback();
		pingback.action = action;
		pingback.itypeText = ps;
		pingback.elapsed = elapsed;
		pingback.fileSize = fileSize;

		addIMPingBackInfo(pingback);
	}

	public void checkIMPingBackLog() {
	}

	/**
	 * sessionType, elapsed and fileSize use -1 to mean unset, and count and allElapsed are nonzero
	 * only on a merged login-failure record; toJson leaves unset fields out.
	 */
	private static class Pingback {
		int action;
		String msgId;
		int sessionType = -1;
		long elapsed = -1;
		String errorCode;
		String postscript;
		long fileSize = -1;
		String app;

		String itypeText;

		long count;
		long allElapsed;// milli seconds

		/**
		 * Every value, numbers included, is written as a string. elapsed is written only when it
		 * is above 0, so both 0 and -1 are omitted.
		 */
		private JSONObject toJson() {
			JSONObject jsonObject = new JSONObject();

			try {
				jsonObject.put("a", String.valueOf(action));
				if (!TextUtils.isEmpty(msgId)) jsonObject.put("m", msgId);
				if (!TextUtils.isEmpty(itypeText)) jsonObject.put("i", itypeText);
				if (!TextUtils.isEmpty(postscript)) jsonObject.put("ps", postscript);
				if (!TextUtils.isEmpty(errorCode)) jsonObject.put("ec", errorCode);
				if (sessionType != -1) jsonObject.put("s", String.valueOf(sessionType));
				if (elapsed > 0) jsonObject.put("e", String.valueOf(elapsed));
				if (fileSize != -1) jsonObject.put("fs", String.valueOf(fileSize));
				if (count != 0) jsonObject.put("ct", String.valueOf(count));
				if (allElapsed != 0) jsonObject.put("ae", String.valueOf(allElapsed));
				if (!TextUtils.isEmpty(app)) jsonObject.put("app", app);
			} catch (JSONException e) {
				L.w(e);
			}

			return jsonObject;
		}

		/**
		 * Rebuilds a record from toJson output. A missing or zero "a" gives 0 from optInt, and
		 * null is returned, so an unusable stored value reads as no record.
		 */
		private static Pingback fillStore(JSONObject jsonObj) {
			int action = jsonObj.optInt("a");
			if (action == 0) {
				return null;
			}

			Pingback temp = new Pingback();
			temp.action = action;
			if (jsonObj.has("m")) temp.msgId = jsonObj.optString("m");
			if (jsonObj.has("i")) temp.itypeText = jsonObj.optString("i");
			if (jsonObj.has("ps")) temp.postscript = jsonObj.optString("ps");
			if (jsonObj.has("s")) temp.sessionType = NumUtils.parseInteger(jsonObj.optString("s"));
			if (jsonObj.has("ec")) temp.errorCode = jsonObj.optString("ec");
			if (jsonObj.has("e")) temp.elapsed = NumUtils.parseLong(jsonObj.optString("e"));
			if (jsonObj.has("fs")) temp.fileSize = NumUtils.parseLong(jsonObj.optString("fs"));

			if (jsonObj.has("ct")) temp.count = NumUtils.parseLong(jsonObj.optString("ct"));
			if (jsonObj.has("ae")) temp.allElapsed = NumUtils.parseLong(jsonObj.optString("ae"));
			if (jsonObj.has("app")) temp.app = jsonObj.optString("app");

			return temp;
		}

		private String summary() {
			return String.format("[%s] * %s --- %s", action, count, errorCode);
		}
	}

	public void addIMPingBackInfo(final Pingback pingback) {
		// Among negative times only -1, the unset value, is let through; any other negative value,
		// or anything over 30 seconds (30000 ms), rejects the whole record.
		if (pingback.elapsed != -1 && pingback.elapsed < 0) {
			L.e("IMPingBackManager addIMPingBackInfo error, elapsed < 0: " + pingback.elapsed);
			return;
		}

		if (pingback.elapsed > TimeUnit.SECONDS.toMillis(30)) {
			L.e("IMPingBackManager addIMPingBackInfo error, elapsed > 30s: " + pingback.elapsed);
			return;
		}

		try {
			if (executor != null) {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						Context context = HCSDK.INSTANCE.getSDKContext();
						Pingback temp = getStorePingback(context);
						if (temp == null) {
							temp = new Pingback();
						}

						if (shouldCollect(temp, pingback)) {
							// append to pingback.
							L.d("IMPingBackManager addIMPingBackInfo, collect: " + temp.summary());
							// Example: failures with code E1 and elapsed 100, 200 and 300 leave
							// count 1, 2, 3 and allElapsed 100, 300, 600; each write replaces the
							// stored record with the newest failure.
							pingback.count = temp.count + 1;
							pingback.allElapsed = temp.allElapsed + pingback.elapsed;

							HCPrefUtils.setBadPingback(context, pingback.toJson().toString());
							return;
						}

						if (shouldDeliverCollection(temp, pingback)) {
							L.d("IMPingBackManager addIMPingBackInfo, deliver: " + temp.summary());

							// The merged record is sent with the average time, so 600 / 3 = 200
							// for the example above, with ct 3; clearing the store afterwards lets
							// the next run start empty.
							temp.elapsed = temp.allElapsed / temp.count;
							sendSinglePingback(temp);

							HCPrefUtils.setBadPingback(context, "");
						}

						// Every record that was not merged is sent here on its own; a failure with
						// a new error code goes out this way rather than starting a new stored
						// run.
						sendSinglePingback(pingback);
					}
				});
			}
		} catch (Throwable t) {
			L.e("IMPingBackManager addIMPingBackInfo", t);
		}
	}

	/**
	 * Only LOGIN_FAILURE records merge. With nothing stored, any failure starts a run; with a
	 * record stored, the error codes must match (TextUtils.equals treats two nulls as equal).
	 */
	private boolean shouldCollect(Pingback temp, Pingback pingback) {
		boolean result = true;
		if (temp.action == 0) {
			if (pingback.action != LOGIN_FAILURE) {
				result = false;
			}
		} else {
			if (pingback.action != LOGIN_FAILURE || !TextUtils.equals(pingback.errorCode, temp.errorCode)) {
				result = false;
			}
		}
		return result;
	}

	private boolean shouldDeliverCollection(Pingback temp, Pingback pingback) {
		// a collection is stored and the new login result ends it
		return temp.action != 0 &&
				(pingback.action == LOGIN_SUCCESS ||
						(pingback.action == LOGIN_FAILURE && !TextUtils.equals(pingback.errorCode, temp.errorCode)));
	}

	private Pingback getStorePingback(Context context) {
		try {
			String json = HCPrefUtils.getBadPingback(context);
			if (!TextUtils.isEmpty(json)) {
				JSONObject jsonObj = new JSONObject(json);
				return Pingback.fillStore(jsonObj);
			}
		} catch (JSONException e) {
			L.w(e);
		}

		return null;
	}

	/**
	 * Records with action 0 are skipped, and so is everything sent before init filled the identity
	 * fields. An app name becomes part of the business as business-app. The ae and app keys are
	 * then removed, while ct stays.
	 */
	private void sendSinglePingback(Pingback pb) {
		if (pb.action == 0 || TextUtils.isEmpty(uniqueId)
				|| TextUtils.isEmpty(clientVersion) || TextUtils.isEmpty(userId)) {
			return;
		}

		try {
			String business = HCSDK.INSTANCE.getConfig().getBusiness();
			if (!TextUtils.isEmpty(pb.app)) {
				business = business + "-" + pb.app;
			}

			JSONObject jsonObj = pb.toJson();
			jsonObj.put("du", uniqueId);
			jsonObj.put("v", clientVersion);
			jsonObj.put("pu", userId);
			jsonObj.put("pf", "android");
			jsonObj.put("dev", Build.MODEL);
			jsonObj.put("bd", Build.BRAND);
			jsonObj.put("kv", BuildConfig.SDK_VERSION);
			jsonObj.put("b", business);
			jsonObj.put("local_ip", HCTools.getIp(HCSDK.INSTANCE.getSDKContext()));
			jsonObj.put("ov", Build.VERSION.SDK_INT);
			jsonObj.put("n", HCTools.getNetworkStatus(HCSDK.INSTANCE.getSDKContext()));
			jsonObj.put("d", TimeUnit.MILLISECONDS.toSeconds(StandardTimeUtils.getStandardTime()));// log time
			jsonObj.remove("ae");// remove field: all elapsed
			jsonObj.remove("app");// sent in "b"

			L.d("IMPingBackManager sendSinglePingback, send -> " + pb.summary());

			// When the direct upload reports failure, only codes above 108 are kept for batch
			// upload, and what is kept is the full enriched JSON.
			if (!HCHttpActions.uploadPingback(jsonObj) && pb.action > IMPingBackManager.LOGIN_FAILURE) {
				PingbackStore.INSTANCE.write(jsonObj.toString());
			}
		} catch (Exception e) {
			L.e("IMPingBackManager sendSinglePingback", e);
		}
	}
}
