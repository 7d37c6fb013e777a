package com.comscore;

import java.util.ArrayList;
import java.util.List;

/**
 * Tests: a comScore configuration that keeps what the app sets on it. The SDK keeps it in native
 * code, which the host can't load.
 */
public class RecordingConfiguration extends Configuration {

    public final List<String> publisherIds = new ArrayList<>();
    public String applicationName;

    @Override
    public void addClient(ClientConfiguration client) {
        publisherIds.add(client.c.clientId);
    }

    @Override
    public void setApplicationName(String name) {
        applicationName = name;
    }

    @Override
    public void enableImplementationValidationMode() {
    }
}
