package com.belnotra.androidhurricanesapp.model.response;

import java.util.List;

/**
 * One node of a page tab. Its type is "image" or "text", or an object {"map": {...}} holding a
 * map's settings, which Jackson delivers as a map.
 */
public class PageNodeResponse {

    private Object nodeType;
    private String nodeSrc;
    private String nodeText;
    private List<List<String>> loopImages;

    public Object getNodeType() {
        return nodeType;
    }

    public String getNodeSrc() {
        return nodeSrc;
    }

    public String getNodeText() {
        return nodeText;
    }

    public List<List<String>> getLoopImages() {
        return loopImages;
    }
}
