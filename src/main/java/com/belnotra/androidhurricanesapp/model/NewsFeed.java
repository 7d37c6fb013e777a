package com.belnotra.androidhurricanesapp.model;

import java.util.List;

/**
 * A news feed: its items in feed order.
 */
public class NewsFeed {

    private List<DataFeed> items;

    public List<DataFeed> getItems() {
        return items;
    }

    public void setItems(List<DataFeed> items) {
        this.items = items;
    }
}
