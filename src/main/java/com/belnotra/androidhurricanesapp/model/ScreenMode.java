package com.belnotra.androidhurricanesapp.model;

/**
 * Screen events posted on the EventBus. PLAYKIT_FRAGMENT_CLOSE tells the player fragment to close
 * once the picture-in-picture window is dismissed.
 */
public enum ScreenMode {
    PLAYKIT_FRAGMENT_CLOSE
}
