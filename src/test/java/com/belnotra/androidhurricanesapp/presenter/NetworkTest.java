package com.belnotra.androidhurricanesapp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belnotra.androidhurricanesapp.model.ContentManager;
import com.belnotra.localserver.LocalFeedServer;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class NetworkTest {

    private static final int NORMAL = ContentManager.FeedRefreshType.NORMALREFRESH.ordinal();

    @Test(timeout = 60000)
    public void httpsFetchReturnsTheBodyAndFailuresGiveNull() throws Exception {
        Path root = Files.createTempDirectory("feed");
        Files.writeString(root.resolve("a.json"), "{\"storms\": [1, 2]}\n");
        try (LocalFeedServer server = LocalFeedServer.start(root, 443)) {
            assertEquals("{\"storms\": [1, 2]}\n",
                    Network.getResponseAsString("https://hurricanes.example/a.json", NORMAL));
        }
        // an http URL can't be cast to an HTTPS connection; a refused connection; no error text comes back as a body
        assertNull(Network.getResponseAsString("http://hurricanes.example/a.json", NORMAL));
        assertNull(Network.getResponseAsString("https://hurricanes.example:1/a.json", NORMAL));
        assertNull(Network.getResponseAsStringForWidgets("https://hurricanes.example:1/a.json"));
        // a server that takes the connection and then sends nothing: the read times out
        try (ServerSocket stalled = new ServerSocket(443, 1, LocalFeedServer.address())) {
            assertNull(Network.getResponseAsString("https://hurricanes.example/a.json", NORMAL));
        }
    }
}
