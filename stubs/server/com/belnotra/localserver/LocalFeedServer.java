/*
 * Stand-in for the storm-feed and media server that the app's URLs name (host hurricanes.example):
 * a local HTTPS server on this machine that serves the files of a folder, handing on to OkHttp's
 * mockwebserver. Runs and tests reach it by that host name through -Djdk.net.hosts.file=stubs/hosts
 * and trust its certificate through the trust store that build/local-server-keys.sh makes.
 */
package com.belnotra.localserver;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class LocalFeedServer implements Closeable {

    /** The folder this project's feed data lives in. */
    public static final Path FEED = Paths.get("stubs/server/feed");

    private final MockWebServer server = new MockWebServer();
    private final Path root;

    private LocalFeedServer(Path root) {
        this.root = root;
    }

    /** Serves root's files over HTTPS on the given port (443 is where the app's URLs point). */
    public static LocalFeedServer start(Path root, int port) throws IOException {
        LocalFeedServer s = new LocalFeedServer(root);
        s.server.useHttps(sslSocketFactory(), false);
        s.server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return s.serve(request.getPath());
            }
        });
        s.server.start(address(), port);
        return s;
    }

    public static LocalFeedServer start() throws IOException {
        return start(FEED, 443);
    }

    /** The address the app's host name resolves to here (stubs/hosts): the server listens there only. */
    public static InetAddress address() throws IOException {
        return InetAddress.getByName("hurricanes.example");
    }

    /** The server's own key, made by build/local-server-keys.sh. */
    public static SSLSocketFactory sslSocketFactory() {
        try (InputStream in = Files.newInputStream(Paths.get("target/local-server/server.p12"))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, "changeit".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException("no local server key: run the build's generate-test-resources phase", e);
        }
    }

    MockResponse serve(String path) {
        String p = path.split("\\?", 2)[0];
        Path file = root.resolve(p.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(root.normalize()) || !Files.isRegularFile(file)) {
            return new MockResponse().setResponseCode(404).setBody("not found: " + p);
        }
        try {
            return new MockResponse().setHeader("Content-Type", contentType(file.toString()))
                    .setBody(new Buffer().write(Files.readAllBytes(file)));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500).setBody(e.toString());
        }
    }

    static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".html")) return "text/html";
        if (name.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        return "application/octet-stream";
    }

    /** Requests served so far. */
    public int getRequestCount() {
        return server.getRequestCount();
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
