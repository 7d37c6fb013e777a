/*
 * Sends an optional PendingIntent, logging rather than propagating a cancellation; a null intent
 * does nothing.
 */
package com.belmefen.sdk.internal.location

import android.app.PendingIntent
import com.belmefen.sdk.internal.core.SdkCore

internal object PendingIntentSender {
    fun send(intent: PendingIntent?) {
        try {
            intent?.send()
        } catch (e: PendingIntent.CanceledException) {
            // The core is created on demand so logging cannot hit null.
            if (SdkCore.instance == null) {
                SdkCore.instance = SdkCore()
            }
            SdkCore.instance!!.logger.e("Fernvale", "PendingIntent cancelled " + e.localizedMessage)
        }
    }
}
