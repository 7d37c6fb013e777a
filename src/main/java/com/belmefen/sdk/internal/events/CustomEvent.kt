/*
 * Holds one custom event with its id, time, name, optional source and optional vars, and turns it
 * into a JSONObject.
 */
package com.belmefen.sdk.internal.events

import com.belmefen.sdk.enums.EventSource
import com.belmefen.sdk.internal.location.JsonUtils

import java.util.Date
import java.util.UUID

import org.json.JSONObject

internal data class CustomEvent (
    val id: UUID,
    val date: Long,
    val name: String,
    val source: EventSource?,
    val vars: String? = null
) {

    /**
     * Fills id with a random UUID and date with the current time in whole seconds, so 5999 ms
     * becomes 5.
     */
    constructor(
        name: String,
        source: EventSource?,
        vars: String? = null
    ) : this(
            id = UUID.randomUUID(),
            date = (Date(System.currentTimeMillis()).time / 1000),
            name = name,
            source = source,
            vars = vars
    )

    /**
     * id is left out of the JSON. source is added only when it and its name are non-null, and vars
     * is added only when JsonUtils turns the string into an object.
     */
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("date", date)
            put("name", name)
            source?.getSourceName()?.let { put("source", it) }
            vars?.let { JsonUtils.toJsonObject(it)?.let { json -> put("vars", json) } }
        }
    }
}
