/*
 * Uploads locally stored analytics in two requests: first session events together with
 * attribute-table custom events, then registration events. Each batch is read from its DAO, turned
 * into JSON and posted through the SDK api client. If posting throws, the rows that were read are
 * inserted back and the error is rethrown. Because the session batch runs first, a failure there
 * stops execute before registration events are read or sent.
 */
package com.belmefen.sdk.internal.messages

import com.belmefen.sdk.internal.core.EventQueue
import com.belmefen.sdk.internal.core.SdkCore
import com.belmefen.sdk.internal.events.CustomEvent
import com.belmefen.sdk.internal.events.RegistrationEvent
import com.belmefen.sdk.internal.events.SessionEvent
import org.json.JSONArray
import org.json.JSONObject

internal class SessionUploader(
    private val storageManager: EventQueue
) : Uploader() {

    override suspend fun execute() {
        val dao = sdkCore().databaseHolder.database.value.sessionEventDao
        val sessions = dao.list()

        val attributeDao = sdkCore().databaseHolder.database.value.attributeDao
        val events = attributeDao.list()

        // Sessions and attribute rows share one request, so a single failure re-inserts both
        // lists.
        uploadEventBatches(sessions, events)

        val registrationEventDao = sdkCore().databaseHolder.database.value.registrationEventDao
        val registrationEvents = registrationEventDao.list()
        uploadRegistrationEvents(registrationEvents)

    }

    private suspend fun uploadEventBatches(items: List<SessionEvent>, customEvents: List<CustomEvent>) {
        // The request is skipped only when both lists are empty; for example, 0 sessions and 2
        // custom events still post a session object that holds only custom_events.
        if (items.isEmpty() && customEvents.isEmpty()) {
            return
        }

        val result = runCatching {
            val payload = buildSessionJson(items, customEvents)
            Sdk.getInstance().apiClient.postSessions(endpoint(), payload)
        }
        // A null error means the post succeeded, so nothing is restored.
        val error = result.exceptionOrNull() ?: return
        // Putting items back on disk if they are not transferred to the backend
        sdkCore().databaseHolder.database.value.sessionEventDao.insert(items)
        sdkCore().databaseHolder.database.value.attributeDao.insert(customEvents)
        // The error is rethrown after re-inserting, so the caller still sees the failure and the
        // data stays for a later run.
        throw error
    }

    private suspend fun uploadRegistrationEvents(items: List<RegistrationEvent>) {
        if (items.isEmpty()) {
            return
        }

        val result = runCatching {
            val root = JSONObject()
            val events = JSONArray()
            for (event in items) {
                events.put(event.toJson())
            }
            root.put("events", events)
            Sdk.getInstance().apiClient.postRegistrations(endpoint(), root)
        }
        val error = result.exceptionOrNull() ?: return
        // Putting custom events back on disk if they are not transferred to the backend
        sdkCore().databaseHolder.database.value.registrationEventDao.insert(items)
        throw error
    }

    /**
     * Produces {"session": {"events": [...], "custom_events": [...]}} and leaves out either key
     * when its list is empty; a JSONException is thrown on to the caller, which puts the rows
     * back.
     */
    private fun buildSessionJson(sessions: List<SessionEvent>, customEvents: List<CustomEvent>): JSONObject {
        val root = JSONObject()
        val session = JSONObject()
        if (sessions.isNotEmpty()) {
            val events = JSONArray()
            for (event in sessions) {
                events.put(event.toJson())
            }
            session.put("events", events)
        }
        if (customEvents.isNotEmpty()) {
            val events = JSONArray()
            for (customEvent in customEvents) {
                events.put(customEvent.toJson())
            }
            session.put("custom_events", events)
        }
        root.put("session", session)
        return root
    }

    // Lazily creates the shared SDK core on first use
    private fun sdkCore(): SdkCore {
        if (SdkCore.instance == null) {
            SdkCore.instance = SdkCore()
        }
        return SdkCore.instance!!
    }
}
