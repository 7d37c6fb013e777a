/*
 * Exposes SdkCore.instance as a JvmField, so Java callers can read it as a plain field.
 */
package com.belmefen.sdk.internal.core

/**
 * Gives access to the shared [SdkCore] instance, creating it if needed.
 */
class SdkHolder {
    @JvmField
    val sdk: SdkCore

    init {
        if (SdkCore.instance == null) {
            SdkCore.instance = SdkCore()
        }
        sdk = SdkCore.instance!!
    }
}
