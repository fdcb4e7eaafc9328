/*
 * Holds the shared connection-to-stream table and logs WebView URL requests made by an SDK.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.internal.RecordingInputStream;
import com.safedk.android.utils.Logger;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkBridge {

    // Each connection paired with the stream the monitor handed out for it.
    public static final Map<HttpURLConnection, RecordingInputStream> connectionStreams = new ConcurrentHashMap<>();

    public static void logWebviewLoadURLRequest(String sdk, WebView webView, String url) {
        Logger.d("SafeDKNetwork", sdk + " WebView " + webView + " requests " + url);
    }
}
