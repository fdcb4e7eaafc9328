/*
 * Static hooks that log the traffic an SDK exchanges: response headers when they arrive, request
 * bodies once their stream is closed, and content loaded into a WebView. The response body goes to
 * RecordingInputStream, which logs it when it ends. The request side wraps the caller's stream so
 * that each byte it forwards is also copied.
 */
package com.safedk.android.analytics.brandsafety.creatives;

import com.safedk.android.internal.RecordingInputStream;
import com.safedk.android.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class CreativeInfoManager {

    private static final String TAG = "SafeDKNetwork";

    /**
     * Logs the headers at once and returns a recording wrapper. A null stream comes back as null,
     * so no body is recorded.
     */
    public static InputStream recordResponse(String sdk, String url, InputStream in, Map<String, List<String>> headers) {
        Logger.d(TAG, sdk + " response from " + url + " headers: " + headers);
        return in == null ? null : new RecordingInputStream(sdk, url, in);
    }

    public static OutputStream recordRequest(String sdk, String url, OutputStream out) {
        return new FilterOutputStream(out) {
            private final ByteArrayOutputStream copy = new ByteArrayOutputStream();

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                copy.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                copy.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                super.close();
                // Runs only after super.close() returns, so a close that throws skips this line.
                // The bytes print in the platform charset.
                Logger.d(TAG, sdk + " sent to " + url + ": " + copy.size() + " bytes: " + copy);
            }
        };
    }

    public static void recordWebViewData(String baseUrl, String data, String webViewAddress, String sdk) {
        Logger.d(TAG, sdk + " loads into WebView " + webViewAddress + " under " + baseUrl + ": "
                + data.length() + " chars: " + data);
    }
}
