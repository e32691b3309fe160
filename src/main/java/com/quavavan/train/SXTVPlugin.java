/*
 * Native plugin methods, called with a web view, that each start an Activity from the web view's
 * host Activity. Each copies positional string arguments from the JSONArray into Intent extras
 * keyed by InterfaceKey constants. Index 0 of the array is never read, so arguments start at index
 * 1. onStart keeps the Context it receives in a field. Launch failures are caught and printed in
 * every method except TelecontrollerFunction.
 */
package com.quavavan.train;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavavan.train.wxapi.PayActivity;
import com.talmefen.player.NormalActivity;
import com.talmefen.player.PhonePlayerActivity;
import com.talmefen.tvatv.remote.RemoteActivity_;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import org.json.JSONArray;

public class SXTVPlugin extends StandardFeature {

    private Context context;

    @Override
    public void onStart(Context pContext, Bundle pSavedInstanceState,
            String[] pRuntimeArgs) {
        context = pContext;
    }

    // 调用播放
    public void PlayFunction(IWebview pWebview, JSONArray array) {
        // optString gives an empty string for an index past the end, so missing trailing arguments
        // become empty extras rather than errors.
        String sessionId = array.optString(1);
        String content = array.optString(2);
        String title = array.optString(3);
        String coverUrl = array.optString(4);
        String api = array.optString(5);
        if (title == null) {
            title = "";
        }
        if (coverUrl == null) {
            coverUrl = "";
        }
        // The Activity comes from the calling web view, not from the stored context.
        Intent intent = new Intent(pWebview.getActivity(),
                PhonePlayerActivity.class);
        intent.putExtra(InterfaceKey.EXTRA_SESSIONID, sessionId);
        intent.putExtra(InterfaceKey.EXTRA_PLAY_CONTENT, content);
        intent.putExtra(InterfaceKey.EXTRA_IMAGE_NAME, coverUrl);
        intent.putExtra(InterfaceKey.EXTRA_TITLE_NAME, title);
        intent.putExtra(InterfaceKey.EXTRA_API_NAME, api);
        try {
            pWebview.getActivity().startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Follows the same pattern as PlayFunction, with three arguments at indexes 1 to 3: title, URL
     * and cover image. No session id or API is passed.
     */
    public void PlayNormalFunction(IWebview pWebview, JSONArray array) {
        String title = array.optString(1);
        String url = array.optString(2);
        String coverUrl = array.optString(3);
        if (title == null) {
            title = "";
        }
        if (coverUrl == null) {
            coverUrl = "";
        }
        Intent intent = new Intent(pWebview.getActivity(), NormalActivity.class);
        intent.putExtra(InterfaceKey.EXTRA_URL_NAME, url);
        intent.putExtra(InterfaceKey.EXTRA_IMAGE_NAME, coverUrl);
        intent.putExtra(InterfaceKey.EXTRA_TITLE_NAME, title);
        try {
            pWebview.getActivity().startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void TelecontrollerFunction(IWebview pWebview, JSONArray array) {
        // Takes the session id and API at indexes 1 and 2 and starts for a result with request
        // code 1000, which the host Activity receives in its result callback. A launch failure is
        // not caught here.
        Intent intent = new Intent(pWebview.getActivity(), RemoteActivity_.class);
        String sessionId = array.optString(1);
        String api = array.optString(2);
        intent.putExtra(InterfaceKey.EXTRA_SESSIONID, sessionId);
        intent.putExtra(InterfaceKey.EXTRA_API_NAME, api);
        pWebview.getActivity().startActivityForResult(intent, 1000);
    }

    /**
     * Forwards five string arguments from indexes 1 to 5 unchanged. The pay amount is passed as
     * the raw string and is not parsed to a number.
     */
    public void PayFunction(IWebview pWebview, JSONArray array) {
        String sessionId = array.optString(1);
        String orderName = array.optString(2);
        String orderNo = array.optString(3);
        String payNum = array.optString(4);
        String payUrl = array.optString(5);
        Intent intent = new Intent(pWebview.getActivity(), PayActivity.class);
        intent.putExtra(InterfaceKey.EXTRA_SESSIONID, sessionId);
        intent.putExtra(InterfaceKey.EXTRA_ORDER_NAME, orderName);
        intent.putExtra(InterfaceKey.EXTRA_ORDER_NO, orderNo);
        intent.putExtra(InterfaceKey.EXTRA_ORDER_PAY, payNum);
        intent.putExtra(InterfaceKey.EXTRA_PAY_URL, payUrl);
        try {
            pWebview.getActivity().startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
