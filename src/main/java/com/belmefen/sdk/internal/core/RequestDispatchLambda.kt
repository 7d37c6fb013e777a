/*
 * Invoking it stores one custom event as an attribute record; without a tracker, nothing happens.
 */
package com.belmefen.sdk.internal.core

import com.belmefen.sdk.internal.events.CustomEvent

internal class RequestDispatchLambda(
    private val sdkCore: SdkCore,
    private val request: CustomEvent
) {
    suspend operator fun invoke() {
        sdkCore.activityLifecycleTracker?.insertAttributeRecord(request)
    }
}
