/*
 * Wraps a response stream so each byte a reader receives is also copied into memory. It prints the
 * whole copy once, with its source and connection, when end or close runs.
 */
package com.safedk.android.internal;

import com.safedk.android.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

// The recording response stream: reads pass through and a copy of the bytes read is kept.
public class RecordingInputStream extends FilterInputStream {

    private final String sdk;
    private final String url;
    private final ByteArrayOutputStream copy = new ByteArrayOutputStream();
    private HttpURLConnection connection;
    /**
     * Set by the first end call, so later calls, including the one from close, log nothing.
     */
    private boolean ended;

    public RecordingInputStream(String sdk, String url, InputStream in) {
        super(in);
        this.sdk = sdk;
        this.url = url;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b >= 0) {
            copy.write(b);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        // End of stream (-1) and zero-length reads add nothing to the copy.
        if (n > 0) {
            copy.write(b, off, n);
        }
        return n;
    }

    public void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public synchronized void end() {
        if (ended) {
            return;
        }
        ended = true;
        Logger.d("SafeDKNetwork", sdk + " received from " + url + " (" + connection + "): "
                + copy.size() + " bytes: " + copy);
        // Cleared after logging, so the stream stops referring to the connection.
        connection = null;
    }

    @Override
    public void close() throws IOException {
        end();
        super.close();
    }
}
