/*
 * Stand-in for io.dcloud's web-app runtime (not served, not rebuilt): the webview that calls a
 * plug-in function, which the runtime hands in; only what SXTVPlugin uses.
 */
package io.dcloud.common.DHInterface;

import android.app.Activity;

public interface IWebview {

    Activity getActivity();
}
