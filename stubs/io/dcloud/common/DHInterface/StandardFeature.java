/*
 * Stand-in for io.dcloud's web-app runtime (not served, not rebuilt): the base class of its
 * plug-ins, with only what SXTVPlugin overrides. The runtime creates the plug-in, calls onStart,
 * then calls its functions by name with the calling webview and the JavaScript arguments.
 */
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

public class StandardFeature {

    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
    }
}
