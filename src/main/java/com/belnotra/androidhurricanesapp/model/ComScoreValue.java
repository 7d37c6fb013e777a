package com.belnotra.androidhurricanesapp.model;

/**
 * The comScore values from the SERVICES_COMSCORE remote-config entry: the publisher id (C2), the
 * application name (C4) and the publisher secret.
 */
public class ComScoreValue {

    private String c2Value;
    private String c4Value;
    private String publisherSecretCode;

    public String getC2Value() {
        return c2Value;
    }

    public void setC2Value(String c2Value) {
        this.c2Value = c2Value;
    }

    public String getC4Value() {
        return c4Value;
    }

    public void setC4Value(String c4Value) {
        this.c4Value = c4Value;
    }

    public String getPublisherSecretCode() {
        return publisherSecretCode;
    }

    public void setPublisherSecretCode(String publisherSecretCode) {
        this.publisherSecretCode = publisherSecretCode;
    }
}
