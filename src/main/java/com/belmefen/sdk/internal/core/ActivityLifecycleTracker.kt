/*
 * Tracks which activity is in the foreground and copies that weak reference into the SDK's
 * activityHolder, so the SDK can reach the current activity without keeping it alive. It also
 * writes session, attribute and registration records to the SDK database, and each write starts or
 * joins one delayed upload, so a burst of writes becomes a single device update. The companion
 * sends in-app message and notification settings requests on the shared SdkCore's background
 * scope. Every entry point creates SdkCore.instance if it is still null.
 */
package com.belmefen.sdk.internal.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ProcessLifecycleOwner
import com.belmefen.sdk.internal.dao.AttributeDao
import com.belmefen.sdk.internal.dao.SessionEventDaoImpl
import com.belmefen.sdk.internal.events.CustomEvent
import com.belmefen.sdk.internal.events.RegistrationEvent
import com.belmefen.sdk.internal.events.SessionEvent
import com.belmefen.sdk.internal.location.InAppMessageManager
import com.belmefen.sdk.internal.messages.InAppMessageRequest
import com.belmefen.sdk.internal.messages.NotificationSettingsRequest
import com.belmefen.sdk.internal.messages.SessionUploader
import kotlinx.coroutines.delay
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

    /**
     * Source of the activityHolder that onActivityStarted and onActivityPaused update; while null,
     * no activity is copied into the SDK.
     */
    internal var sdkHolder: SdkHolder? = null
    /**
     * Weak so a finished activity can still be collected. It is null between the tracked
     * activity's pause and the next start or resume.
     */
    var activityRef: WeakReference<Activity>? = null
    internal val eventQueue = EventQueue()

    init {
        // This is set before addObserver, because LifecycleRegistry replays events to a new
        // observer right away, and those callbacks may already need the tracker.
        InAppMessageTracker.lifecycleTracker = this
        ProcessLifecycleOwner.get().lifecycle.addObserver(InAppMessageTracker)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        // A cleared reference, where get() returns null, never equals the activity, so it is
        // replaced as well.
        if (activityRef == null || activity != activityRef?.get()) {
            activityRef = WeakReference(activity)
        }

        // The holder is written on every start, even when the tracked activity did not change.
        sdkHolder?.sdk?.activityHolder?.activityRef = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        if (activityRef != null && activity == activityRef?.get()) return
        activityRef = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // Only the tracked activity's pause clears state. When A opens B, A's pause clears it and
        // B's start or resume sets it again. The holder gets an empty reference rather than null.
        if (activityRef?.get() == activity) {
            sdkHolder?.sdk?.activityHolder?.activityRef = WeakReference(null)
            activityRef = null
        }
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    /**
     * The caller stays suspended for the whole scheduleDebouncedSync call. The first writer in a
     * window waits about 10 seconds plus the upload, while later writers return right after the
     * insert.
     */
    internal suspend fun insertEventRecord(event: SessionEvent) {
        val events = listOf(event)
        if (SdkCore.instance == null) {
            SdkCore.instance = SdkCore()
        }
        val sdk = SdkCore.instance!!
        (sdk.databaseHolder.database.value.sessionEventDao() as SessionEventDaoImpl).insertAll(events)

        scheduleDebouncedSync()
    }

    /**
     * Same flow as insertEventRecord, but it writes to the attribute table.
     */
    internal suspend fun insertAttributeRecord(attribute: CustomEvent) {
        val attributes = listOf(attribute)
        if (SdkCore.instance == null) {
            SdkCore.instance = SdkCore()
        }
        val sdk = SdkCore.instance!!
        (sdk.databaseHolder.database.value.attributeDao() as AttributeDao).insertAll(attributes)

        scheduleDebouncedSync()
    }

    // Stores the registration record, then schedules an upload
    internal suspend fun insertTagRecord(tag: RegistrationEvent) {
        val tags = listOf(tag)
        if (SdkCore.instance == null) {
            SdkCore.instance = SdkCore()
        }
        val sdk = SdkCore.instance!!
        sdk.databaseHolder.database.value.registrationEventDao().insertAll(tags)

        scheduleDebouncedSync()
    }

    /**
     * True from the first scheduling call until performDeviceUpdate returns or throws, or the wait
     * is cancelled.
     */
    private val isSyncScheduled = AtomicBoolean(false)

    /**
     * Example: records arrive at 0, 3 and 8 seconds. The first call sets the flag and waits, the
     * other two return at once, and a single upload at about 10 seconds sends all three. A call
     * made during that upload also returns at once, because the flag is cleared only afterwards.
     */
    suspend fun scheduleDebouncedSync() {
        // If we've already scheduled a sync, just exit
        if (!isSyncScheduled.compareAndSet(false, true)) return

        try {
            delay(10 * 1000) // 10 seconds

            if (SdkCore.instance == null) {
                SdkCore.instance = SdkCore()
            }
            val sdk = SdkCore.instance!!
            // The Result is not examined here, so a refused or failed update still clears the flag.
            sdk.performDeviceUpdate(SessionUploader(eventQueue))
        } finally {
            isSyncScheduled.set(false)
        }
    }

    companion object {
        @JvmStatic
        fun showInAppMessages(context: Context?) {
            // The context is only checked for null and is not passed on. No request is sent while
            // MessageRegistry is disabled.
            if (context == null) return
            if (!MessageRegistry.isEnabled) return
            if (SdkCore.instance == null) {
                SdkCore.instance = SdkCore()
            }
            val sdk = SdkCore.instance!!
            // The string names the request type. The reply goes to the in-app success or failure
            // callback, off the main thread.
            InAppMessageManager.sendRequest(
                sdk.backgroundScope,
                "get_in_app_message",
                InAppMessageRequest(),
                InAppSuccessCallback,
                InAppFailureCallback
            )
        }

        @JvmStatic
        fun checkNotificationSettings() {
            if (SdkCore.instance == null) {
                SdkCore.instance = SdkCore()
            }
            val sdk = SdkCore.instance!!
            // Same as showInAppMessages, but with no context or enabled check, and the reply goes
            // to the notification callbacks.
            InAppMessageManager.sendRequest(
                sdk.backgroundScope,
                "check_notification_settings",
                NotificationSettingsRequest(),
                NotificationSuccessCallback,
                NotificationFailureCallback
            )
        }
    }

    val pendingDeviceUpdate = AtomicReference<Any?>()
    val pendingAttributeUpdate = AtomicReference<Any?>()
    val pendingTagUpdate = AtomicReference<Any?>()
    val pendingEventUpdate = AtomicReference<Any?>()
    val pendingRecordUpdate = AtomicReference<Any?>()
    val pendingInAppMessage = AtomicReference<Any?>()
    val pendingNotificationSettings = AtomicReference<Any?>()

}
