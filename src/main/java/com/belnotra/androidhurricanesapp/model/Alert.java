package com.belnotra.androidhurricanesapp.model;

/**
 * A weather alert held by HurricanesConfiguration.
 */
public class Alert {
}
