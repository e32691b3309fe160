/*
 * Reuses the parent history service but writes privacy=private into the params Bundle of every GET
 * and POST before delegating to it, so the caller's Bundle keeps that entry afterwards.
 */
package com.iqiyi.hcim.http;

import android.os.Bundle;

import org.json.JSONObject;

public class PrivacyHistoryService extends HistoryServiceImple {

    public static HistoryServiceApi getInstance() {

        return SingletonHolder.INSTANCE;
    }

    @Override
    protected JSONObject performGetRequest(String path, Bundle params) {
        // 一定要标记“隐身”参数
        params.putString("privacy", "private");

        return super.performGetRequest(path, params);
    }

    @Override
    protected JSONObject performPostRequest(String path, Bundle params) {
        // 一定要标记“隐身”参数
        params.putString("privacy", "private");

        return super.performPostRequest(path, params);
    }

    private static class SingletonHolder {

        /**
         * Created on the first getInstance call, through the holder class's lazy initialisation.
         */
        private static final PrivacyHistoryService INSTANCE = new PrivacyHistoryService();
    }
}
