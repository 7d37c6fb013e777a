/*
 * Wraps a Bundle of push-message strings and gives typed, nullable access to its entries. Two
 * entries hold JSON text that is parsed once at construction into payloadJson and actionsJson.
 * Message ID, image and video URLs and action links are then read from that JSON through
 * getStringFromJson, which returns null when a key is missing or unreadable. The secondary
 * constructor first flattens a Firebase RemoteMessage into a Bundle and adds its collapse key.
 * Android notification IDs are derived by hashing strings from the bundle, and remoteInputBundle
 * is the only mutable state.
 */
package com.belmefen.sdk

import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.belmefen.sdk.internal.core.SdkCore
import com.belmefen.sdk.model.ActionTapped
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

/**
 * Wrapper to encapsulate parsing needed for the notification.
 */
class NotificationBundle(val bundle: Bundle) {
    /**
     * Fixed at construction, so later changes to the bundle's JSON strings are not seen by the
     * payload and action getters.
     */
    private val payloadJson: JSONObject?
    private val actionsJson: JSONObject?
    internal var remoteInputBundle: Bundle? = null

    /**
     * buildBundle runs before init, so the parsed JSON fields see the copied message data.
     */
    constructor(remoteMessage: RemoteMessage) : this(buildBundle(remoteMessage))

    /**
     * Runs after the primary constructor stores bundle, which parseJsonFromKey reads.
     */
    init {
        payloadJson = parseJsonFromKey(BUNDLE_KEY_PAYLOAD)
        actionsJson = parseJsonFromKey(BUNDLE_KEY_ACTIONS)
    }

    private fun parseJsonFromKey(key: String): JSONObject? {
        // A missing, empty or malformed value yields null.
        try {
            val raw = bundle.getString(key)
            if (raw != null && raw.isNotEmpty()) {
                return JSONObject(raw)
            }
        } catch (ignored: JSONException) {
            // Ignore
        }
        return null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        var that: NotificationBundle = other as NotificationBundle

        // Compares bundle first, then remoteInputBundle; the parsed JSON fields derive from bundle
        // and are not compared separately.
        return if (bundle != that.bundle) false else remoteInputBundle == that.remoteInputBundle
    }

    override fun hashCode(): Int {
        var result = bundle.hashCode()
        // Combines the same two fields that equals checks, using 0 for a null remoteInputBundle,
        // so equal objects hash alike.
        result = 31 * result + if (remoteInputBundle != null) remoteInputBundle.hashCode() else 0
        return result
    }

    fun getRemoteInputBundle(): Bundle? {
        return remoteInputBundle
    }

    fun setRemoteInputBundle(remoteInputBundle: Bundle?) {
        this.remoteInputBundle = remoteInputBundle
    }

    fun getSound(defaultValue: String?): String? {
        return bundle.getString(BUNDLE_KEY_SOUND, defaultValue)
    }

    val deepLink: String?
        get() = bundle.getString(BUNDLE_KEY_DEEP_LINK)
    val channelId: String?
        get() = bundle.getString(BUNDLE_KEY_CHANNEL_ID)
    val title: String?
        get() = bundle.getString(BUNDLE_KEY_TITLE)
    val alert: String?
        get() = bundle.getString(BUNDLE_KEY_ALERT)
    val category: String?
        get() = bundle.getString(BUNDLE_KEY_CATEGORY)
    val notificationId: String?
        get() = bundle.getString(EXTRA_NOTIFICATION_ID)
    val badge: String?
        get() = bundle.getString(BUNDLE_KEY_BADGE)

    fun generateAndroidNotificationID(): Int {
        // getString returns the default when the key is absent or holds null, so such a bundle
        // gets a fresh random UUID and a different result on every call.
        val notificationId = bundle.getString(EXTRA_NOTIFICATION_ID, UUID.randomUUID().toString())
        // The collapse key wins over the notification ID, so two messages with collapse key
        // "promo" both hash to "promo".hashCode() and share one Android ID.
        val collapseId = bundle.getString(BUNDLE_KEY_COLLAPSE_KEY, notificationId)
        return collapseId.hashCode()
    }

    fun generateAndroidNotificationActionID(actionName: String): Int {
        val notificationId = bundle.getString(EXTRA_NOTIFICATION_ID, UUID.randomUUID().toString())
        // Joins the stored ID and the action name before hashing, so "42" with action "reply"
        // hashes "42reply" and each action of one notification gets its own ID.
        return (notificationId + actionName).hashCode()
    }

    /**
     * True whenever the key exists, even if its value is null or empty.
     */
    val isDeepLinkNotification: Boolean
        get() = bundle.containsKey(BUNDLE_KEY_DEEP_LINK)

    val messageIdFromPayload: String?
        get() {
            if (payloadJson == null) {
                // no payload, so no message ID present
                return null
            }

            return getStringFromJson(BUNDLE_KEY_PAYLOAD_MID, payloadJson)
        }

    val imageUrlFromPayload: String?
        get() {
            if (payloadJson == null) {
                // no payload, so no image URL present
                return null
            }

            return getStringFromJson(BUNDLE_KEY_PAYLOAD_IMAGE, payloadJson)
        }

    val videoUrlFromPayload: String?
        get() {
            if (payloadJson == null) {
                // no payload, so no video URL present
                return null
            }

            return getStringFromJson(BUNDLE_KEY_PAYLOAD_VIDEO, payloadJson)
        }

    /**
     * Get a deep link for the given [actionTapped] instance.
     *
     * @param actionTapped The instance of [ActionTapped] which the user has used to create the callback with
     * @return The link to use for the tapped action
     */
    fun getActionLink(actionTapped: ActionTapped): String? {
        if (actionsJson != null) {
            // Expects actions JSON shaped as category name to an object mapping action title to
            // link; a missing category or title gives null.
            val category = actionsJson.optJSONObject(actionTapped.category)

            if (category != null) {
                val link = getStringFromJson(actionTapped.title, category)
                // An empty link string counts as no link.
                if (link != null && !link.isEmpty()) {
                    return link
                }
            }
        }

        return null
    }

    // We want to take a deep copy here so we don't accidentally mess with the underlying
    // JSONObject, so make a copy here.
    val actions: JSONObject?
        get() {
            return if (actionsJson != null) JSONObject(actionsJson.toString()) else null
        }

    companion object {
        private const val TAG = "NotificationBundle"
        const val BUNDLE_KEY_DEEP_LINK = "_u"
        const val BUNDLE_KEY_CHANNEL_ID = "_channel_id"
        const val BUNDLE_KEY_TITLE = "title"
        const val BUNDLE_KEY_ALERT = "alert"
        const val BUNDLE_KEY_CATEGORY = "category"
        const val BUNDLE_KEY_PAYLOAD = "_st"
        const val BUNDLE_KEY_ACTIONS = "_st_actions"
        const val BUNDLE_KEY_PAYLOAD_MID = "mid"
        const val BUNDLE_KEY_PAYLOAD_IMAGE = "image_url"
        const val BUNDLE_KEY_PAYLOAD_VIDEO = "video_url"
        const val BUNDLE_KEY_BADGE = "badge"
        const val BUNDLE_KEY_COLLAPSE_KEY = "collapse_key"
        const val BUNDLE_KEY_SOUND = "sound"

        // Constants needed to generate the Android notification ID

        /**
         * Custom 'extra' key holding the notification ID.
         */
        const val EXTRA_NOTIFICATION_ID: String = "_nid"

        /**
         * Every data entry is copied as a string; the collapse key is written last, so it replaces
         * any data entry stored under the same key.
         */
        private fun buildBundle(message: RemoteMessage): Bundle {
            val bundle = Bundle()
            // Copy the message data into a new bundle.
            for ((k, v) in message.getData()) {
                bundle.putString(k, v)
            }

            bundle.putString(BUNDLE_KEY_COLLAPSE_KEY, message.getCollapseKey())
            return bundle
        }

        fun getStringFromJson(key: String, json: JSONObject): String? {
            try {
                // isNull is true for both a missing key and a JSON null, so either yields null
                // without throwing; non-string values are coerced, so 5 becomes "5".
                if (!json.isNull(key)) {
                    return json.getString(key)
                }
            } catch (exception: JSONException) {
                // Creates the shared SdkCore if none exists, so failures can be logged before the
                // SDK is otherwise set up.
                if (SdkCore.Companion.instance == null) {
                    SdkCore.Companion.instance = SdkCore()
                }
                SdkCore.Companion.instance!!.logger.e(
                    TAG,
                    "Unable to get " + key + " from json payload: " + json + ". Reason: " + exception.localizedMessage
                )
            }

            return null
        }
    }
}
