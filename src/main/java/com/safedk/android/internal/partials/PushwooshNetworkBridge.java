/*
 * Wraps the connection and WebView calls made for the library named by LIBRARY_HOST: each wrapper
 * logs the call, hands the request, response or page to a recording helper, and then does the real
 * call. Response and request streams may be swapped for the ones the recorders return. A recorded
 * response stream on an HTTP connection is stored in the shared NetworkBridge.connectionStreams
 * map, keyed by its connection. httpUrlConnectionDisconnect later takes that entry out and ends
 * the stream before the socket is closed, so streams are opened before disconnect.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.SafeDKWebAppInterface;
import com.safedk.android.internal.RecordingInputStream;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class PushwooshNetworkBridge {

    /**
     * Tag passed to every recording call in this class, so the recorders can tell which library
     * made the traffic.
     */
    private static final String LIBRARY_HOST = "com.arellomobile.android.push";

    public static int httpUrlConnectionGetResponseCode(HttpURLConnection urlConnection) throws IOException{
        Logger.d("PushwooshNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/PushwooshNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
        int responseCode = urlConnection.getResponseCode();
        // Only codes 200 through 299 go on to be recorded: 204 is recorded, while 304 or 404
        // returns here at once.
        if (responseCode < HttpURLConnection.HTTP_OK || responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
            return responseCode;
        }
        String url = urlConnection.getURL().toString();
        Logger.d("SafeDKNetwork", "httpUrlConnectionGetResponseCode url=" + url);
        // The stream returned by recordResponse is dropped here; the caller gets only the status
        // code.
        CreativeInfoManager.recordResponse(LIBRARY_HOST, url, urlConnection.getInputStream(), urlConnection.getHeaderFields());
        return responseCode;
    }

    public static void httpUrlConnectionDisconnect(HttpURLConnection urlConnection) {
        Logger.d("PushwooshNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/PushwooshNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");
        // Any failure in looking up or ending the recorded stream is swallowed, so the real
        // disconnect below still runs.
        try {
            Logger.d("SafeDKNetwork", "httpUrlConnectionDisconnect");
            // Removing the entry both fetches the stream and clears the map; the result is null
            // when no recording stream was stored for this connection.
            RecordingInputStream urlInputStream = NetworkBridge.connectionStreams.remove(urlConnection);
            if (urlInputStream != null) {
                urlInputStream.end();
            }
        } catch (Throwable e) {
        }
        urlConnection.disconnect();
    }

    /**
     * Opens the response stream once, passes it through the recorder and returns the recorder's
     * stream in its place.
     */
    public static InputStream urlConnectionGetInputStream(URLConnection urlConnection) throws IOException {
        Logger.d("PushwooshNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/PushwooshNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
        String urlString = urlConnection.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetInputStream : " + urlString);
        // Headers are read before getInputStream, which may fail; a failure is logged and thrown
        // on to the caller.
        Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
        InputStream input;
        try {
            input = urlConnection.getInputStream();
        } catch (Throwable e) {
            Logger.d("SafeDKNetwork", "Exception in urlConnectionGetInputStream : " + e.getMessage(), e);
            // The exception is rethrown unchanged after logging, so callers see the same failure
            // as from a plain getInputStream.
            throw e;
        }
        // The caller gets whatever comes back here, which need not be the connection's own stream.
        InputStream result = CreativeInfoManager.recordResponse(LIBRARY_HOST, urlString, input, headerFields);
        // The pairing is recorded only when the connection is HTTP and the returned stream is a
        // RecordingInputStream; httpUrlConnectionDisconnect later removes it.
        if ((urlConnection instanceof HttpURLConnection) && (result instanceof RecordingInputStream)) {
            Logger.d("SafeDKNetwork", "following HttpURLConnection:" + urlConnection + " and stream: " + result);
            RecordingInputStream urlInputStream = (RecordingInputStream) result;
            HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;
            NetworkBridge.connectionStreams.put(httpUrlConnection, urlInputStream);
            // Links the stream back to its connection, alongside the map entry keyed the other
            // way.
            urlInputStream.setConnection(httpUrlConnection);
        }
        return result;
    }

    public static OutputStream urlConnectionGetOutputStream(URLConnection urlConnection)
            throws IOException {
        Logger.d("PushwooshNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/PushwooshNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");
        // The real output stream is opened first, so a failure to open it is thrown before
        // anything is recorded.
        OutputStream output = urlConnection.getOutputStream();
        String url = urlConnection.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetOutputStream url=" + url);
        // The caller writes to the stream returned by recordRequest rather than the one opened
        // above.
        return CreativeInfoManager.recordRequest(LIBRARY_HOST, url, output);
    }

    public static void webviewLoadUrl(WebView webView, String url) {
        Logger.d("PushwooshNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/PushwooshNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");

        Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + url +
                ", WebView address : " + webView.toString());
        // Both recorders see the URL before the WebView starts loading it.
        NetworkBridge.logWebviewLoadURLRequest(LIBRARY_HOST, webView, url);
        SafeDKWebAppInterface.recordWebViewLoad(LIBRARY_HOST, webView, url);
        webView.loadUrl(url);
    }

    public static void webviewLoadDataWithBaseURL(WebView webView, String baseUrl,
                                                  String data, String mimeType,
                                                  String encoding, String historyUrl) {
        Logger.d("PushwooshNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/PushwooshNetworkBridge;->webviewLoadDataWithBaseURL(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");

        Logger.d("SafeDKNetwork", "webviewLoadDataWithBaseURL: "
                + baseUrl + ", WebView address : " + webView.toString());
        // The WebView is named by its toString value here, with the host tag passed last rather
        // than first.
        CreativeInfoManager.recordWebViewData(baseUrl, data, webView.toString(), LIBRARY_HOST);
        // The HTML data itself, not the base URL, is passed as the loaded content.
        SafeDKWebAppInterface.recordWebViewLoad(LIBRARY_HOST, webView, data);
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
