/*
 * Starts the SDK only in the configured process: init sets up logging and the environment, then on
 * a background thread prepares storage, connection state, the Connector and login before starting
 * IMService. initPush does a reduced setup that wires the connector only when no config is stored
 * yet. Connector setup writes the HCConfig in use to preferences as a string, and fillStoreConfig
 * later parses it back as JSON. Context, config and the cached thread pool are shared state that
 * other classes, such as HCReceiver, read through the getters.
 */
package com.iqiyi.hcim.core.im;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.entity.UserEntity;
import com.iqiyi.hcim.http.EnvironmentHelper;
import com.iqiyi.hcim.manager.HostAddressManager;
import com.iqiyi.hcim.manager.PingbackStore;
import com.iqiyi.hcim.manager.QuillHelper;
import com.iqiyi.hcim.manager.SDKFiles;
import com.iqiyi.hcim.service.IMService;
import com.iqiyi.hcim.service.conn.ConnState;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.NumUtils;
import com.iqiyi.hermes.BuildConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public enum HCSDK {

    INSTANCE;

    private Context context;
    private String sdkProcessName;
    /**
     * Replaced by init, by initPush when no config is stored, and by fillStoreConfig.
     */
    private HCConfig config = new HCConfig();

    /**
     * Cached pool shared through getExecutor; init and initPush each run their setup on it.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    public static HCSDK getInstance() {
        return INSTANCE;
    }

    public static void init(final Context context, HCConfig hcConfig) {
        L.adf("HCSDK init, ver: %s(%s)", BuildConfig.SDK_VERSION, BuildConfig.BUILD_DATE);
        // The process name is set before the check so the check compares against the configured
        // name; an empty name falls back to the package name in getSdkProcessName.
        INSTANCE.sdkProcessName = hcConfig.getProcessName();
        if (INSTANCE.isInvalidProcess(context)) return;

        EnvironmentHelper.init(context);
        L.toggle(hcConfig.isDebuggerEnable(), HCTools.getApplicationSuffix(context));

        INSTANCE.config = hcConfig;
        INSTANCE.context = context;

        // Context and config are stored before the task is queued, so the background setup and any
        // caller of getSDKContext see them.
        INSTANCE.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // hotchat init
                    L.adf("HCSDK init, config: ", INSTANCE.config.toString());
                    INSTANCE.initIm(context, INSTANCE.config);

                    INSTANCE.startImService(context);
                } catch (Throwable throwable) {
                    L.e("HCSDK init", throwable);
                }
            }
        });
    }

    public void initPush(final Context context, final HCConfig pushConfig) {
        // Logging is switched on here whatever the debug setting, and before the process check.
        L.toggle(true, HCTools.getApplicationSuffix(context));
        L.adf("HCSDK initPush, ver: %s(%s)", BuildConfig.SDK_VERSION, BuildConfig.BUILD_DATE);
        if (isInvalidProcess(context)) return;

        this.context = context;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                L.adf("HCSDK initPush, config: ", config.toString());
                // push init, use pushConfig when no config is stored
                String storeConfig = HCPrefUtils.getConfig(context);
                // When a config is already stored, the connector is not set up again and config
                // stays as it was in memory; the service is started either way.
                if (TextUtils.isEmpty(storeConfig)) {
                    config = pushConfig;
                    initConnector(context, config);
                }
                startImService(context);
            }
        });
    }

    private void initIm(Context context, HCConfig config) {
        QuillHelper.init(context);
        initConnector(context, config);

        UserEntity.uid = HCPrefUtils.getUid(context);
        UserEntity.userID = NumUtils.parseLong(UserEntity.uid);

        SDKFiles.init(context, config.getDirectory());
        HCLogin.init(context, config.getResource());
    }

    /**
     * Saving config.toString first is what lets initPush skip this step and lets fillStoreConfig
     * rebuild the config later.
     */
    private void initConnector(Context context, HCConfig config) {
        HCPrefUtils.setConfig(context, config.toString());
        HostAddressManager.INSTANCE.init(context);
        ConnState.initConnState(context);
        PingbackStore.INSTANCE.init(context);
        Connector.INSTANCE.init(context, config.getServiceName(), config.isDebuggerEnable());
    }

    private void startImService(Context context) {
        try {
            context.startService(new Intent(context, IMService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the current process is not the SDK process; init and initPush then return without
     * any setup.
     */
    private boolean isInvalidProcess(Context context) {
        String name = INSTANCE.getSdkProcessName(context);
        L.adf("HCSDK isInvalidProcess, name: " + name);
        return !HCTools.isSameProcess(context, name);
    }

    public String getSdkProcessName(Context context) {
        if (TextUtils.isEmpty(sdkProcessName)) {
            sdkProcessName = context.getApplicationContext().getPackageName();
        }
        return sdkProcessName;
    }

    public Context getSDKContext() {
        return context;
    }

    public HCConfig getConfig() {
        return config;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Depends only on the service name of the current config, so it also becomes true after
     * fillStoreConfig succeeds.
     */
    public boolean hasInit() {
        return !TextUtils.isEmpty(config.getServiceName());
    }

    /**
     * Returns false when nothing is stored, when the string is not valid JSON, or when the rebuilt
     * config has no service name; a JSON failure keeps the previous config, but a parsed config
     * without a service name still replaces it.
     */
    public boolean fillStoreConfig(Context context) {
        boolean isSuccess = false;
        try {
            String storeConfig = HCPrefUtils.getConfig(context);
            config = HCConfig.fill(new JSONObject(storeConfig));

            if (!TextUtils.isEmpty(config.getServiceName())) isSuccess = true;

        } catch (Exception e) {
            L.e("HCSDK fillStoreConfig, error: " + e.getMessage());
        }

        return isSuccess;
    }
}
