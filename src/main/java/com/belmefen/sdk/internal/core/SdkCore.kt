/*
 * Holds the SDK's shared state: scopes, network client, stores, database holder, logger and
 * notification config, reached through the single companion instance that callers create when it
 * is first needed. performDeviceUpdate controls every device upload. It refuses while requestLock
 * is held or when the call comes from an Application subclass's onCreate, and otherwise runs the
 * request on the background dispatcher.
 */
package com.belmefen.sdk.internal.core

import android.app.Application
import android.content.Context
import com.belmefen.sdk.HttpError
import com.belmefen.sdk.NotificationConfig
import com.belmefen.sdk.interfaces.Logger
import com.belmefen.sdk.internal.scheduling.TaskScheduler
import com.belmefen.sdk.internal.network.NetworkClient
import com.belmefen.sdk.internal.storage.DatabaseHolder
import com.belmefen.sdk.internal.messages.DeviceUpdateRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext
import java.util.concurrent.locks.ReentrantLock

internal class SdkCore {

    internal val taskDispatcher: TaskDispatcher = TaskDispatcher()
    internal val listenerRegistry: IntentFactory = IntentFactory()
    internal var baseUrl: BaseUrl = BaseUrl("")

    internal val networkClient: NetworkClient = NetworkClient()

    /**
     * Both scopes are built on first use. mainScope posts to the Android main thread and
     * backgroundScope to Dispatchers.Default.
     */
    internal val mainScope by lazy { createMainScope() }
    internal val backgroundScope by lazy { createDefaultScope() }

    internal var appContext: Context? = null


    internal var activityHolder: ActivityHolder? = null

    internal var isEnabled = true

    internal var activityLifecycleTracker: ActivityLifecycleTracker? = null

    internal var deviceStore: DeviceStore? = null
   internal var sessionStore: SessionStore? = null
    internal var logger: Logger = DefaultLogger()

    val taskScheduler: TaskScheduler = TaskScheduler()

    internal var syncJob: Job? = null
    /**
     * Rendezvous capacity: a send suspends until a receiver takes the element.
     */
    internal var eventChannel = Channel<Any>(capacity = Channel.RENDEZVOUS)

    /**
     * Built once: the defaults are applied to a new config, which is cached and returned on every
     * later call.
     */
    internal fun getNotificationConfig(): NotificationConfig {
        if (notificationConfig == null) {
            val defaultConfig = NotificationConfig()
            taskDispatcher.applyDefaults(defaultConfig)
            notificationConfig = defaultConfig
        }
        return notificationConfig!!
    }

    internal val databaseHolder: DatabaseHolder = DatabaseHolder()


    companion object {
        var instance: SdkCore? = null
    }

    private fun createDefaultScope() = CoroutineScope(Dispatchers.Default)

    private val requestLock = ReentrantLock()

    private fun createMainScope() = CoroutineScope(Dispatchers.Main)

    private var notificationConfig: NotificationConfig? = null
    internal var settingsStore: SettingsStore? = null

    internal suspend fun performDeviceUpdate(request: DeviceUpdateRequest): Result<Any?> {
        // isLocked is true when any thread holds the lock, so a listener running elsewhere also
        // blocks the update.
        if (requestLock.isLocked) {
            return Result.failure(
                HttpError(-1, "Marigold Requests cannot be made while executing a listener.")
            )
        }

        // Refuse updates made from an Application subclass's onCreate
        val stackTrace = Throwable().stackTrace

        // Frames 0 and 1 are skipped, and at most frames 2 through 21 are checked.
        for (i in stackTrace.indices) {
            if (i < 2) continue
            if (i >= 22) break
            val classNameInStack = stackTrace[i].className

            try {
                // "com.app.MyApp$onCreate$1" becomes "com.app.MyApp", so lambdas and inner classes
                // are checked against their outer class.
                val className = classNameInStack.split("$").first()
                val isAppClass = Application::class.java.isAssignableFrom(Class.forName(className))
                val methodName = stackTrace[i].methodName
                // The contains check catches frames such as "MyApp$onCreate$1.invoke", where
                // onCreate appears only in the class name.
                if (isAppClass && (methodName == "onCreate" || classNameInStack.contains("onCreate"))) {
                    return Result.failure(
                        HttpError(-1, "Marigold Device updates cannot be made during Application#onCreate().")
                    )
                }
            } catch (e: ClassNotFoundException) {
                // This catch block will break out of the loop
                break
            }
        }

        // The request runs on backgroundScope's context, and its Result is returned to the caller
        // unchanged.
        return withContext(backgroundScope.coroutineContext) {
            request.execute(this@SdkCore)
        }

    }

}
