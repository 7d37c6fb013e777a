/*
 * Resumes ActivityLifecycleTracker.insertAttributeRecord after it suspends. invokeSuspend stores
 * the raw result, marks label and calls the function again with this continuation. The file-level
 * suppression allows reading Result.value and extending ContinuationImpl, both internal to the
 * Kotlin library.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belmefen.sdk.internal.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Wrapper for a [Continuation] object that is called after a suspended state
 * completes running in a coroutine.  Coroutines will automatically generate this
 * when using a `suspend fun`
 */
class StateContinuation(@JvmField val owner: ActivityLifecycleTracker, completion: ContinuationImpl?) : ContinuationImpl(completion) {

    @JvmField
    var result: Any? = null
    @JvmField
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // The suspending function reads the raw result value
        this.result = result.value
        // Sets the sign bit to mark a resumed call and leaves the lower bits of label as stored.
        label = label or Int.MIN_VALUE
        return owner.insertAttributeRecord(null, this)
    }
}
