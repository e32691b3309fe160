/*
 * Links the control point to a cloud push gateway and an IM SDK. start stores the device identity
 * and runs IM_Init, which configures the SDK and registers this object as its callback. IM_SignIn
 * then posts to the gateway for a uid and token, IM_GetControllers fetches bound devices, and
 * IM_Connect logs in asynchronously. IM_Bind binds or unbinds one device over HTTP. Every parsed
 * device is reported to the MediaControlPoint, as is every incoming notice through
 * onNoticeReceive, so setControlPoint must be called before start.
 */
package com.iqiyi.android.dlna.sdk.controlpoint;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCLogin;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.core.im.HCSender;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseError;
import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.hcim.entity.ImDevice;
import com.iqiyi.hcim.entity.ImLoginInfo;
import com.iqiyi.hcim.service.IMBinder;
import com.iqiyi.hcim.service.IMService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.cybergarage.upnp.Device;

/**
 * 负责和消息推送中心的对接
 */
public class PushServiceRemoter implements IMBinder.ImNewFeatureCallback {
    public static final String TAG = "PushServiceRemoter";

    private String mProcessName;
    private String mDeviceType;
    /**
     * Holds channelId followed by deviceId, not the raw deviceId passed to start.
     */
    private String mDeviceId;
    private String mChannelId;
    private String mUidType;
    private String mClientVersion;

    /**
     * mAuthToken and mUserId are filled only by a fully successful IM_SignIn and consumed by
     * IM_Connect. mUserId is also the sender id of outgoing notices and stays null until sign-in
     * succeeds.
     */
    private String mAuthToken;
    private String mUserId;
    private Context mContext;

    /**
     * Written by the asynchronous login callbacks as well as by stop(), so it reflects the last
     * login outcome rather than what start() returned.
     */
    private boolean mServiceStarted = false;       //当前pushservice是否已经登录

    /**
     * Lazily created by getInstance on its first call.
     */
    private static PushServiceRemoter mPushServiceRemoter = null;

    /**
     * Base URL shared by the sign-in, bind and device-query endpoints.
     */
    private static final String mApiHost = "https://" + "push-gateway.example";

    private MediaControlPoint mControlPoint = null;


    public String getDeviceId() {
        return this.mDeviceId;
    }

    public String getUserId() {
        return this.mUserId;
    }

    public void setControlPoint(MediaControlPoint controlPoint){
        mControlPoint = controlPoint;
    }

    public static PushServiceRemoter getInstance() {
        if (null == mPushServiceRemoter) {
            mPushServiceRemoter = new PushServiceRemoter();
        }
        return mPushServiceRemoter;
    }


    /**
     * @param context       上下文
     * @param deviceType    设备类型
     * @param deviceId      设备 ID，与 channelId 拼接后作为唯一 ID
     * @param channelId     渠道 ID
     * @param uidType       帐号类型
     * @param processName   IM SDK 使用的进程名，可为空
     * @param clientVersion 客户端应用的版本号
     * @return boolean
     */

    public synchronized boolean start(Context context, String deviceType, String deviceId, String channelId,
                                      String uidType, String processName, String clientVersion) {

        // The log line prints every argument, including both halves of the device id.
        Log.i(TAG, "start..." + "deviceType=" + deviceType + "..." + "deviceId=" + deviceId + "..." + "channelId=" + channelId + "..." +
                "uidType=" + uidType + "..." + "processName=" + processName + "..." + "clientVersion=" + clientVersion);

        // Every argument except processName must be non-empty, and context must be non-null. If
        // not, start returns false before any field is touched.
        if (TextUtils.isEmpty(deviceType) ||
                TextUtils.isEmpty(deviceId) ||
                TextUtils.isEmpty(channelId) ||
                TextUtils.isEmpty(uidType) ||
                TextUtils.isEmpty(clientVersion) ||
                context == null) {
            Log.i(TAG, "start..." + "[Fail]" + " [Invalid Arguments]");
            return false;
        }

        mContext = context;
        mDeviceType = deviceType;
        // For example, channelId "ch" and deviceId "123" give "ch123". This combined value is the
        // SDK unique id, the sign-in deviceId and the bind mobileDeviceId.
        mDeviceId = channelId + deviceId;
        mChannelId = channelId;
        mUidType = uidType;
        mProcessName = processName;
        mClientVersion = clientVersion;

        // The fields must be assigned before this call, because IM_Init reads mClientVersion,
        // mDeviceId and mProcessName.
        IM_Init();
        if (IM_SignIn()) {
            // Waits 200 ms after a successful sign-in before querying devices. An interrupt only
            // prints the trace and carries on.
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The result is ignored, so login goes ahead even when the device query fails.
            IM_GetControllers();
            // A true result means only that login was dispatched with non-empty credentials. The
            // real outcome arrives later in mServiceStarted.
            return IM_Connect(mUserId, mAuthToken);
        }

        // When sign-in fails, no device query or login happens, but the SDK has already been
        // initialised by IM_Init.
        return false;
    }

    /**
     * Requests logout and clears the flag at once, without waiting for the logout callback. It
     * returns true whatever the outcome.
     */
    public synchronized boolean stop() {
        IM_Disconnect();
        mServiceStarted = false;

        return true;
    }

    private void IM_Init() {
        Log.i(TAG, "IM_Init...");

        HCConfig config = new HCConfig();
        // The resource, business, directory, service name and auth type are fixed values. The
        // unique id and client version come from start.
        config.setDebuggerEnable(true);//开启以看到更详细的日志输出
        config.setResource("phone");
        config.setClientVersion(mClientVersion);
        config.setUniqueId(mDeviceId); //设备唯一 id
        config.setBusiness("tvguo");
        config.setDirectory("tvguoDemo");
        config.setAuthType(Connector.SaslType.QTOKEN); //登录认证方式
        config.setServiceName("tvguo");
        // Applies a process name only when one was given; otherwise the SDK keeps its own default.
        if (!TextUtils.isEmpty(mProcessName)) {
            config.setProcessName(mProcessName);
        }
        config.setAllowBackup(true);
        HCSDK.init(mContext, config);
        // Registering this object is what routes pushed notices, commands, errors and acks into
        // the callback methods at the end of this class.
        IMService.getImBinder().setImNewFeatureCallback(this);
    }

    private boolean IM_SignIn() {
        Log.i(TAG, "IM_SignIn...");

        try {
            // Sends operate=0, deviceType, deviceId and uidType as a UTF-8 form, with 10 s connect
            // and read timeouts.
            HttpPost post = new HttpPost(mApiHost + "/cloudcast/au/mobile");

            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);

            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("operate", "0"));
            pairs.add(new BasicNameValuePair("deviceType", mDeviceType));
            pairs.add(new BasicNameValuePair("deviceId", mDeviceId));
            pairs.add(new BasicNameValuePair("uidType", mUidType));

            post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpResponse response = client.execute(post);
            Log.i(TAG, "IM_SignIn..." + "HttpResponse=" + response.toString());

            // Any status other than 200 is logged, and the method returns false.
            if (null != response && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream inputStream = response.getEntity().getContent();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Reads the whole body in 10240-byte chunks until read returns -1, then decodes it
                // as UTF-8.
                byte[] dataBuf = new byte[10240];
                int len;
                while ((len = inputStream.read(dataBuf)) != -1) {
                    bos.write(dataBuf, 0, len);
                }
                inputStream.close();
                String content = new String(bos.toByteArray(), "UTF-8");
                bos.close();
                // 响应中含有登录 token，不输出原文
                Log.i(TAG, "IM_SignIn..." + "content received");

                JsonParser parser = new JsonParser();
                // Expects a JSON body shaped like {"data":{"token":...,"uid":...}}. A missing
                // object or field throws, and the catch below turns that into false.
                JsonObject object = parser.parse(content).getAsJsonObject();
                JsonObject dataObject = object.getAsJsonObject("data");
                String atoken = dataObject.get("token").getAsString();
                String userid = dataObject.get("uid").getAsString();

                Log.i(TAG, "IM_SignIn..." + "userid=" + userid);

                // The identity is stored only after both values have been read, so a failed
                // sign-in leaves the earlier values as they were.
                mUserId = userid;
                mAuthToken = atoken;

                return true;
            } else {
                Log.e(TAG, "IM_SignIn..." + "[Fail]");
            }
        } catch (Exception e) {
            // Network, encoding and parse failures all end here, and the method returns false.
            Log.e(TAG, "IM_SignIn..." + "[Exception]");
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Public, so it can also log in with credentials other than those from IM_SignIn. It refuses
     * empty ones and returns false.
     */
    public boolean IM_Connect(String userId, String authToken) {
        Log.i(TAG, "IM_Connect..." + "userId=" + userId);
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(authToken)) {
            Log.e(TAG, "IM_Connect..." + "[FAIL]");
            return false;
        }

        ImDevice device = new ImDevice().setDeviceName("tvguo-demo");
        ImLoginInfo info = new ImLoginInfo(userId, authToken, ImLoginInfo.LoginType.manual);
        // The login is asynchronous. The callbacks set mServiceStarted, while this method has
        // already returned true.
        HCLogin.getInstance().login(info, device, new HCLogin.Callback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "IM Connect..." + "[Success]");
                mServiceStarted = true;
            }

            @Override
            public void onFailure(HCLogin.ResultCode code) {
                Log.i(TAG, "IM Connect..." + "[Fail]" + "..." + "reason=" + code);
                mServiceStarted = false;
            }
        });

        return true;
    }


    /**
     * The logout result is only logged; clearing mServiceStarted is left to stop().
     */
    public void IM_Disconnect() {
        Log.i(TAG, "IM_Disconnect..." );
        HCLogin.getInstance().logout(new HCLogin.Callback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "IM_Disconnect..." + "[Success]");
            }

            @Override
            public void onFailure(HCLogin.ResultCode code) {
                Log.i(TAG, "IM_Disconnect..." + "[Fail]" + "..." + "reason=" + code);
            }

        });

    }

    /**
     * Returns false when the target, type or content is empty.
     */
    public boolean IM_SendNotice(String targetId, String type, String content) {
        Log.i(TAG, "IM_SendNotice..." + "targetId=" + targetId + "..." + "type=" + type + "..." + "content=" + content);
        if (TextUtils.isEmpty(targetId) ||
                TextUtils.isEmpty(type) ||
                TextUtils.isEmpty(content)) {

            return false;
        }

        // The content becomes the notice body, and type becomes its custom type. A true result
        // means only that the notice was handed to HCSender, not that it was delivered.
        BaseNotice notice = new BaseNotice(content);
        notice.setCustomType(type);
        notice.setTo(targetId);
        notice.setFrom(mUserId);
        HCSender.getInstance().sendNotice(notice);

        return true;
    }


    /**
     * operate "0" reports the returned device as added and "1" as removed; the same string is sent
     * to the gateway.
     */
    public boolean IM_Bind(String operate, String targetDeviceId) {
        Log.i(TAG, "IM_Bind..." + "operate=" + operate + "..." + "targetDeviceId=" + targetDeviceId);

        try {
            // Posts operate, tvDeviceId and the combined mobile device id, with the same timeouts
            // and body reading as sign-in.
            HttpPost post = new HttpPost(mApiHost + "/cloudcast/bind");

            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);

            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("operate", operate));             // 绑定解绑
            pairs.add(new BasicNameValuePair("tvDeviceId", targetDeviceId));
            pairs.add(new BasicNameValuePair("mobileDeviceId", mDeviceId));

            post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpResponse response = client.execute(post);
            Log.i(TAG, "IM_Bind..." + "HttpResponse=" + response.toString());

            if (null != response && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream inputStream = response.getEntity().getContent();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] dataBuf = new byte[10240];
                int len;
                while ((len = inputStream.read(dataBuf)) != -1) {
                    bos.write(dataBuf, 0, len);
                }
                inputStream.close();
                String content = new String(bos.toByteArray(), "UTF-8");
                bos.close();
                Log.i(TAG, "IM_Bind..." + "content=" + content);

                JsonParser parser = new JsonParser();
                JsonObject object = parser.parse(content).getAsJsonObject();
                // Reads the device fields from data. Missing strings become "", while
                // deviceVersion and bitmap default to "0" so the numeric parsing below still has
                // input.
                JsonObject dataObject = object.getAsJsonObject("data");
                JsonElement obj = null;
                String imUid = "";
                obj = dataObject.get("imUid");
                if (obj == null) {
                    imUid = "";
                } else {
                    imUid = obj.getAsString();
                }
                Log.i(TAG, "IM_Bind..." + "imUid=" + imUid);


                String deviceId = "";
                obj = dataObject.get("deviceId");
                if (obj == null) {
                    deviceId = "";
                } else {
                    deviceId = obj.getAsString();
                }
                Log.i(TAG, "IM_Bind..." + "deviceId=" + deviceId);
                String deviceVer = "";
                obj = dataObject.get("deviceVersion");
                if (obj == null) {
                    deviceVer = "0";
                } else {
                    deviceVer = obj.getAsString();
                }

                Log.i(TAG, "IM_Bind..." + "deviceVersion=" + deviceVer);
                String deviceName = "";
                obj = dataObject.get("deviceName");
                if (obj == null) {
                    deviceName = "";
                } else {
                    deviceName = obj.getAsString();
                }
                Log.i(TAG, "IM_Bind..." + "deviceName=" + deviceName);
                String feature = "";
                obj = dataObject.get("bitmap");
                if (obj == null) {
                    feature = "0";
                } else {
                    feature = obj.getAsString();
                }
                Log.i(TAG, "IM_Bind..." + "bitmap=" + feature);
                String extend = "";
                // ext is read as a string that itself holds JSON, and it is parsed separately
                // below.
                obj = dataObject.get("ext");
                if (obj == null) {
                    extend = "";
                } else {
                    extend = obj.getAsString();
                }
                Log.i(TAG, "IM_Bind..." + "ext=" + extend);


                Device device = new Device();
                device.setDeviceMode(4);
                device.setImId(imUid);
                device.setTvguoSN(deviceId);
                // A deviceVersion that is not a decimal integer throws NumberFormatException. The
                // outer catch then returns false, and no device is reported.
                device.setQiyiDeviceVersion(Integer.valueOf(deviceVer));
                device.setInternalFriendlyName(deviceName);
                // Integer.decode also accepts hex and octal, so "0x1F" gives 31, "010" gives 8 and
                // "12" gives 12.
                device.setTvguoFeatureBitmap(Integer.decode(feature));
                // Has its own catch, so an empty or non-object ext still lets the device be
                // reported, just without market channel, PCBA and UDN. A failure partway through
                // skips the fields after it.
                try {
                    JsonParser p = new JsonParser();
                    JsonObject extendObj = p.parse(extend).getAsJsonObject();
                    String marketChannel = "";
                    obj = extendObj.get("TVGUOMARKETCHANNEL");
                    if (obj == null) {
                        marketChannel = "0";
                    } else {
                        marketChannel = extendObj.get("TVGUOMARKETCHANNEL").getAsString();
                    }
                    // Long.decode, so the market channel may also be hex, for example "0x10"
                    // becomes 16. When the key is missing, "0" is used.
                    device.setTvguoMarketChannel(Long.decode(marketChannel));

                    String pcba = "";
                    obj = extendObj.get("TVGUOPCBA");
                    if (obj == null) {
                        pcba = "";
                    } else {
                        pcba = extendObj.get("TVGUOPCBA").getAsString();
                    }
                    device.setTvguoPCBA(pcba);

                    String uuid = "";
                    obj = extendObj.get("TVGUOUUID");
                    if (obj == null) {
                        uuid = "";
                    } else {
                        uuid = extendObj.get("TVGUOUUID").getAsString();
                    }
                    Log.i(TAG, "IM_Bind..." + "market=" + marketChannel + "..." + "pcba=" + pcba + "..." + "uuid=" + uuid);
                    device.setUDN(uuid);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Any operate other than "0" or "1" reports nothing but still returns true.
                if (TextUtils.equals("0", operate)) {
                    mControlPoint.onImDeviceAdded(device);
                } else if (TextUtils.equals("1", operate)) {
                    mControlPoint.onImDeviceRemoved(device);
                }
                return true;
            } else {
                Log.e(TAG, "IM_Bind..." + "[Fail]");
            }
        } catch (Exception e) {
            // Also reached when mControlPoint is null at the moment of reporting.
            Log.e(TAG, "IM_Bind..." + "[Exception]");
            e.printStackTrace();
        }

        return false;
    }


    public boolean IM_GetControllers() {
        Log.i(TAG, "IM_GetControllers..." + "deviceType=" + mDeviceType + "..." + "deviceId=" + mDeviceId);

        try {
            // deviceType and the combined device id are concatenated into the query string exactly
            // as stored.
            URL url = new URL(mApiHost + "/cloudcast/queryDevice?deviceType=" + mDeviceType + "&deviceId=" + mDeviceId);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.connect();

            int nResponseCode = connection.getResponseCode();
            // A non-200 code is logged along with its value, and the method returns false.
            if (nResponseCode == HttpStatus.SC_OK) {
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] dataBuf = new byte[10240];
                int len;
                while ((len = inputStream.read(dataBuf)) != -1) {
                    bos.write(dataBuf, 0, len);
                }
                inputStream.close();

                String content = bos.toString("UTF-8");
                bos.close();

                Log.i(TAG, "IM_GetControllers..." + "content=" + content);

                JsonParser parser = new JsonParser();
                JsonObject object = parser.parse(content).getAsJsonObject();
                // Expects data to be an array. Each element is parsed exactly as in IM_Bind, and
                // an empty array reports nothing and still returns true.
                JsonArray dataObject = object.getAsJsonArray("data");
                for (JsonElement item : dataObject) {
                    JsonObject itemObject = item.getAsJsonObject();

                    JsonElement obj = null;
                    String imUid = "";
                    obj = itemObject.get("imUid");
                    if (obj == null) {
                        imUid = "";
                    } else {
                        imUid = obj.getAsString();
                    }
                    Log.i(TAG, "IM_GetControllers..." + "imUid=" + imUid);
                    String deviceId = "";
                    obj = itemObject.get("deviceId");
                    if (obj == null) {
                        deviceId = "";
                    } else {
                        deviceId = obj.getAsString();
                    }
                    Log.i(TAG, "IM_GetControllers..." + "deviceId=" + deviceId);
                    String deviceVer = "";
                    obj = itemObject.get("deviceVersion");
                    if (obj == null) {
                        deviceVer = "0";
                    } else {
                        deviceVer = obj.getAsString();
                    }
                    Log.i(TAG, "IM_GetControllers..." + "deviceVersion=" + deviceVer);
                    String deviceName = "";
                    obj = itemObject.get("deviceName");
                    if (obj == null) {
                        deviceName = "";
                    } else {
                        deviceName = obj.getAsString();
                    }
                    Log.i(TAG, "IM_GetControllers..." + "deviceName=" + deviceName);
                    String feature = "";
                    obj = itemObject.get("bitmap");
                    if (obj == null) {
                        feature = "0";
                    } else {
                        feature = obj.getAsString();
                    }
                    Log.i(TAG, "IM_GetControllers..." + "bitmap=" + feature);
                    String extend = "";
                    obj = itemObject.get("ext");
                    if (obj == null) {
                        extend = "";
                    } else {
                        extend = obj.getAsString();
                    }
                    Log.i(TAG, "IM_GetControllers..." + "ext=" + extend);

                    Device device = new Device();
                    device.setDeviceMode(4);
                    device.setImId(imUid);
                    device.setTvguoSN(deviceId);
                    // A bad deviceVersion or bitmap in any element ends the loop through the outer
                    // catch. Devices already reported stay reported, and the method returns false.
                    device.setQiyiDeviceVersion(Integer.valueOf(deviceVer));
                    device.setInternalFriendlyName(deviceName);
                    device.setTvguoFeatureBitmap(Integer.decode(feature));
                    // As in IM_Bind, a bad ext only drops market channel, PCBA and UDN for that
                    // element.
                    try {
                        JsonParser p = new JsonParser();
                        JsonObject extendObj = p.parse(extend).getAsJsonObject();
                        String marketChannel = "";
                        obj = extendObj.get("TVGUOMARKETCHANNEL");
                        if (obj == null) {
                            marketChannel = "0";
                        } else {
                            marketChannel = extendObj.get("TVGUOMARKETCHANNEL").getAsString();
                        }
                        device.setTvguoMarketChannel(Long.decode(marketChannel));

                        String pcba = "";
                        obj = extendObj.get("TVGUOPCBA");
                        if (obj == null) {
                            pcba = "";
                        } else {
                            pcba = extendObj.get("TVGUOPCBA").getAsString();
                        }
                        device.setTvguoPCBA(pcba);
                        String uuid = "";
                        obj = extendObj.get("TVGUOUUID");
                        if (obj == null) {
                            uuid = "";
                        } else {
                            uuid = extendObj.get("TVGUOUUID").getAsString();
                        }
                        Log.i(TAG, "IM_GetControllers..." + "market=" + marketChannel + "..." + "pcba=" + pcba + "..." + "uuid=" + uuid);
                        device.setUDN(uuid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Every element is reported as added; duplicates are not filtered here.
                    mControlPoint.onImDeviceAdded(device);
                }
                return true;
            } else {
                Log.e(TAG, "IM_GetControllers..." + "[Fail]" + "..." + "responseCode=" + nResponseCode);
            }
        } catch (Exception e) {
            Log.e(TAG, "IM_GetControllers..." + "[Exception]");
            e.printStackTrace();
        }

        return false;
    }


    /********************************************* CALLBACK FROM PUSH SERVICE *************************************************/


    @Override
    public boolean onNoticeReceive(BaseNotice baseNotice) {
        // The log prints the notice body as well as the sender and type.
        Log.i(TAG, "onNoticeReceive..." + "from=" + baseNotice.getFrom() + "..." + "type=" + baseNotice.getCustomType() + "..." + "body=" + baseNotice.getBody());

        // Passes the sender id, custom type and body to the control point and returns true.
        mControlPoint.onImMessageReceived(baseNotice.getFrom(), baseNotice.getCustomType(), baseNotice.getBody());
        return true;
    }

    @Override
    public boolean onCommandReceive(BaseCommand baseCommand) {
        // Commands are not handled, yet still answered with true.
        return true;
    }

    @Override
    public void onErrorReceive(BaseError error) {
        // SDK errors are ignored.
        return;
    }

    @Override
    public void onMessageAckReceive(String s) {
        // Message acknowledgements are ignored.
        return;
    }
}
