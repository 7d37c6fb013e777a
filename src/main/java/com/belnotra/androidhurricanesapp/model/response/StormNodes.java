package com.belnotra.androidhurricanesapp.model.response;

import java.util.List;

/**
 * One node of a storm tab, like a page node: type "image" or "text" (or a map object), source,
 * text and loop frames.
 */
public class StormNodes {

    private Object stormNodeType;
    private String stormNodeSrc;
    private String stormNodeText;
    private List<List<String>> loopImages;

    public Object getStormNodeType() {
        return stormNodeType;
    }

    public String getStormNodeSrc() {
        return stormNodeSrc;
    }

    public String getStormNodeText() {
        return stormNodeText;
    }

    public List<List<String>> getLoopImages() {
        return loopImages;
    }
}
