package com.belnotra.androidhurricanesapp.model.response;

import java.util.List;

/**
 * A tab of a page (tropics, watches and warnings): its name and nodes.
 */
public class PageTabResponse {

    private String pageTabName;
    private List<PageNodeResponse> pageTabNodes;

    public String getPageTabName() {
        return pageTabName;
    }

    public List<PageNodeResponse> getPageTabNodes() {
        return pageTabNodes;
    }
}
