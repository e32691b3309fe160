/*
 * Wraps a history HTTP service. Each public method checks its arguments, puts the request
 * parameters in a Bundle, and sends them with a GET or POST to a path under a URL built from the
 * configured business name and the history host. When a check fails, the method makes no network
 * call and returns an HttpResult that holds only an error message. Every request carries the auth
 * token, under a key chosen from the configured auth type, plus the client version, which
 * performGetRequest or performPostRequest adds. Response data goes through HttpResult.fill with a
 * ResponseParser, which turns it into maps, session lists, receipts or offline messages; the
 * shared parsers return null when the data is not valid JSON.
 */
package com.iqiyi.hcim.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.constants.Business;
import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.entity.HistoryParam;
import com.iqiyi.hcim.entity.HistoryReceipt;
import com.iqiyi.hcim.entity.HistorySession;
import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.entity.OfflineMessage;
import com.iqiyi.hcim.manager.DomainManager;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.http.HttpUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryServiceImple implements HistoryServiceApi {

	/**
	 * The holder class is loaded, and the single instance built, only when getInstance first reads
	 * INSTANCE, so no instance exists before that call.
	 */
	private static class SingletonHolder {
		private static final HistoryServiceApi INSTANCE = new HistoryServiceImple();
	}

	public static HistoryServiceApi getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Sends only the token and version with a GET. The parser pulls out the "groupViewed" object,
	 * so data {"groupViewed":{"12":345}} becomes a map of "12" to 345.
	 */
	@Override
	public HttpResult<Map<String, Long>> getGroupViewed(final String authToken) {
		HttpResult<Map<String, Long>> result;
		// The token is checked before any parameters are built, so an empty or null token returns
		// an error result without touching the server.
		if (TextUtils.isEmpty(authToken)) {
			result = new HttpResult<Map<String, Long>>().setMsg("authToken为空！");
		} else {
			Bundle params = new Bundle();
			params.putString(getAuthTypeName(), authToken);
			JSONObject resultJson = performGetRequest("getGroupViewed", params);
			result = HttpResult.fill(resultJson, new ResponseParser<Map<String, Long>>() {
				@Override
				public Map<String, Long> parse(String data) {
					return parseViewedStoreId(data, "groupViewed");
				}
			});
		}
		return result;
	}

	/**
	 * Posts the group ids and parses the "groupCurrent" object of the reply into a map from group
	 * id string to store id.
	 */
	@Override
	public HttpResult<Map<String, Long>> getGroupCurrent(final String authToken, final Collection<Long> gids) {
		HttpResult<Map<String, Long>> result;
		// The token check comes before the gids check, so with both missing only the token error
		// is reported.
		if (TextUtils.isEmpty(authToken)) {
			result = new HttpResult<Map<String, Long>>().setMsg("authToken为空！");
		} else if (gids == null || gids.isEmpty()) {
			result = new HttpResult<Map<String, Long>>().setMsg("gids为空！");
		} else {
			Bundle params = new Bundle();
			params.putString(getAuthTypeName(), authToken);
			// The ids travel as one JSON array string, so gids 5 and 7 become "[5,7]".
			params.putString("gids", new JSONArray(gids).toString());
			JSONObject resultJson = performPostRequest("getGroupCurrent", params);
			result = HttpResult.fill(resultJson, new ResponseParser<Map<String, Long>>() {
				@Override
				public Map<String, Long> parse(String data) {
					return parseCurrentStoreId(data, "groupCurrent");
				}
			});
		}
		return result;
	}

	/**
	 * Each HistoryParam's toString must yield a JSON object. The objects are collected in
	 * iteration order into the "storeids" array and sent with the fixed protocol value.
	 */
	@Override
	public HttpResult<List<HistorySession>> getGroupMessage(String authToken, Collection<HistoryParam> historyParams) {
		HttpResult<List<HistorySession>> result;
		if (TextUtils.isEmpty(authToken)) {
			result = new HttpResult<List<HistorySession>>().setMsg("authToken为空！");
		} else if (historyParams == null || historyParams.isEmpty()) {
			result = new HttpResult<List<HistorySession>>().setMsg("historyParams为空！");
		} else {
			JSONArray jsonArray = new JSONArray();
			// An exception on one param ends the loop, but the request is still sent with the
			// params converted before it, possibly an empty array.
			try {
				for (HistoryParam param : historyParams) {
					JSONObject paramJson = new JSONObject(param.toString());
					jsonArray.put(paramJson);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Bundle params = new Bundle();
			params.putString(getAuthTypeName(), authToken);
			params.putString("storeids", jsonArray.toString());
			params.putString("protocol", "qim");
			JSONObject resultJson = performPostRequest("getGroupMessage", params);
			result = HttpResult.fill(resultJson, new ResponseParser<List<HistorySession>>() {
				@Override
				public List<HistorySession> parse(String data) {
					return parseMessages(data);
				}
			});
		}
		return result;
	}

	/**
	 * Passes no parser to fill, so nothing is parsed from the reply's data, and the raw HttpResult
	 * type reflects that.
	 */
	@Override
	public HttpResult setGroupViewed(String authToken, Map<Long, Long> storeids) {
		HttpResult result;
		if (TextUtils.isEmpty(authToken)) {
			result = new HttpResult<Map<String, Long>>().setMsg("authToken为空！");
		} else if (storeids == null || storeids.isEmpty()) {
			result = new HttpResult<Map<String, Long>>().setMsg("storeids为空！");
		} else {
			// Builds an object keyed by group id text, so the map {12=345} is sent as {"12":345}.
			// Null keys are skipped because toString cannot be called on them.
			JSONObject paramJson = new JSONObject();
			try {
				Set<Long> keySet = storeids.keySet();
				for (Long groupId : keySet) {
					if (groupId != null) {
						paramJson.put(groupId.toString(), storeids.get(groupId));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Bundle params = new Bundle();
			params.putString(getAuthTypeName(), authToken);
			params.putString("storeids", paramJson.toString());
			JSONObject resultJson = performPostRequest("setGroupViewed", params);
			result = HttpResult.fill(resultJson, null);
		}
		return result;
	}

	/**
	 * Checks run in the order token, gid, storeIds, and only the first failure is reported. A gid
	 * of 0 or below is rejected.
	 */
	@Override
	public HttpResult<HistoryReceipt> getGroupReceipt(String authToken, long gid,
			Collection<Long> storeIds) {
		HttpResult<HistoryReceipt> result;
		if (TextUtils.isEmpty(authToken)) {
			result = new HttpResult<HistoryReceipt>().setMsg("authToken为空！");
		} else if (gid < 1) {
			result = new HttpResult<HistoryReceipt>().setMsg("gid无效: " + gid);
		} else if (storeIds == null || storeIds.isEmpty()) {
			result = new HttpResult<HistoryReceipt>().setMsg("storeIds为空！");
		} else {
			Bundle params = new Bundle();
			params.putString(getAuthTypeName(), authToken);
			params.putString("gid", String.valueOf(gid));
			// Store ids are sent as a JSON array string, for example ids 8 and 9 as "[8,9]".
			params.putString("storeids", new JSONArray(storeIds).toString());
			JSONObject resultJson = performPostRequest("getGroupReceipt", params);
			result = HttpResult.fill(resultJson, new ResponseParser<HistoryReceipt>() {
				@Override
				public HistoryReceipt parse(String data) {
					return parseReceipt(data);
				}
			});
		}
		return result;
	}

	/**
	 * Asks for one store id's receipt members in a group. A storeId of 0 or below is rejected
	 * after the gid check.
	 */
	@Override
	public HttpResult<HistoryReceipt> getGroupReceiptMembers(String authToken, long gid,
			long storeId) {
		HttpResult<HistoryReceipt> result;
		if (TextUtils.isEmpty(authToken)) {
			result = new HttpResult<HistoryReceipt>().setMsg("authToken为空！");
		} else if (gid < 1) {
			result = new HttpResult<HistoryReceipt>().setMsg("gid无效: " + gid);
		} else if (storeId < 1) {
			result = new HttpResult<HistoryReceipt>().setMsg("storeId无效: " + storeId);
		} else {
			Bundle params = new Bundle();
			params.putString(getAuthTypeName(), authToken);
			params.putString("gid", String.valueOf(gid));
			params.putString("storeid", String.valueOf(storeId));
			JSONObject resultJson = performPostRequest("getGroupReceiptMembers", params);
			result = HttpResult.fill(resultJson, new ResponseParser<HistoryReceipt>() {
				@Override
				public HistoryReceipt parse(String data) {
					// Does the same parsing as parseReceipt, written inline: it yields null when
					// the data is not a JSON object.
					HistoryReceipt receipt = null;
					try {
						receipt = HistoryReceipt.fill(new JSONObject(data));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return receipt;
				}
			});
		}
		return result;
	}

	/**
	 * Private-chat counterpart of getGroupViewed: same GET, but the parser reads the
	 * "privateViewed" object.
	 */
	@Override
	public HttpResult<Map<String, Long>> getPrivateViewed(final String authToken) {
		HttpResult<Map<String, Long>> result;
		if (TextUtils.isEmpty(authToken)) {
			result = new HttpResult<Map<String, Long>>().setMsg("authToken为空！");
		} else {
			Bundle params = new Bundle();
			params.putString(getAuthTypeName(), authToken);
			JSONObject resultJson = performGetRequest("getPrivateViewed", params);
			result = HttpResult.fill(resultJson, new ResponseParser<Map<String, Long>>() {
				@Override
				public Map<String, Long> parse(String data) {
					return parseViewedStoreId(data, "privateViewed");
				}
			});
		}
		return result;
	}

	/**
	 * Same as getGroupCurrent, but keyed by user ids under "uids", and the parser reads
	 * "privateCurrent".
	 */
	@Override
	public HttpResult<Map<String, Long>> getPrivateCurrent(String authToken,
			Collection<Long> uids) {
		HttpResult<Map<String, Long>> result;
		if (TextUtils.isEmpty(authToken)) {
			result = new HttpResult<Map<String, Long>>().setMsg("authToken为空！");
		} else if (uids == null || uids.isEmpty()) {
			result = new HttpResult<Map<String, Long>>().setMsg("uids为空！");
		} else {
			Bundle params = new Bundle();
			params.putString(getAuthTypeName(), authToken);
			params.putString("uids", new JSONArray(uids).toString());
			JSONObject resultJson = performPostRequest("getPrivateCurrent", params);
			result = HttpResult.fill(resultJson, new ResponseParser<Map<String, Long>>() {
				@Override
				public Map<String, Long> parse(String data) {
					return parseCurrentStoreId(data, "privateCurrent");
				}
			});
		}
		return result;
	}

	/**
	 * Mirrors getGroupMessage step for step and posts to getPrivateMessage instead. A failing
	 * param likewise stops conversion without stopping the request.
	 */
	@Override
	public HttpResult<List<HistorySession>> getPrivateMessage(String authToken, Collection<HistoryParam> historyParams) {
		HttpResult<List<HistorySession>> result;
		if (TextUtils.isEmpty(authToken)) {
			result = new HttpResult<List<HistorySession>>().setMsg("authToken为空！");
		} else if (historyParams == null || historyParams.isEmpty()) {
			result = new HttpResult<List<HistorySession>>().setMsg("historyParams为空！");
		} else {
			JSONArray jsonArray = new JSONArray();
			try {
				for (HistoryParam param : historyParams) {
					JSONObject paramJson = new JSONObject(param.toString());
					jsonArray.put(paramJson);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Bundle params = new Bundle();
			params.putString(getAuthTypeName(), authToken);
			params.putString("storeids", jsonArray.toString());
			params.putString("protocol", "qim");
			JSONObject resultJson = performPostRequest("getPrivateMessage", params);
			result = HttpResult.fill(resultJson, new ResponseParser<List<HistorySession>>() {
				@Override
				public List<HistorySession> parse(String data) {
					return parseMessages(data);
				}
			});
		}
		return result;
	}

	/**
	 * Mirrors setGroupViewed, with user ids as the object keys and null ids skipped.
	 */
	@Override
	public HttpResult setPrivateViewed(String authToken, Map<Long, Long> storeids) {
		HttpResult result;
		if (TextUtils.isEmpty(authToken)) {
			result = new HttpResult<Map<String, Long>>().setMsg("authToken为空！");
		} else if (storeids == null || storeids.isEmpty()) {
			result = new HttpResult<Map<String, Long>>().setMsg("storeids为空！");
		} else {
			JSONObject paramJson = new JSONObject();
			try {
				Set<Long> keySet = storeids.keySet();
				for (Long userId : keySet) {
					if (userId != null) {
						paramJson.put(userId.toString(), storeids.get(userId));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Bundle params = new Bundle();
			params.putString(getAuthTypeName(), authToken);
			params.putString("storeids", paramJson.toString());
			JSONObject resultJson = performPostRequest("setPrivateViewed", params);
			result = HttpResult.fill(resultJson, null);
		}
		return result;
	}

	/**
	 * Validates touid like gid: values below 1 return an error before the storeIds check.
	 */
	@Override
	public HttpResult<HistoryReceipt> getPrivateReceipt(String authToken, long touid,
			Collection<Long> storeIds) {
		HttpResult<HistoryReceipt> result;
		if (TextUtils.isEmpty(authToken)) {
			result = new HttpResult<HistoryReceipt>().setMsg("authToken为空！");
		} else if (touid < 1) {
			result = new HttpResult<HistoryReceipt>().setMsg("touid无效: " + touid);
		} else if (storeIds == null || storeIds.isEmpty()) {
			result = new HttpResult<HistoryReceipt>().setMsg("storeIds为空！");
		} else {
			Bundle params = new Bundle();
			params.putString(getAuthTypeName(), authToken);
			params.putString("touid", String.valueOf(touid));
			params.putString("storeids", new JSONArray(storeIds).toString());
			JSONObject resultJson = performPostRequest("getPrivateReceipt", params);
			result = HttpResult.fill(resultJson, new ResponseParser<HistoryReceipt>() {
				@Override
				public HistoryReceipt parse(String data) {
					return parseReceipt(data);
				}
			});
		}
		return result;
	}

	/**
	 * Always sends business "all". dateTag and filterType are added only when non-empty, so null
	 * and "" both leave the key out of the request.
	 */
	@Override
	public HttpResult<OfflineMessage> getAllBizOfflineMessage(final String authToken, String dateTag, String filterType) {
		HttpResult<OfflineMessage> result;
		if (TextUtils.isEmpty(authToken)) {
			result = new HttpResult<OfflineMessage>().setMsg("authToken为空！");
		} else {
			Bundle params = new Bundle();
			params.putString(getAuthTypeName(), authToken);
			if (!TextUtils.isEmpty(dateTag)) {
				params.putString("dateTag", dateTag);
			}
			params.putString("business", "all");
			if (!TextUtils.isEmpty(filterType)) {
				params.putString("filterType", filterType);
			}
			params.putString("protocol", "qim");
			JSONObject resultJson = performPostRequest("getOfflineMessage", params);
			result = HttpResult.fill(resultJson, new ResponseParser<OfflineMessage>() {
				@Override
				public OfflineMessage parse(String data) {
					OfflineMessage message = null;
					try {
						message = OfflineMessage.fill(new JSONObject(data));
					} catch (Exception e) {
						L.e("HistoryServiceImple getOfflineMessage, parse error: " + e.getMessage());
					}
					return message;
				}
			});
		}
		return result;
	}

	@Override
	public HttpResult<OfflineMessage> getAllBizOfflineMessage(String authToken, String dateTag) {
		// Delegates with filterType null, so no filterType key is sent.
		return getAllBizOfflineMessage(authToken, dateTag, null);
	}

	/**
	 * Unlike the all-business variant, a null business leaves the "business" key out entirely.
	 * Otherwise it sends business.toString().
	 */
	@Override
	public HttpResult<OfflineMessage> getOfflineMessage(final String authToken, String dateTag, Business business, String filterType) {
		HttpResult<OfflineMessage> result;
		if (TextUtils.isEmpty(authToken)) {
			result = new HttpResult<OfflineMessage>().setMsg("authToken为空！");
		} else {
			Bundle params = new Bundle();
			params.putString(getAuthTypeName(), authToken);
			if (!TextUtils.isEmpty(dateTag)) {
				params.putString("dateTag", dateTag);
			}
			if (business != null) {
				params.putString("business", business.toString());
			}
			if (!TextUtils.isEmpty(filterType)) {
				params.putString("filterType", filterType);
			}
			params.putString("protocol", "qim");
			JSONObject resultJson = performPostRequest("getOfflineMessage", params);
			result = HttpResult.fill(resultJson, new ResponseParser<OfflineMessage>() {
				@Override
				public OfflineMessage parse(String data) {
					OfflineMessage message = null;
					try {
						message = OfflineMessage.fill(new JSONObject(data));
					} catch (Exception e) {
						L.e("HistoryServiceImple getOfflineMessage, parse error: " + e.getMessage());
					}
					return message;
				}
			});
		}
		return result;
	}

	/**
	 * The overloads form a chain: getOfflineMessage(token) passes nulls down to the four-argument
	 * form, which then sends only the token, protocol and version.
	 */
	@Override
	public HttpResult<OfflineMessage> getOfflineMessage(String authToken, String dateTag, Business business) {
		return getOfflineMessage(authToken, dateTag, business, null);
	}

	@Override
	public HttpResult<OfflineMessage> getOfflineMessage(String authToken, String dateTag) {
		return getOfflineMessage(authToken, dateTag, null);
	}

	@Override
	public HttpResult<OfflineMessage> getOfflineMessage(String authToken) {
		return getOfflineMessage(authToken, null);
	}

	/**
	 * Fetches revoked messages, optionally from a timestamp that is sent only when non-empty. The
	 * reply is parsed as an OfflineMessage the same way as offline messages.
	 */
	@Override
	public HttpResult<OfflineMessage> getRevokeMessage(final String authToken, String timestamp) {
		HttpResult<OfflineMessage> result;
		if (TextUtils.isEmpty(authToken)) {
			result = new HttpResult<OfflineMessage>().setMsg("authToken为空！");
		} else {
			Bundle params = new Bundle();
			params.putString(getAuthTypeName(), authToken);
			if (!TextUtils.isEmpty(timestamp)) {
				params.putString("timestamp", String.valueOf(timestamp));
			}
			params.putString("protocol", "qim");
			JSONObject resultJson = performPostRequest("getRevokeMessage", params);
			result = HttpResult.fill(resultJson, new ResponseParser<OfflineMessage>() {
				@Override
				public OfflineMessage parse(String data) {
					OfflineMessage message = null;
					try {
						message = OfflineMessage.fill(new JSONObject(data));
					} catch (Exception e) {
						L.e("HistoryServiceImple getOfflineMessage, parse error: " + e.getMessage());
					}
					return message;
				}
			});
		}
		return result;
	}

	/**
	 * The only offline fetch sent as a GET. dateTag and business are put without emptiness checks,
	 * unlike getOfflineMessage, so null values go into the Bundle as they are.
	 */
	@Override
	public HttpResult<OfflineMessage> getOfflineCommand(final String authToken, String dateTag, String business) {
		HttpResult<OfflineMessage> result;
		if (TextUtils.isEmpty(authToken)) {
			result = new HttpResult<OfflineMessage>().setMsg("authToken为空！");
		} else {
			Bundle params = new Bundle();
			params.putString(getAuthTypeName(), authToken);
			params.putString("dateTag", dateTag);
			params.putString("business", business);
			params.putString("protocol", "qim");
			JSONObject resultJson = performGetRequest("getOfflineCommand", params);
			result = HttpResult.fill(resultJson, new ResponseParser<OfflineMessage>() {
				@Override
				public OfflineMessage parse(String data) {
					OfflineMessage message = null;
					try {
						message = OfflineMessage.fill(new JSONObject(data));
					} catch (Exception e) {
						L.e("HistoryServiceImple getOfflineCommand, parse error: " + e.getMessage());
					}
					return message;
				}
			});
		}
		return result;
	}

	/**
	 * Copies every key of the named inner object into a new map. optLong gives 0 for values that
	 * are not numbers. If data is not valid JSON, the JSONException is caught and null is returned
	 * rather than an empty map.
	 */
	private Map<String, Long> parseViewedStoreId(String data, String viewedKey) {
		Map<String, Long> map = null;
		try {
			JSONObject dataJson = new JSONObject(data);
			JSONObject viewedJson = dataJson.optJSONObject(viewedKey);
			map = new HashMap<String, Long>();
			Iterator<String> keyIterator = viewedJson.keys();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				map.put(key, viewedJson.optLong(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Same steps as parseViewedStoreId, applied to the named "current" object:
	 * {"privateCurrent":{"7":90}} yields "7" mapped to 90.
	 */
	private Map<String, Long> parseCurrentStoreId(String data, String currentKey) {
		Map<String, Long> map = null;
		try {
			JSONObject dataJson = new JSONObject(data);
			JSONObject currentJson = dataJson.optJSONObject(currentKey);
			map = new HashMap<String, Long>();
			Iterator<String> keyIterator = currentJson.keys();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				map.put(key, currentJson.optLong(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Reads the "messages" array and the top-level "protocol" and "receiver" strings, which
	 * default to empty when absent, and passes all three to HistorySession.fillList. Returns null
	 * if data is not valid JSON.
	 */
	private List<HistorySession> parseMessages(String data) {
		List<HistorySession> list = null;
		try {
			JSONObject dataJson = new JSONObject(data);
			JSONArray messageJsonArr = dataJson.optJSONArray("messages");
			String protocol = dataJson.optString("protocol");
			String receiver = dataJson.optString("receiver");
			list = HistorySession.fillList(messageJsonArr, protocol, receiver);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Shared by both receipt queries. Returns null when data is not a JSON object, so the result
	 * then carries no receipt.
	 */
	private HistoryReceipt parseReceipt(String data) {
		HistoryReceipt receipt = null;
		try {
			receipt = HistoryReceipt.fill(new JSONObject(data));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return receipt;
	}

	/**
	 * Chooses the parameter name under which the token is sent. A null auth type falls back to
	 * "atoken". PASSPORT and DEMO both map to "authcookie", OPEN_APP to "token" and ATOKEN to
	 * "atoken".
	 */
	private String getAuthTypeName() {
		Connector.SaslType authType = HCSDK.INSTANCE.getConfig().getAuthType();
		String authTypeName = "";
		if (authType == null) {
			authTypeName = "atoken";
		} else {
			switch (authType) {
				case PASSPORT:
				case DEMO:
					authTypeName = "authcookie";
					break;
				case OPEN_APP:
					authTypeName = "token";
					break;
				case ATOKEN:
					authTypeName = "atoken";
					break;
			}
		}
		return authTypeName;
	}

	/**
	 * Adds "version" into the caller's Bundle, so the bundle is changed by the call. The target is
	 * getHistoryUrl() followed by the path, such as "getGroupViewed".
	 */
	protected JSONObject performGetRequest(String path, Bundle params) {
		params.putString("version", HCSDK.getInstance().getConfig().getClientVersion());
		return HttpUtils.performGetRequest(getHistoryUrl() + path, params);
	}

	/**
	 * POST counterpart of performGetRequest, with the same version parameter added to the caller's
	 * Bundle.
	 */
	protected JSONObject performPostRequest(String path, Bundle params) {
		params.putString("version", HCSDK.getInstance().getConfig().getClientVersion());
		return HttpUtils.performPostRequest(getHistoryUrl() + path, params);
	}

	/**
	 * Rebuilt on every request, so a change to the config or the history host takes effect on the
	 * next call. A business of "Chat" fills the domain slot as "chat".
	 */
	private String getHistoryUrl() {
		HCConfig config = HCSDK.INSTANCE.getConfig();
		String business = config.getBusiness().toLowerCase();
		return BASE_URL.replace("@path(domain)", business)
				.replace("@path(host)", DomainManager.getInstance().history());
	}

	//静态参数以@path()标识，动态参数（authToken，gid等）通过配置参数传入
	private static final String BASE_URL = "https://@path(host)/apis/@path(domain)/";
}
