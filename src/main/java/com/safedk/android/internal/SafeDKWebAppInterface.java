/*
 * Logs content an SDK loads into a WebView, tagged with that WebView's string form.
 */
package com.safedk.android.internal;

import android.webkit.WebView;

import com.safedk.android.utils.Logger;

public class SafeDKWebAppInterface {

    public static void recordWebViewLoad(String sdk, WebView webView, String content) {
        Logger.d("SafeDKNetwork", sdk + " loads into WebView " + webView + ": " + content);
    }
}
