package com.belnotra.androidhurricanesapp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnotra.androidhurricanesapp.model.ContentManager;
import com.belnotra.localserver.LocalFeedServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class NetworkTest {

    private static final int NORMAL = ContentManager.FeedRefreshType.NORMALREFRESH.ordinal();

    @Test
    public void httpsFetchReturnsTheBodyAndErrorsComeBackAsText() throws Exception {
        Path root = Files.createTempDirectory("feed");
        Files.writeString(root.resolve("a.json"), "{\"storms\": [1, 2]}\n");
        try (LocalFeedServer server = LocalFeedServer.start(root, 443)) {
            assertEquals("{\"storms\": [1, 2]}\n",
                    Network.getResponseAsString("https://hurricanes.example/a.json", NORMAL));
        }
        // an http URL can't be cast to an HTTPS connection: the exception's text comes back
        String http = Network.getResponseAsString("http://hurricanes.example/a.json", NORMAL);
        assertTrue(http, http.contains("HttpsURLConnection"));
        String refused = Network.getResponseAsString("https://hurricanes.example:1/a.json", NORMAL);
        assertFalse(refused.isEmpty());
        assertFalse(refused.contains("storms"));
    }
}
