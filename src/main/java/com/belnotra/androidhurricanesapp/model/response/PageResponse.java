package com.belnotra.androidhurricanesapp.model.response;

import java.util.List;

/**
 * A page of the storm feed: its header, sub-header and tabs.
 */
public class PageResponse {

    private String pageName;
    private String pageSubhead;
    private List<PageTabResponse> pageTabs;

    public String getPageName() {
        return pageName;
    }

    public String getPageSubhead() {
        return pageSubhead;
    }

    public List<PageTabResponse> getPageTabs() {
        return pageTabs;
    }
}
