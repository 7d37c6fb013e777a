package com.belnotra.androidhurricanesapp.model;

/**
 * One item of a news feed.
 */
public class DataFeed {
}
