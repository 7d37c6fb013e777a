/*
 * Fills a NotificationCompat.Builder from push data in the builder's extras and from the shared
 * NotificationConfig. extend wraps those extras in a NotificationBundle and then sets channel,
 * text, icons, badge, lights, an optional downloaded big picture, sound, category action buttons
 * and the tap intent, in that order. The context comes from the first builder passed to extend and
 * is reused by the sound and icon helpers. A Message given through setMessage is registered in
 * MessageRegistry and its ID is written into the extras before they are wrapped. Several steps get
 * or create the shared SdkCore to read config or to log.
 */
package com.belmefen.sdk

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.media.AudioManager
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.belmefen.sdk.internal.core.ApiLevelCheck
import com.belmefen.sdk.internal.core.MessageRegistry
import com.belmefen.sdk.internal.core.PendingIntentFactory
import com.belmefen.sdk.internal.core.SdkCore
import com.belmefen.sdk.internal.notification.ActionWrapper
import com.belmefen.sdk.internal.notification.BitmapTransformation
import com.belmefen.sdk.internal.notification.DefaultTransformation
import com.belmefen.sdk.model.Message
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.runBlocking

/**
 * Handles building a notification from Marigold specific data.
 */
open class NotificationExtender : NotificationCompat.Extender {
    /**
     * Null until extend runs; applySound and the icon and intent steps dereference it, so they
     * only work once extend has set it.
     */
    private var context: Context? = null
    private var message: Message? = null

    /**
     * The transformation used for transforming the provided bitmap for the large notification
     * icon.
     */
    internal var transformation: BitmapTransformation = DefaultTransformation()

    /**
     * {@inheritDoc}
     */
    override fun extend(builder: NotificationCompat.Builder): NotificationCompat.Builder {
        // get the context
        if (context == null) {
            // Filled only once, so a later builder with another context still uses the first one.
            context = builder.mContext
        }

        // retrieve extras
        val extras = builder.extras

        // set the message id
        if (message != null) {
            // Written into the same Bundle that NotificationBundle wraps below, so the intents
            // built from it carry the ID.
            extras.putString("com.belmefen.sdk.MESSAGE_ID", message!!.messageID)
        }

        // retrieve core config
        if (SdkCore.Companion.instance == null) {
            SdkCore.Companion.instance = SdkCore()
        }
        val config: NotificationConfig = SdkCore.Companion.instance!!.getNotificationConfig()
        // Wraps the builder's extras directly rather than a copy, so all payload fields come from
        // whatever the caller put into those extras.
        val notificationBundle = NotificationBundle(extras)

        // set the notification channel
        val channelId: String? = notificationBundle.channelId
        // A channel from the payload takes precedence over the configured default channel.
        builder.setChannelId(channelId ?: config.defaultNotificationChannel.id)

        // set alert and title
        val alert: String? = notificationBundle.alert
        val title: String? = notificationBundle.title

        builder.setAutoCancel(true)
        builder.setContentText(alert)
        builder.setContentTitle(title)
        // These defaults are replaced by applySound when the ringer is silent or on vibrate.
        builder.setDefaults(config.defaults)
        builder.setVibrate(config.vibrate)
        // BigTextStyle is the default style; it is replaced further down only if a big picture
        // downloads.
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(alert))

        // set the notification color
        if (config.color != 0) {
            // A value of 0 means unset here and for the icons and lights below.
            builder.setColor(config.color)
        }

        // set the small icon
        if (config.smallIcon != 0) {
            builder.setSmallIcon(config.smallIcon)
        } else {
            val pm: PackageManager = context!!.packageManager
            val packageName: String = context!!.packageName

            val appInfo: ApplicationInfo? = getAppInfo(pm, packageName)
            // Falls back to the app's own icon, or to a system warning icon if the lookup returns
            // null.
            builder.setSmallIcon(if (appInfo != null) appInfo.icon else android.R.drawable.stat_sys_warning)
        }

        // set the large icon
        if (config.largeIcon != 0) {
            val largeIconBitmap: Bitmap? = BitmapFactory.decodeResource(
                context!!.resources,
                config.largeIcon
            )
            if (largeIconBitmap != null) {
                builder.setLargeIcon(largeIconBitmap)
            }
        }

        // set the badge Number
        val badge: String? = notificationBundle.badge
        if (badge != null) {
            // The badge text is parsed as a decimal integer, so "3" shows as 3; other text sets no
            // number.
            badge.toIntOrNull()?.let { builder.setNumber(it) }
        }

        // set the lights color
        if (config.lightsArgb != 0) {
            builder.setLights(config.lightsArgb, config.lightsOnMs, config.lightsOffMs)
        }

        val imageUrl: String? = notificationBundle.imageUrlFromPayload
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // Downloads synchronously on the calling thread; a null result leaves the BigTextStyle
            // in place.
            val bigPicture: Bitmap? = fetchImageForMessage(imageUrl)
            if (bigPicture != null) {
                val contentTitle = notificationBundle.title
                val summaryText = notificationBundle.alert

                val style: NotificationCompat.BigPictureStyle = createBigPictureStyle()
                style.bigPicture(bigPicture)
                // Clears the large icon for the expanded view only; the collapsed view still uses
                // the circle icon set below.
                style.bigLargeIcon(null as Bitmap?)

                if (contentTitle != null && !contentTitle.isEmpty()) {
                    style.setBigContentTitle(contentTitle)
                }
                if (summaryText != null && !summaryText.isEmpty()) {
                    style.setSummaryText(summaryText)
                }

                // crop the picture into a circle with a thin border for the large icon
                val size = bigPicture.width.coerceAtMost(bigPicture.height)
                // The shader draws the picture unscaled from its top-left corner, so an 800x600
                // image fills a 600x600 bitmap with its left 600 columns.
                val paint = Paint()
                paint.isAntiAlias = true
                val tileMode = Shader.TileMode.CLAMP
                paint.shader = BitmapShader(bigPicture, tileMode, tileMode)
                val circleBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(circleBitmap)
                // The rectangle is inset 1px on each side; a radius equal to size is more than
                // half of that side, so the rounded rect draws as a circle.
                val start = 1f
                val end = (size - 1).toFloat()
                val radius = size.toFloat()
                canvas.drawRoundRect(RectF(start, start, end, end), radius, radius, paint)
                val borderPaint = Paint()
                // Alpha 100 of 255 makes the 1px border translucent black.
                borderPaint.color = Color.argb(100, 0, 0, 0)
                borderPaint.style = Paint.Style.STROKE
                borderPaint.isAntiAlias = true
                borderPaint.strokeWidth = 1.0f
                canvas.drawRoundRect(RectF(start, start, end, end), radius, radius, borderPaint)
                // Replaces any large icon set from config above.
                builder.setLargeIcon(circleBitmap)

                // finally, add the style to the notification builder
                builder.setStyle(style)
            }
        }

        // Check silent mode state and set sound if not muted
        applySound(builder, config, notificationBundle)

        // Determine if we have any action buttons to add...
        val category: String? = notificationBundle.category
        if (category != null) {
            // A category with no entry in the config adds no buttons.
            val notificationCategory = config.categories.get(category) as NotificationCategory?
            if (notificationCategory != null) {
                for (actionWrapper in notificationCategory.actions) {
                    // Each action gets its own pending intent, built from the same
                    // NotificationBundle.
                    val actionIntent: PendingIntent =
                        getNotificationTappedIntentBuilder(context!!).createActionTapPendingIntent(
                            notificationBundle,
                            actionWrapper
                        )
                    builder.addAction(buildAction(actionWrapper, actionIntent))
                }
            }
        }

        // set the content intent
        builder.setContentIntent(
            getNotificationTappedIntentBuilder(context!!).createTapPendingIntent(
                notificationBundle
            )
        )

        // return the new notification builder
        return builder
    }

    /**
     * Uses the action's icon, title and intent, and attaches a remote input only when one is
     * configured.
     */
    internal fun buildAction(
        actionWrapper: ActionWrapper,
        pendingIntent: PendingIntent
    ): NotificationCompat.Action {
        val builder: NotificationCompat.Action.Builder =
            NotificationCompat.Action.Builder(actionWrapper.icon, actionWrapper.title, pendingIntent)

        // Check if the user has enabled remote input for the notification action and add if present...
        val remoteInput = actionWrapper.remoteInput
        if (remoteInput != null) {
            builder.addRemoteInput(remoteInput)
        }

        return builder.build()
    }

    /**
     * Checks in this order: a silent or vibrate ringer drops sound and keeps only lights and
     * vibration, a configured sound comes next, then the payload sound. For example, "chime.mp3"
     * becomes "chime" and resolves to a raw resource; "Default" in any case keeps the builder
     * defaults.
     */
    protected fun applySound(
        builder: NotificationCompat.Builder,
        config: NotificationConfig,
        bundle: NotificationBundle
    ) {
        val audioManager: AudioManager = context!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
            || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
        ) {
            // We're in silent mode or vibrate mode. Do nothing...
            builder.setDefaults(Notification.DEFAULT_LIGHTS or Notification.DEFAULT_VIBRATE)
            return
        }

        // First, check if a sound is already set by the API config (more specific)
        if (config.sound != null) {
            builder.setSound(config.sound)
            return
        }

        // If the payload specifies a sound, use it
        if (bundle.getSound(null) != null) {
            // getSound(null) confirms that the key is present; the empty-string default then only
            // applies to a null value.
            var sound: String? = bundle.getSound("")

            // If we have a filename, do our best to lop off the extension
            if (sound != null && sound.contains(".")) {
                // Cuts at the last dot only, so "alert.v2.wav" becomes "alert.v2".
                sound = sound.substring(0, sound.lastIndexOf('.'))
            }

            // If it's not 'default', play the custom sound as a raw resource
            if ("default".equals(sound, ignoreCase = true)) {
                return
            }

            // Assume it is a raw resource by default
            val resolved: Int = context!!.resources.getIdentifier(sound, "raw", context!!.packageName)

            if (resolved != 0) {
                // Builds a resource URI from the package name and the numeric resource ID.
                val uri: Uri = Uri.parse("android.resource://" + context!!.packageName + "/" + resolved)
                builder.setSound(uri)
            } else {
                // If raw resource lookup fails, treat it as a URI
                builder.setSound(Uri.parse(sound))
            }
        }
    }

    internal fun createBigPictureStyle(): NotificationCompat.BigPictureStyle {
        return NotificationCompat.BigPictureStyle()
    }

    /**
     * Builds a new factory on each call, using the config current at that moment.
     */
    internal fun getNotificationTappedIntentBuilder(context: Context): PendingIntentFactory {
        if (SdkCore.Companion.instance == null) {
            SdkCore.Companion.instance = SdkCore()
        }
        val config: NotificationConfig = SdkCore.Companion.instance!!.getNotificationConfig()
        return PendingIntentFactory(context, config)
    }

    /**
     * Open so subclasses can supply the picture another way; runBlocking makes the fetch block the
     * caller, and an IOException gives null.
     */
    open fun fetchImageForMessage(imageUrl: String): Bitmap? {
        return runBlocking {
            try {
                URL(imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                null
            }
        }
    }


    /**
     * Set the Message object to attach to the extender. By attaching a Message to the notification
     * the SDK will automatically display the contents of the message when the notification has been
     * interacted with.
     *
     * @param message The message object to attach
     * @return The extender with the message object set
     */
    fun setMessage(message: Message?): NotificationExtender {
        // Kept for extend, so setMessage must come before extend for the ID to reach the extras.
        this.message = message

        // register the message unless the registry already holds one with the same ID
        if (message != null) {
            // A message already registered under the same ID is kept and the new one is not
            // stored.
            if (!MessageRegistry.messages.containsKey(message.messageID)) {
                MessageRegistry.register(message)
            }
        }

        return this
    }

    companion object {
        /**
         * Helper method to extract the ApplicationInfo
         * Useful for extracting a default icon in the event that a small icon hasn't been provided
         *
         * @param pm          PackageManager instance
         * @param packageName The name of the package to use for the ApplicationInfo lookup
         * @return The ApplicationInfo instance that can be used to extract the small icon
         */
        protected fun getAppInfo(pm: PackageManager, packageName: String): ApplicationInfo? {
            // Retrieve the ApplicationInfo for the given package
            try {
                // When the check passes, uses the ApplicationInfoFlags overload added in API 33;
                // otherwise uses the int-flags overload.
                if (ApiLevelCheck.isAtLeastTiramisu()) {
                    return pm.getApplicationInfo(
                        packageName,
                        PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                    )
                }
                return pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            } catch (e: PackageManager.NameNotFoundException) {
                // This should never throw as we are looking up ourself but return null if it does
                if (SdkCore.Companion.instance == null) {
                    SdkCore.Companion.instance = SdkCore()
                }
                // Logs and returns null, so extend falls back to the system warning icon.
                SdkCore.Companion.instance!!.logger.e(
                    "Marigold",
                    "Unable to get application icon for notification: " + e.localizedMessage
                )
                return null
            }
        }
    }
}
