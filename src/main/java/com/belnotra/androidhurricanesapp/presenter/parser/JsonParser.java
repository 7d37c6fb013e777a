package com.belnotra.androidhurricanesapp.presenter.parser;

import com.belnotra.androidhurricanesapp.model.response.LandingResponse;
import com.belnotra.androidhurricanesapp.view.Constants;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Parses the app's JSON responses with Jackson. A JSON object inside a field typed Object (a map
 * node's type) arrives as a map.
 */
public class JsonParser {

    private static final JsonParser sJsonParser = new JsonParser();

    private final ObjectMapper mObjectMapper = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private JsonParser() {
    }

    public static JsonParser getInstance() {
        return sJsonParser;
    }

    /**
     * @param pJson - the response text
     * @param pType - what it holds: Constants.Response_Landing for the storm feed
     * @return the parsed object, or null for an unknown type
     */
    public Object parseJson(String pJson, int pType) throws IOException {
        if (pType == Constants.Response_Landing) {
            return mObjectMapper.readValue(pJson, LandingResponse.class);
        }
        return null;
    }
}
