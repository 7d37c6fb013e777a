package com.belnotra.androidhurricanesapp.model;

/**
 * A section heading among a news feed's items; lists that show headlines leave it out.
 */
public class SectionFeed extends DataFeed {
}
