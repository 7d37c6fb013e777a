package com.belnotra.androidhurricanesapp.model.response;

import java.io.Serializable;

/**
 * An in-app notification of the storm feed.
 */
public class Notification implements Serializable {
}
