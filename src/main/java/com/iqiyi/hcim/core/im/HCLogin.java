/*
 * Drives the IM client's login lifecycle: manual login, relogin from stored credentials, logout,
 * and an automatic reconnect loop. Every public login, relogin, logout and restart task is queued
 * on one single-thread executor, so these tasks run one at a time. login and relogin report back
 * to the caller on the main thread through Callback. Each login attempt, manual or automatic, goes
 * through loginImServer, which times the auth call, records a pingback and maps connector results
 * such as repeat login and socket timeout. The reconnect loop shares its repeat and per-minute
 * counters with reloginTime, and a successful or manual login cancels it through resetRepeatCount.
 */
package com.iqiyi.hcim.core.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.connector.Connector.LoginResult;
import com.iqiyi.hcim.constants.Business;
import com.iqiyi.hcim.entity.ImDevice;
import com.iqiyi.hcim.entity.ImLoginInfo;
import com.iqiyi.hcim.entity.PushUserDevice;
import com.iqiyi.hcim.entity.PushUserMeta;
import com.iqiyi.hcim.http.PushUserDeviceService;
import com.iqiyi.hcim.http.PushUserMetaService;
import com.iqiyi.hcim.manager.BizManager;
import com.iqiyi.hcim.manager.DomainManager;
import com.iqiyi.hcim.manager.IMPingBackManager;
import com.iqiyi.hcim.manager.QuillHelper;
import com.iqiyi.hcim.service.conn.ConnState;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.LoginException;
import com.iqiyi.hcim.utils.PrefHelper;
import com.iqiyi.hcim.utils.StandardTimeUtils;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The connection about connect, auth, login.
 *
 */
public enum HCLogin {

    /**
     * The single enum constant gives one process-wide instance that holds the executor, the
     * main-thread handler and the reconnect counters.
     */
    INSTANCE;

    /**
     * resetRepeatCount writes this back, so the next backoff starts over from the smallest wait.
     */
    private static final int INIT_INTERVAL_POW = -1;

    /**
     * These are strategy codes for negotiate. WANT_AUTH skips any pre-step, WANT_NEGO runs a
     * server negotiation and WANT_TLS runs a TLS test; negoAndAuth passes WANT_AUTH.
     */
    private static final int WANT_AUTH = 0;
    private static final int WANT_NEGO = 1;
    private static final int WANT_TLS = 2;

    /**
     * the handler builds upon ui thread
     */
    private Handler uiThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Because the restart loop occupies this thread while it runs, a login queued during the loop
     * waits until the loop task finishes.
     */
    private ExecutorService singleThread = Executors.newSingleThreadExecutor();

    /**
     * Start of the current one-minute counting window, in elapsedRealtime milliseconds. At 0, the
     * first check opens a new window once the device has been up for more than a minute.
     */
    private long autoLoginMinuteLine;
    /**
     * Attempts counted in the current window; when it reaches 4, reloginTime sleeps 30 seconds
     * before returning.
     */
    private int autoLoginCountPerMin;
    /**
     * Backoff exponent for reloginTime, kept in the range -1 to 4.
     */
    private int autoLoginRepeatCount = -1;
    /**
     * Loop flag for asyncRestart. The loop task sets it, and it is cleared when restart asks for
     * no retry or the app is in the background or offline. While it is true, asyncRestart submits
     * nothing.
     */
    private boolean needToLoopRestart;
    /**
     * Handle of the last submitted restart loop, which resetRepeatCount cancels. It is never set
     * back to null in this class.
     */
    private Future restartFuture;

    private Random mRandom = new Random();

    public static HCLogin getInstance() {
        return INSTANCE;
    }

    /**
     * init login sdk.
     *
     * @param context  required
     * @param resource required
     */
    public static void init(Context context, String resource) {
        // Only persists the resource string; it starts no connection.
        HCPrefUtils.setResource(context, resource);
    }

    /**
     * login with callback, you can distill result OK or FAILED with the callback.<br/>
     * The login work runs on a single background thread, the result is posted back on the ui thread.<br/>
     * After a successful login the default push settings are applied.<br/>
     *
     * @param info,      auth info when login.
     * @param imDevice,  device with signature or not, cant null.
     * @param callback,  result callback, may be null.
     */
    public void login(final ImLoginInfo info, final ImDevice imDevice, final Callback callback) {
        // A manual login cancels a running reconnect loop and resets the backoff, so automatic
        // retries stop and later ones start again from the shortest wait.
        if (ImLoginInfo.LoginType.manual.equals(info.getLoginType())) {
            resetRepeatCount(); // 触发自动重连次数重置
        }
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                // loginOnThread catches every Exception, so a result always comes back to post.
                final LoginResult loginResult = loginOnThread(info, imDevice);
                uiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        processLoginResult(loginResult, callback);
                        // Push defaults are applied only on OK. That includes a repeat login,
                        // which loginImServer turns into OK, but not ALREADY_CONNECTED, which
                        // still reaches onSuccess.
                        if (Connector.LoginResult.OK.getCode().equals(loginResult.getCode())) {
                            afterLogin(info.getToken(), info.getAccount());
                        }
                    }
                });

            }
        });
    }

    /**
     * The application flow refers to login(@NonNull final ImLoginInfo) method. <br/>
     * <b> If any problem ,log will help you. </b>
     *
     * @param callback callback
     */
    public void relogin(final Callback callback) {
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                // Relogin builds its credentials from preferences, so it depends on an earlier
                // stored uid and token, and it applies no push defaults.
                final LoginResult loginResult = reloginOnThread();
                uiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        processLoginResult(loginResult, callback);
                    }
                });

            }
        });
    }

    /**
     * Logout with callback, the result is always success.
     *
     * @param callback callback
     */
    public void logout(final Callback callback) {
        // This runs first, while the uid and token are still in preferences, because it reads them
        // to delete the device's push registration.
        beforeLogout();
        // logout
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                // The connector logout is skipped while the connection is still in INIT state.
                if (!ConnState.getInstance().isInitState()) {
                    Connector.INSTANCE.logout();
                }
            }
        });
        // clear uid and token
        Context context = HCSDK.INSTANCE.getSDKContext();
        // With these cleared, a later relogin fails with AUTH_FAILED unless a token still sits
        // under the old authcookie key.
        HCPrefUtils.setUid(context, "");
        HCPrefUtils.setAuthToken(context, "");
        L.d("HCLogin logout");
        // The callback fires immediately on the caller's thread, before the queued connector
        // logout has run.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Maps a connector result to a Callback call, and does nothing at all when callback is null.
     * Results without a case here go to the default branch and call neither onSuccess nor
     * onFailure.
     */
    private void processLoginResult(LoginResult loginResult, Callback callback) {
        if (callback != null) {
            ResultCode resultCode;
            String message;
            switch (loginResult) {
                case OK:
                case ALREADY_CONNECTED:
                    L.d("HCLogin processLoginResult, success");
                    callback.onSuccess();
                    break;
                case SESSION_TIMEOUT:
                    L.d("HCLogin processLoginResult, timeout");
                    // ResultCode constants are single instances, so setMessage stores the text on
                    // the shared TIMEOUT constant and returns it. The callback sees the message
                    // that was set most recently.
                    resultCode = ResultCode.TIMEOUT.setMessage(loginResult.getMessage());
                    callback.onFailure(resultCode);
                    break;
                // The connector has already handled a not-last-device answer as an incorrect login.
                case NOT_LAST_DEVICE:
                case AUTH_FAILED:
                    // For example, code E1 with message denied becomes "E1 - denied".
                    message = loginResult.getCode() + " - " + loginResult.getMessage();
                    L.d("HCLogin processLoginResult, auth failed: " + message);
                    resultCode = ResultCode.AUTH_FAILED.setMessage(message);
                    callback.onFailure(resultCode);
                    break;
                case STATE_ERROR:
                    L.d("HCLogin processLoginResult, state error.");
                    // No message is set here, so getMessage returns whatever an earlier setMessage
                    // left on this constant, or null.
                    resultCode = ResultCode.STATE_ERROR;
                    callback.onFailure(resultCode);
                    break;
                case OTHER_ERROR:
                    message = loginResult.getCode() + " - " + loginResult.getMessage();
                    L.d("HCLogin processLoginResult, other error: " + message);
                    resultCode = ResultCode.OTHER_ERROR.setMessage(message);
                    callback.onFailure(resultCode);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * login on executor thread
     *
     * @param info,     auth info
     * @param imDevice, device info
     * @return login result
     */
    private LoginResult loginOnThread(ImLoginInfo info, ImDevice imDevice) {
        LoginResult loginResult;
        try {
            // Validation runs before any network work. An empty account or token throws
            // LoginException and ends as AUTH_FAILED.
            checkLoginParams(info);
            // These calls change the caller's own objects, writing config values into the client
            // version and device fields.
            fillLoginInfo(info);
            fillDevice(imDevice);
            L.df("HCLogin loginOnThread, %s (%s)", info.getAccount(), info.getClientVersion());
            // 1st chance
            loginResult = loginImServer(info, imDevice);
            // 2nd chance
            loginResult = loginBackup(loginResult, info, imDevice);
        } catch (LoginException e) {
            L.e("HCLogin loginOnThread", e);
            loginResult = LoginResult.AUTH_FAILED.setMessage(e.getMessage());
        } catch (Exception e) {
            L.e("HCLogin loginOnThread", e);
            // Any other exception becomes OTHER_ERROR with the exception's simple class name as
            // its code; an IOException, for example, gives the code IOException.
            String codeName = e.getClass().getSimpleName();
            loginResult = LoginResult.OTHER_ERROR.setCode(codeName).setMessage(e.getMessage());
        }
        return loginResult;
    }

    /**
     * using backup domain to login again
     */
    private LoginResult loginBackup(LoginResult loginResult, ImLoginInfo info, ImDevice imDevice) {
        ImLoginInfo.LoginType loginType = info.getLoginType();

        boolean manual = ImLoginInfo.LoginType.manual.equals(loginType);
        // codes starting with "C", except "C00003", allow a retry
        boolean retryCode = !TextUtils.isEmpty(loginResult.getCode())
                && loginResult.getCode().startsWith("C")
                && !Connector.ConnectResult.ERROR_NETWORK.equals(loginResult.getCode());
        // The domain update is evaluated last, so it is called only for a manual login with a
        // retryable code. A second attempt happens only when update returns true, and its result
        // replaces the first one.
        if (manual && retryCode && DomainManager.getInstance().update()) {
            loginResult = loginImServer(info, imDevice);
        }
        return loginResult;
    }

    /**
     * relogin on executor thread
     *
     * @return login result
     */
    private LoginResult reloginOnThread() {
        LoginResult loginResult;
        // In INIT, relogin returns STATE_ERROR without touching the network. The restart loop
        // handles INIT by opening a socket first.
        if (ConnState.INSTANCE.isInitState()) { // 当前是 INIT 状态
            loginResult = LoginResult.STATE_ERROR.setMessage("Current state is INIT.");
        } else { // 当前不是 INIT 状态
            Context context = HCSDK.INSTANCE.getSDKContext();
            String authToken = HCPrefUtils.getAuthToken(context);
            // 当前 token 为 NULL 或者空串，尝试兼容之前版本提交的 token
            if (TextUtils.isEmpty(authToken) && !isCompatibleToken(context)) {
                String message = "auth token is null or empty.";
                L.e("HCLogin reloginOnThread, error: " + message);
                loginResult = LoginResult.AUTH_FAILED.setMessage(message);
            } else {
                if (ConnState.INSTANCE.isOtherState()) {
                    String content = ConnState.getStateContent(ConnState.INSTANCE.getState());
                    L.e("HCLogin reloginOnThread, other state: " + content);
                    // The previous state is logged before it is forced to 6002 ahead of
                    // authenticating.
                    ConnState.INSTANCE.setConnState(6002);
                }
                // reloginInfo reads the token after isCompatibleToken may have copied it from the
                // old key, so that fallback takes effect on this call.
                loginResult = loginImServer(reloginInfo(), reloginDevice());
            }
        }
        return loginResult;
    }

    /**
     * 兼容旧 key "authcookie" 下存储的 token，存在则写入当前的 token 存储
     *
     * @param context Context
     * @return 是否存在有效的兼容 token
     */
    private boolean isCompatibleToken(Context context) {
        String compatibleToken = PrefHelper.getString(context, "authcookie", "");
        boolean correctly = false;
        // 兼容上版本存储的 token
        if (!TextUtils.isEmpty(compatibleToken)) {
            // Once copied, later reads find the token under the current key and skip this
            // fallback. The old key is not removed here.
            HCPrefUtils.setAuthToken(context, compatibleToken);
            correctly = true;
        }
        return correctly;
    }


    /**
     * fill login info.
     *
     * @param info,
     */
    private void fillLoginInfo(ImLoginInfo info) {
        Context context = HCSDK.INSTANCE.getSDKContext();
        HCConfig config = HCSDK.INSTANCE.getConfig();

        info.setClientVersion(config.getClientVersion());

        // The extra JSON is built only when the caller supplied none and a qypid is configured; an
        // extra supplied by the caller is sent unchanged.
        if (TextUtils.isEmpty(info.getExtra()) && !TextUtils.isEmpty(config.getQypid())) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("qypid", config.getQypid());
                jsonObject.put("ts", StandardTimeUtils.getStandardTime());
                ImLoginInfo.Option option = info.getOption();
                if (option != null) {
                    // Zero or empty option fields are left out of the JSON rather than sent.
                    if (option.anonymous != 0) {
                        jsonObject.put("anon", option.anonymous);
                    }
                    if (!TextUtils.isEmpty(option.app)) {
                        jsonObject.put("app", option.app);
                    }
                    if (option.multiterminal != 0) {
                        jsonObject.put("mt", option.multiterminal);
                    }
                }
                if (context != null) {
                    jsonObject.put("ip", HCTools.getIpAddress(context));
                }
                info.setExtra(jsonObject.toString());
            } catch (JSONException e) {
                // A JSON error here leaves the extra unset, and the login continues without it.
                e.printStackTrace();
            }
        }
    }

    /**
     * fill im device.
     *
     * @param imDevice,
     */
    private void fillDevice(ImDevice imDevice) {
        HCConfig config = HCSDK.INSTANCE.getConfig();
        // Id, platform, model and OS are overwritten, while any device name the caller set is
        // kept.
        imDevice.setDeviceId(config.getUniqueId());
        imDevice.setPlatform(config.getResource());
        imDevice.setDeviceModel(android.os.Build.MODEL);
        imDevice.setOs("android");
    }


    private ImLoginInfo reloginInfo() {
        HCConfig config = HCSDK.INSTANCE.getConfig();
        Context context = HCSDK.INSTANCE.getSDKContext();

        String userId = HCPrefUtils.getUid(context);
        String authcookie = HCPrefUtils.getAuthToken(context);
        String extra = HCPrefUtils.getQimExtra(context);

        // Rebuilds the login info from preferences and marks it as an automatic login. The extra
        // is the stored one, not rebuilt the way fillLoginInfo builds it.
        ImLoginInfo info = new ImLoginInfo(userId, authcookie, ImLoginInfo.LoginType.auto);
        info.setExtra(extra);
        info.setClientVersion(config.getClientVersion());
        String content = ConnState.getStateContent(ConnState.INSTANCE.getState());
        L.df("HCLogin reloginOnThread QIM, userId: %s, state: %s, extra: %s",
                info.getAccount(), content, info.getExtra());
        return info;
    }

    /**
     * Builds the same fields as fillDevice, plus the device name stored in preferences.
     */
    private ImDevice reloginDevice() {
        HCConfig config = HCSDK.INSTANCE.getConfig();
        Context context = HCSDK.INSTANCE.getSDKContext();

        String deviceName = HCPrefUtils.getDeviceName(context);
        ImDevice imDevice = new ImDevice();
        imDevice.setDeviceId(config.getUniqueId());
        imDevice.setPlatform(config.getResource());
        imDevice.setDeviceName(deviceName);
        imDevice.setDeviceModel(android.os.Build.MODEL);
        imDevice.setOs("android");

        return imDevice;
    }

    /**
     * login to im server
     *
     * @param info      {@link com.iqiyi.hcim.entity.ImLoginInfo}
     * @param imDevice, {@link com.iqiyi.hcim.entity.ImDevice}
     * @return login result
     */
    private LoginResult loginImServer(ImLoginInfo info, ImDevice imDevice) {

        // elapsedRealtime is monotonic, so the measured duration is unaffected by wall-clock
        // changes.
        long befTime = SystemClock.elapsedRealtime();
        LoginResult loginResult = negoAndAuth(info, imDevice);
        long elapsedTime = SystemClock.elapsedRealtime() - befTime;

        // NOT_LAST_DEVICE and REPEAT_LOGIN count as success for the pingback and the backoff
        // reset, although processLoginResult reports NOT_LAST_DEVICE as an auth failure.
        boolean isSuccess = shouldPingbackOkay(loginResult);
        // For example, message ok and mid m1 give a JSON object with info ok and mid m1.
        String message = getAuthPostscript(loginResult.getMessage(), loginResult.getMid());
        ImLoginInfo.Option option = info.getOption();
        String app = option != null ? option.app : null;
        IMPingBackManager.getInstance().addLoginPingBack(isSuccess, elapsedTime,
                loginResult.getCode(), message, app);
        QuillHelper.write("Login result: " + loginResult);

        if (isSuccess) {
            resetRepeatCount(); // 触发自动重连次数重置
        }
        // The mapping runs after the pingback, so the pingback records the connector's original
        // code. Callers then see REPEAT_LOGIN as OK, and SOCKET_TIMEOUT as SESSION_TIMEOUT
        // carrying the original code and message.
        switch (loginResult) {
            case REPEAT_LOGIN:
                // 重复登录：直接返回 OK
                loginResult = LoginResult.OK;
                break;
            case SOCKET_TIMEOUT:
                loginResult = LoginResult.SESSION_TIMEOUT.setCode(loginResult.getCode()).setMessage(loginResult.getMessage());
                break;
            default:
                break;
        }
        return loginResult;
    }

    /**
     * whether should pingback okay result or not
     *
     * @param loginResult, login result
     * @return true, if should pingback okay result.
     */
    private boolean shouldPingbackOkay(LoginResult loginResult) {
        return LoginResult.OK.equals(loginResult) || LoginResult.ALREADY_CONNECTED.equals(loginResult) ||
                LoginResult.NOT_LAST_DEVICE.equals(loginResult) || LoginResult.REPEAT_LOGIN.equals(loginResult);
    }

    /**
     * optional negotiation, then authenticate.
     *
     * @param info,     {@link com.iqiyi.hcim.entity.ImLoginInfo}
     * @param imDevice, {@link com.iqiyi.hcim.entity.ImDevice}
     * @return {@link LoginResult}
     */
    private LoginResult negoAndAuth(ImLoginInfo info, ImDevice imDevice) {
        int strategy = WANT_AUTH; // 是否要 negotiation
        LoginResult loginResult;
        // With WANT_AUTH, negotiate returns true without any connector call, so authenticate runs
        // directly on the current connection.
        boolean validConn = negotiate(strategy);
        if (validConn) {
            L.d("HCLogin negoAndAuth, prepare authenticate.");
            loginResult = Connector.INSTANCE.authenticate(info, imDevice);
        } else {
            loginResult = LoginResult.OTHER_ERROR;
        }

        return loginResult;
    }

    /**
     * An unknown strategy value returns false, which makes negoAndAuth answer OTHER_ERROR.
     */
    private boolean negotiate(int want) {
        boolean resultOK = false;
        switch (want) {
            case WANT_AUTH:
                resultOK = true;
                break;
            case WANT_NEGO:
                L.d("HCLogin negoAndAuth, prepare negotiate");
                resultOK = Connector.INSTANCE.negotiate();
                L.d("HCLogin negoAndAuth, negotiate result: " + resultOK);
                break;
            case WANT_TLS:
                L.d("HCLogin negoAndAuth, prepare tls");
                resultOK = Connector.INSTANCE.testTls();
                break;
            default:
                break;
        }
        return resultOK;
    }

    public String getAuthPostscript(String info, String mid) {
        // A null info or mid is left out of the object, because JSONObject.put with a null value
        // removes the key.
        JSONObject authPS = new JSONObject();
        try {
            authPS.put("info", info);
            authPS.put("mid", mid);
        } catch (JSONException e) {
            L.e("HCTools getAuthPostscript", e);
        }
        return authPS.toString();
    }

    private void checkLoginParams(ImLoginInfo info) {
        // Only emptiness is checked. The exception message becomes the AUTH_FAILED message in
        // loginOnThread.
        if (TextUtils.isEmpty(info.getAccount())) {
            throw new LoginException("auth account is null or empty.");
        }
        if (TextUtils.isEmpty(info.getToken())) {
            throw new LoginException("auth token is null or empty.");
        }
    }

    /**
     * 异步拉起重启
     */
    public void asyncRestart() {
        // Nothing is submitted while a loop is already flagged as running.
        if (!needToLoopRestart) {
            try {
                restartFuture = singleThread.submit(new Runnable() {
                    @Override
                    public void run() {
                        needToLoopRestart = true;
                        L.d("HCLogin asyncRestart, loop start.");
                        while (needToLoopRestart) {
                            // Each pass first computes the next delay, which advances the backoff
                            // counters and may itself sleep. restart then sleeps that delay only
                            // if it wants another pass.
                            needToLoopRestart = restart(reloginTime());
                            Context context = HCSDK.INSTANCE.getSDKContext();
                            boolean isRunning = HCTools.isRunningForeground(context);
                            // The loop also stops when the app leaves the foreground or the
                            // network drops, whatever restart answered.
                            if (!isRunning || !HCTools.isNetworkConnected(context)) {
                                needToLoopRestart = false;
                            }
                        }
                        L.d("HCLogin asyncRestart, loop stop.");
                    }
                });
            } catch (Throwable e) {
                // submit throws if the executor rejects the task; the error is only logged, and no
                // loop starts.
                L.e("HCLogin asyncRestart", e);
            }
        }
    }

    /**
     * 重置自动重连次数，并取消正在进行的重启任务
     */
    public void resetRepeatCount() {
        // This acts only once a loop has been submitted; before that, the count is left unchanged.
        // cancel(true) also interrupts the loop thread if the loop is running.
        if (restartFuture != null) {
            autoLoginRepeatCount = INIT_INTERVAL_POW;
            restartFuture.cancel(true);
        }
    }

    /**
     * Restart operation maybe connect or login. The method just declare connect success or not.
     *
     * @return true : restart again, false : do nothing
     */
    private boolean restart(double delay) {
        L.d("HCLogin restart, begin.");
        boolean needRestart = false;
        try {
            // Without a connector domain there is nothing to connect to, so no retry is requested
            // and the loop ends.
            boolean noConnector = TextUtils.isEmpty(DomainManager.getInstance().connector());
            if (noConnector) {
                return false;
            }
            // == 处理连接错误 ==
            if (ConnState.INSTANCE.isInitState()) { // CLOSED --> CONNECTED
                if (Connector.INSTANCE.isQimConnected()) { // RESET
                    Connector.INSTANCE.disconnect();
                }
                Connector.ConnectResult connectResult = Connector.INSTANCE.connectSocket();
                // A failed socket connect asks for another pass. A successful one leaves
                // needRestart false unless the login step below sets it.
                needRestart = !connectResult.isSuccess();
            }
            // == 处理登录错误 ==
            if (ConnState.INSTANCE.isInvalidState()) {
                // 只要走到这里，一定会执行 DISCONNECT
                Connector.INSTANCE.disconnect(); // RESET
                LoginResult loginResult = reloginOnThread();
                // Only a timeout asks for another pass; an auth failure or any other result ends
                // the loop.
                needRestart = isLoginTimeout(loginResult);
            }
        } catch (Exception e) {
            // After an exception, needRestart keeps the value from the last step that finished.
            L.e("HCLogin restart", e);
        }
        if (needRestart) {
            // delay is in milliseconds, and the log shows it in seconds; for example, 13690 prints
            // as 13.69.
            L.df("HCLogin restart, delay: %.2f needRestart: %s", delay / 1000D, needRestart);
            HCTools.sleep((long) delay, TimeUnit.MILLISECONDS);
        }
        return needRestart;
    }

    /**
     * 计算下次重拉时间
     */
    private double reloginTime() {
        double interval;
        // Outside Paopao the delay is fixed: 800 ms in the foreground and 3000 ms otherwise, and
        // no counters are touched.
        if (!BizManager.getInstance().isPaopao()) {
            Context context = HCSDK.INSTANCE.getSDKContext();
            interval = HCTools.isRunningForeground(context) ? 800 : 3000;
        } else {
            if (autoLoginRepeatCount < 4) {
                ++autoLoginRepeatCount;
            }
            // 自动重连次数限制
            long currentTime = SystemClock.elapsedRealtime();
            // Example: attempts at 0 s, 10 s and 20 s count 1, 2 and 3. A fourth at 30 s reaches 4
            // and sleeps 30 s first, as does each later one in the same window. The first attempt
            // more than a minute after the window start opens a new window at 1.
            if (currentTime - autoLoginMinuteLine > TimeUnit.MINUTES.toMillis(1)) {
                autoLoginMinuteLine = currentTime;
                autoLoginCountPerMin = 1;
            } else if (++autoLoginCountPerMin >= 4) {
                HCTools.sleep(30, TimeUnit.SECONDS);
                L.d("HCLogin reloginTime, silence xxx");
            }
            // 计算下一次重连时间
            double base, jitter;
            // Backoff grows as 3.7 to the power of autoLoginRepeatCount, capped at 4, so the base
            // runs from 1 to about 187 seconds. Random jitter is added in [0, base/2). For
            // example, at count 2 the base is 13.69 and the jitter is below 6.845, so the wait is
            // about 13.7 to 20.5 seconds. Because the count starts at -1 and is raised first, the
            // first wait uses count 0, a base of 1 second.
            base = Math.pow(3.7, autoLoginRepeatCount);
            // nextInt spans the whole int range, so this sum can be very large; the modulo below
            // brings it under base/2.
            jitter = (mRandom.nextInt() + mRandom.nextDouble());
            // nextInt() can be negative, so the value is made non-negative before the modulo.
            // Otherwise the jitter could shorten the interval below base.
            jitter = Math.abs(jitter);
            jitter = jitter % (base / 2);
            interval = base + jitter;

            L.df("HCLogin reloginTime, result: %.2f sec", interval);
            // Both branches return milliseconds; only the log on this branch shows seconds.
            interval *= 1000d;
        }
        return interval;
    }

    private boolean isLoginTimeout(LoginResult loginResult) {
        // Either timeout form counts as a reason to retry.
        return LoginResult.SOCKET_TIMEOUT.equals(loginResult) ||
                LoginResult.SESSION_TIMEOUT.equals(loginResult);
    }

    /**
     * hook operation after login successfully
     *
     * @param token 用户登陆 token
     * @param uid   用户 id
     */
    private void afterLogin(String token, String uid) {
        // This runs on the main thread right after the callback; the push requests themselves go
        // to the SDK executor.
        setDefaultPush(token, uid);
    }

    private void beforeLogout() {
        Context context = HCSDK.INSTANCE.getSDKContext();
        // These reads happen before logout clears the stored token and uid.
        String token = HCPrefUtils.getAuthToken(context);
        String uid = HCPrefUtils.getUid(context);
        removeDefaultPush(token, uid);
    }

    private void setDefaultPush(final String token, final String uid) {
        HCConfig config = HCSDK.INSTANCE.getConfig();
        // Only the ITALK business, compared without regard to case, gets default push settings.
        // Other businesses do nothing, and a missing config or business is only logged.
        if (config == null || config.getBusiness() == null) {
            L.df("HCLogin setDefaultPush, config or business error: %s", config);
        } else if (Business.ITALK.name().equalsIgnoreCase(config.getBusiness())) {
            HCSDK.INSTANCE.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // 设置默认总开关和详情推送设置
                    PushUserMeta userMeta = new PushUserMeta();
                    userMeta.setPushable(1);
                    userMeta.setDetail(1);
                    PushUserMetaService
                            .getInstance()
                            .add(token, uid, userMeta);
                    // 设置默认设备信息
                    PushUserDevice userDevice = new PushUserDevice();
                    // The config is read again when the task runs, not taken from the check made
                    // before submitting it.
                    HCConfig config = HCSDK.INSTANCE.getConfig();
                    userDevice.setVersion(config.getClientVersion());
                    userDevice.setDeviceId(config.getUniqueId());
                    PushUserDeviceService
                            .getInstance()
                            .add(token, uid, userDevice);
                }
            });
        }
    }

    private void removeDefaultPush(final String token, final String uid) {
        HCConfig config = HCSDK.INSTANCE.getConfig();
        if (config == null || config.getBusiness() == null) {
            L.df("HCLogin removeDefaultPush, config or business error: %s", config);
        } else if (Business.ITALK.name().equalsIgnoreCase(config.getBusiness())) {
            HCSDK.INSTANCE.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    HCConfig config = HCSDK.INSTANCE.getConfig();
                    String uniqueId = config.getUniqueId();
                    // The device is deleted by this device's unique id, the same id setDefaultPush
                    // registers.
                    PushUserDeviceService
                            .getInstance()
                            .delete(token, uid, uniqueId);
                }
            });
        }
    }

    /**
     * login and relogin call this on the main thread; logout calls onSuccess on the caller's
     * thread.
     */
    public interface Callback {

        void onSuccess();

        void onFailure(ResultCode resultCode);

    }

    /**
     * Each constant holds one mutable message shared by every caller, because an enum constant is
     * a single instance.
     */
    public enum ResultCode {

        OK(200),

        TIMEOUT(201),

        AUTH_FAILED(202),

        STATE_ERROR(203),

        OTHER_ERROR(204);

        /**
         * The value is 200 to 204 from the int constructor. It is -1 only through the no-argument
         * constructor, which no constant here uses.
         */
        int codeValue;

        String message;

        ResultCode() {
            codeValue = -1;
        }

        @Deprecated
        ResultCode(int value) {
            this.codeValue = value;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Returns this so the call can be chained, as processLoginResult does. The message stays
         * until it is overwritten.
         */
        public ResultCode setMessage(String message) {
            this.message = message;
            return this;
        }

        public int value() {
            return this.codeValue;
        }
    }

}
