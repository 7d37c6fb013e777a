/*
 * Builds the PendingIntents attached to a notification's body tap and to its action buttons.
 * Deep-link and message paths put the app's launch intent and then the target intent into one
 * TaskStackBuilder. Other content comes from a builder or raw intent set in NotificationConfig, or
 * else from the app's launch activity. createTapPendingIntent and createActionTapPendingIntent
 * first build that content or action intent only to test whether it would open an activity, and
 * then either route through NotificationActivity or fall back to a broadcast with a fixed action
 * string. All methods share the context, the config and the registry taken from SdkCore; each
 * stacked PendingIntent gets a TaskStackBuilder of its own.
 */
package com.belmefen.sdk.internal.core

import android.app.Activity
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.core.app.TaskStackBuilder
import com.belmefen.sdk.MessageActivity
import com.belmefen.sdk.NotificationBundle
import com.belmefen.sdk.NotificationConfig
import com.belmefen.sdk.enums.NotificationActionState
import com.belmefen.sdk.internal.NotificationActivity
import com.belmefen.sdk.internal.actions.ActionWrapper
import com.belmefen.sdk.internal.location.ActionStateResolver
import com.belmefen.sdk.internal.location.PendingIntentFlags
import com.belmefen.sdk.model.ActionTapped

class PendingIntentFactory(@JvmField val context: Context, @JvmField val notificationConfig: NotificationConfig) {
    /**
     * Read from SdkCore's listenerRegistry in init, so every launch intent and broadcast intent
     * here comes from that shared registry.
     */
    @JvmField
    val intentFactory: IntentFactory
    /**
     * Not used by the stacked paths: each creates a fresh builder, so intents added for an earlier
     * PendingIntent are not replayed with a later one.
     */
    @JvmField
    val taskStackBuilder: TaskStackBuilder = TaskStackBuilder.create(context)
    /**
     * Resolved once and used by the plain activity and broadcast paths; the stacked paths resolve
     * FLAG_UPDATE_CURRENT again at each call.
     */
    @JvmField
    val pendingIntentFlags: Int = PendingIntentFlags.resolve(PendingIntent.FLAG_UPDATE_CURRENT)

    /**
     * Creates the shared SdkCore when none exists yet, so the non-null assertion on the following
     * read holds.
     */
    init {
        if (SdkCore.instance == null) {
            SdkCore.instance = SdkCore()
        }
        intentFactory = SdkCore.instance!!.listenerRegistry
    }

    /**
     * Picks one of three targets for a button. A foreground action with a non-empty link opens
     * that link above the launch activity. An action carrying its own intent is built by
     * ActionIntentBuilder. Any other action falls back to the notification's content intent, which
     * may be null.
     */
    fun createActionPendingIntent(notificationBundle: NotificationBundle, actionWrapper: ActionWrapper): PendingIntent? {
        // The link lookup receives an ActionTapped built from the title, the type and the resolved
        // state of the action.
        val actionLink = notificationBundle.getActionLink(ActionTapped(actionWrapper.title.toString(), actionWrapper.type, ActionStateResolver.resolve(actionWrapper)))

        if (ActionStateResolver.resolve(actionWrapper) == NotificationActionState.ACTION_STATE_FOREGROUND && actionLink != null && actionLink.length != 0) {
            val notificationBundleExtras = notificationBundle.bundle

            //Create Intent to open the deep link
            val deepLinkIntent = Intent().apply {
                putExtras(notificationBundleExtras)
                action = Intent.ACTION_VIEW
                data = Uri.parse(actionLink)
                addFlags(Intent.FLAG_FROM_BACKGROUND)
            }

            // Masking the clock to its low 28 bits keeps the request code a non-negative Int no
            // larger than 0xfffffff, which is 268435455. Calls made in different milliseconds
            // therefore get distinct codes, and distinct codes make distinct PendingIntents rather
            // than updating one.
            val actionIntentRequestCode = (System.currentTimeMillis() and 0xfffffff).toInt()

            val launchIntent = intentFactory.createLaunchIntent(context, notificationBundleExtras)

            // When the app has a launch intent it sits below the deep link, so back navigation
            // from the link returns into the app; with none, the stack holds only the deep link.
            val taskStackBuilder = TaskStackBuilder.create(context)
            launchIntent?.let { taskStackBuilder.addNextIntent(it) }
            taskStackBuilder.addNextIntent(deepLinkIntent)
            return taskStackBuilder.getPendingIntent(actionIntentRequestCode, PendingIntentFlags.resolve(PendingIntent.FLAG_UPDATE_CURRENT))
        } else if (actionWrapper.intent != null) {
            val actionIntentBuilder = ActionIntentBuilder(actionWrapper, context, notificationBundle)
            return actionIntentBuilder.pendingIntent
        } else {
            // Reached by background actions and by foreground actions that have neither a usable
            // link nor an intent of their own.
            return createContentPendingIntent(notificationBundle)
        }
    }

    /**
     * When ApiLevelCheck passes and the content intent would start an activity, the tap is routed
     * to NotificationActivity. Otherwise, including when the content intent is null or targets a
     * service or receiver, a NOTIFICATION_TAPPED broadcast is sent.
     */
    fun createTapPendingIntent(notificationBundle: NotificationBundle): PendingIntent {
        if (ApiLevelCheck.isMet()) {
            val pendingIntent = createContentPendingIntent(notificationBundle)
            // The content PendingIntent built here is only probed with isActivity and is then
            // discarded.
            if (pendingIntent != null && pendingIntent.isActivity) {
                return createActivityPendingIntent(notificationBundle, null)
            }
        }
        val broadcastIntent = intentFactory.createNotificationIntent(context, notificationBundle, "com.belmefen.sdk.NOTIFICATION_TAPPED")
        // Uses the same generateAndroidNotificationID code that createActivityPendingIntent uses
        // for a plain tap.
        val requestCode = notificationBundle.generateAndroidNotificationID()
        return PendingIntent.getBroadcast(context, requestCode, broadcastIntent, pendingIntentFlags)
    }

    /**
     * Sends a body tap, or a button tap when actionWrapper is given, to NotificationActivity with
     * the whole notification bundle. The intent action and the action_title extra tell the two
     * kinds of tap apart.
     */
    fun createActivityPendingIntent(notificationBundle: NotificationBundle, actionWrapper: ActionWrapper?): PendingIntent {
        val bundle = notificationBundle.bundle
        val intent = Intent(context, NotificationActivity::class.java)
        // NEW_TASK lets the activity start from a notification outside any task, and SINGLE_TOP
        // with CLEAR_TOP reuse a running NotificationActivity instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtras(bundle)
        if (actionWrapper != null) {
            intent.setAction("com.belmefen.sdk.NOTIFICATION_ACTION_TAPPED")
            intent.putExtra("action_title", actionWrapper.title)
        } else {
            intent.setAction("com.belmefen.sdk.NOTIFICATION_TAPPED")
        }

        val requestCode: Int
        // These codes match the broadcast paths: the notification ID for a body tap and the
        // title-based action ID for a button.
        requestCode = if (actionWrapper == null) {
            notificationBundle.generateAndroidNotificationID()
        } else {
            notificationBundle.generateAndroidNotificationActionID(actionWrapper.title.toString())
        }

        return PendingIntent.getActivity(context, requestCode, intent, pendingIntentFlags)
    }

    /**
     * Mirrors createTapPendingIntent for a button. It probes createActionPendingIntent and routes
     * through NotificationActivity with the action title when that intent would open an activity;
     * otherwise it broadcasts NOTIFICATION_ACTION_TAPPED carrying action_title.
     */
    fun createActionTapPendingIntent(notificationBundle: NotificationBundle, actionWrapper: ActionWrapper): PendingIntent {
        if (ApiLevelCheck.isMet()) {
            val pendingIntent = createActionPendingIntent(notificationBundle, actionWrapper)
            if (pendingIntent != null && pendingIntent.isActivity) {
                return createActivityPendingIntent(notificationBundle, actionWrapper)
            }
        }
        val broadcastIntent = intentFactory.createNotificationIntent(context, notificationBundle, "com.belmefen.sdk.NOTIFICATION_ACTION_TAPPED")
        broadcastIntent.putExtra("action_title", actionWrapper.title)
        val actionTapRequestCode = notificationBundle.generateAndroidNotificationActionID(actionWrapper.title.toString())
        return PendingIntent.getBroadcast(context, actionTapRequestCode, broadcastIntent, pendingIntentFlags)
    }

    /**
     * Chooses the tap target in this order: a deep link, the config's content intent builder, the
     * config's raw content intent, the in-app message for a usable message ID, and finally the
     * app's launch activity. It returns null when no launch intent exists or when wrapping yields
     * nothing.
     */
    fun createContentPendingIntent(notificationBundle: NotificationBundle): PendingIntent? {
        val messageId = notificationBundle.getMessageIdFromPayload()
        val configContentIntent = notificationConfig.getRawContentIntent()

        //Make sure to pass all current bundle data to the pending intent
        val contentIntentExtras = notificationBundle.bundle

        //If it is a deep link notification, create a pending intent to open the deep link
        if (notificationBundle.isDeepLinkNotification() && notificationBundle.getDeepLink() != null) {
            // The non-null assertion relies on the check just above, which calls getDeepLink a
            // first time.
            val deepLink = notificationBundle.getDeepLink()!!

            // Create Intent to open the deep link that will be added to the new task
            val deepLinkIntent = Intent().apply {
                putExtras(contentIntentExtras)
                action = Intent.ACTION_VIEW
                data = Uri.parse(deepLink)
                addFlags(Intent.FLAG_FROM_BACKGROUND)
            }

            val deepLinkRequestCode = (System.currentTimeMillis() and 0xfffffff).toInt()

            val launchIntent = intentFactory.createLaunchIntent(context, contentIntentExtras)

            val taskStackBuilder = TaskStackBuilder.create(context)
            launchIntent?.let { taskStackBuilder.addNextIntent(it) }
            taskStackBuilder.addNextIntent(deepLinkIntent)
            return taskStackBuilder.getPendingIntent(deepLinkRequestCode, PendingIntentFlags.resolve(PendingIntent.FLAG_UPDATE_CURRENT))
        } else {
            // Build the notification intent definition.  Allow this to be overridden when building the intent.
            val contentIntentBuilderPendingIntent = notificationConfig.getContentIntentBuilder()?.build(context, contentIntentExtras)
            // A builder that returns null does not end the search; the raw intent and message
            // paths are tried next.
            if (contentIntentBuilderPendingIntent != null) {
                return contentIntentBuilderPendingIntent
            } else if (configContentIntent != null) {
                // TextUtils.isEmpty treats null and the empty string alike, but the literal text
                // null still passes this check, unlike the branch below.
                if (!TextUtils.isEmpty(messageId)) {
                    contentIntentExtras.putString("com.belmefen.sdk.MESSAGE_ID", messageId)
                }
                return wrapIntentInPendingIntent(configContentIntent, contentIntentExtras)
            } else if (messageId != null && messageId.length != 0 && "null" != messageId) {
                contentIntentExtras.putString("com.belmefen.sdk.MESSAGE_ID", messageId)
                // The message intent is placed above the app's launch intent, so back navigation
                // from the message returns into the app.
                val launchDeepLink = MessageActivity.intentForMessage(context, contentIntentExtras, messageId)
                launchDeepLink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                val inAppRequestCode = (System.currentTimeMillis() and 0xfffffff).toInt()

                val launchIntent = intentFactory.createLaunchIntent(context, contentIntentExtras)

                val taskStackBuilder = TaskStackBuilder.create(context)
                launchIntent?.let { taskStackBuilder.addNextIntent(it) }
                taskStackBuilder.addNextIntent(launchDeepLink)
                return taskStackBuilder.getPendingIntent(inAppRequestCode, PendingIntentFlags.resolve(PendingIntent.FLAG_UPDATE_CURRENT))
            } else {
                // This is the last fallback; it returns null when the app exposes no launch
                // intent.
                val launchActivityIntent = intentFactory.createLaunchIntent(context, contentIntentExtras)
                return if (launchActivityIntent != null) {
                    wrapIntentInPendingIntent(launchActivityIntent, contentIntentExtras)
                } else {
                    null
                }
            }
        }
    }

    /**
     * Turns an explicit intent into the PendingIntent type its component class needs.
     * MessageActivity subclasses are stacked above the launch intent; other activities, services
     * and receivers use getActivity, getService and getBroadcast. Flags and the request code may
     * come from the intent's extras and default to FLAG_UPDATE_CURRENT and a clock-based code. An
     * intent with no component yields null.
     */
    fun wrapIntentInPendingIntent(intent: Intent?, bundle: Bundle?): PendingIntent? {
        var pendingIntent: PendingIntent? = null
        var launchIntent: Intent? = null
        var matchingClass: Class<*>? = null

        // The intent must not be null despite its declared type, because this assertion throws
        // otherwise.
        intent!!.addFlags(Intent.FLAG_FROM_BACKGROUND)

        val userDefinedFlags = PendingIntentFlags.resolve(intent.getIntExtra("com.belmefen.sdk.EXTRA_KEY_FLAGS", PendingIntent.FLAG_UPDATE_CURRENT))
        val requestCode = intent.getIntExtra("com.belmefen.sdk.EXTRA_KEY_REQUEST_CODE", (System.currentTimeMillis() and 0xfffffff).toInt())

        // The bundle is merged only after the flag and request-code extras are read, so bundle
        // keys with those names cannot change the values already taken.
        intent.putExtras(bundle)

        val component = intent.component;
        if (component != null) {
            try {
                // Class.forName resolves the name in this process. A class that does not exist
                // here lands in the catch, which uses the app's launch activity and logs the
                // replacement.
                matchingClass = Class.forName(intent.component!!.className)
            } catch (e: ClassNotFoundException) {
                launchIntent = intentFactory.createLaunchIntent(context, bundle)
                pendingIntent = PendingIntent.getActivity(context, requestCode, launchIntent, userDefinedFlags)
                if (SdkCore.instance == null) {
                    SdkCore.instance = SdkCore()
                }
                SdkCore.instance!!.logger.e("Marigold", "Failed to find class \"" + intent.component!!.className + "\" while building Notification PendingIntent, reverting to Application's Launcher Activity: " + launchIntent)
            }
        }
        //Null when the intent has no component or its class was not found
        if (matchingClass != null) {
            // MessageActivity is checked before Activity because its subclasses would also match
            // the general Activity branch.
            if (MessageActivity::class.java.isAssignableFrom(matchingClass)) {
                launchIntent = intentFactory.createLaunchIntent(context, bundle)
                val taskStackBuilder = TaskStackBuilder.create(context)
                if (launchIntent != null) {
                    taskStackBuilder.addNextIntent(launchIntent)
                }
                taskStackBuilder.addNextIntent(intent)
                pendingIntent = taskStackBuilder.getPendingIntent(requestCode, PendingIntentFlags.resolve(userDefinedFlags))
            } else if (Activity::class.java.isAssignableFrom(matchingClass)) {
                pendingIntent = PendingIntent.getActivity(context, requestCode, intent, userDefinedFlags)
            } else if (Service::class.java.isAssignableFrom(matchingClass)) {
                pendingIntent = PendingIntent.getService(context, requestCode, intent, userDefinedFlags)
            } else if (BroadcastReceiver::class.java.isAssignableFrom(matchingClass)) {
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, userDefinedFlags)
            } else {
                // A component class that is none of these, such as a ContentProvider, is rejected
                // rather than wrapped.
                throw IllegalArgumentException("All Intents used in notifications should be explicitly defined with an Activity, Service or BroadcastReceiver class")
            }
        }
        return pendingIntent
    }
}
