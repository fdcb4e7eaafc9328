/*
 * Robolectric tests for the Pushwoosh network hooks, run against a local HTTP server started fresh
 * for each test. The server stores the request body and answers every path with the five bytes of
 * hello: status 200 for /ok and 404 otherwise. Assertions read captured logcat output and the
 * shared connection-to-stream table.
 */
package com.safedk.android.internal.partials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PushwooshNetworkBridgeTest {

    private HttpServer server;
    private String received;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; open reads it back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Kept in a field so the output-stream test can compare what the server actually got.
            received = new String(exchange.getRequestBody().readAllBytes());
            exchange.getResponseHeaders().add("X-Test", "yes");
            // The length 5 must match the bytes of hello written next.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, 5);
            exchange.getResponseBody().write("hello".getBytes());
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort() + path).openConnection();
    }

    private static String logs() {
        // All captured log lines as one string, searched with contains.
        return ShadowLog.getLogs().toString();
    }

    @Test
    public void responseCodeIsLoggedOnlyOnSuccess() throws Exception {
        HttpURLConnection ok = open("/ok");
        assertEquals(200, PushwooshNetworkBridge.httpUrlConnectionGetResponseCode(ok));
        assertTrue(logs().contains("response from " + ok.getURL()));
        // Compared in lower case so the check does not depend on how the header name is cased in
        // the logged map.
        assertTrue(logs().toLowerCase().contains("x-test=[yes]"));

        HttpURLConnection missing = open("/missing");
        assertEquals(404, PushwooshNetworkBridge.httpUrlConnectionGetResponseCode(missing));
        // A 404 must not produce the response log line.
        assertFalse(logs().contains("response from " + missing.getURL()));
    }

    @Test
    public void inputStreamIsReadThroughAndPaired() throws Exception {
        HttpURLConnection ok = open("/ok");
        InputStream in = PushwooshNetworkBridge.urlConnectionGetInputStream(ok);
        assertEquals("hello", new String(in.readAllBytes()));
        // The returned stream must be the very object stored for this connection.
        assertSame(in, NetworkBridge.connectionStreams.get(ok));

        HttpURLConnection missing = open("/missing");
        // getInputStream throws IOException for a 404; the hook must log the failure and leave no
        // pairing behind.
        assertThrows(IOException.class, () -> PushwooshNetworkBridge.urlConnectionGetInputStream(missing));
        assertFalse(NetworkBridge.connectionStreams.containsKey(missing));
        assertTrue(logs().contains("Exception in urlConnectionGetInputStream"));
    }

    @Test
    public void outputStreamReachesServerAndIsLogged() throws Exception {
        HttpURLConnection ok = open("/ok");
        ok.setDoOutput(true);
        try (OutputStream out = PushwooshNetworkBridge.urlConnectionGetOutputStream(ok)) {
            out.write("sent body".getBytes());
        }
        assertEquals(200, ok.getResponseCode());
        assertEquals("sent body", received);
        // "sent body" is 9 bytes, and the line appears only because try-with-resources closed the
        // stream.
        assertTrue(logs().contains("sent to " + ok.getURL() + ": 9 bytes: sent body"));
    }

    /**
     * Stub connection with no network: connect does nothing, the body is the four bytes of "body",
     * and disconnect only sets a flag the test can check.
     */
    private static class Connection extends HttpURLConnection {
        boolean disconnected;

        Connection() throws Exception {
            super(new URL("http://127.0.0.1/"));
        }

        @Override public void connect() {}
        @Override public boolean usingProxy() { return false; }
        @Override public void disconnect() { disconnected = true; }
        @Override public InputStream getInputStream() { return new ByteArrayInputStream("body".getBytes()); }
    }

    @Test
    public void disconnectEndsPairingAndDisconnects() throws Exception {
        Connection paired = new Connection();
        // Reading the four bytes fills the recording copy, which the log line below reports as 4
        // bytes: body.
        PushwooshNetworkBridge.urlConnectionGetInputStream(paired).read(new byte[4]);
        PushwooshNetworkBridge.httpUrlConnectionDisconnect(paired);
        assertFalse(NetworkBridge.connectionStreams.containsKey(paired));
        // The connection's string form in the parentheses shows the stream still held this
        // connection when it ended.
        assertTrue(logs().contains("received from http://127.0.0.1/ (" + paired + "): 4 bytes: body"));
        assertTrue(paired.disconnected);

        Connection unpaired = new Connection();
        // A connection with no stream in the table must still be disconnected.
        PushwooshNetworkBridge.httpUrlConnectionDisconnect(unpaired);
        assertTrue(unpaired.disconnected);
    }

    @Test
    public void webViewCallsAreLoggedAndLoaded() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        PushwooshNetworkBridge.webviewLoadUrl(webView, "https://page.test/");
        // The Robolectric shadow records the URL, confirming the real load still happened.
        assertEquals("https://page.test/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(logs().contains("requests https://page.test/"));

        PushwooshNetworkBridge.webviewLoadDataWithBaseURL(webView, "https://base.test/", "<p>hi</p>",
                "text/html", "UTF-8", "https://history.test/");
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals("https://base.test/ <p>hi</p> text/html UTF-8 https://history.test/",
                String.join(" ", load.baseUrl, load.data, load.mimeType, load.encoding, load.historyUrl));
        // `<p>hi</p>` is 9 characters, matching the logged length.
        assertTrue(logs().contains("under https://base.test/: 9 chars: <p>hi</p>"));
    }
}
