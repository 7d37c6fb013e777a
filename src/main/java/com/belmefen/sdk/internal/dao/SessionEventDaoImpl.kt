/*
 * Stores, lists and clears rows of session_events for the SessionEventDao contract, and maps each
 * row to a SessionEvent through Room's connection helpers. Inserts hand the list to an insert
 * adapter built with this DAO, inside one write transaction. getAll and deleteAll prepare SQL on
 * the connection that performSuspending supplies, and close the statement in a finally block. The
 * code column holds the event type's name as text and is decoded by parseEventType, so every
 * stored code must be a name it knows or the read fails.
 */
package com.belmefen.sdk.internal.dao

import androidx.room.util.convertByteToUUID
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.belmefen.sdk.internal.database.SdkDatabase_Impl

class SessionEventDaoImpl(
  private val database: SdkDatabase_Impl,
) : SessionEventDao {
  private val insertAdapter = SessionEventInsertAdapter(this)

  /**
   * Runs on a writable connection in a transaction, so the whole list is written together.
   */
  public override suspend fun insert(eventList: List<com.belmefen.sdk.internal.events.SessionEvent>): Unit = performSuspending(database, false, true) { _connection ->
      insertAdapter.insert(_connection, eventList)
  }

  public override suspend fun getAll(): List<com.belmefen.sdk.internal.events.SessionEvent> {
    val _sql: String = "SELECT * FROM session_events ORDER BY date ASC"
    // Runs on a read-only connection without a transaction, since this is a single SELECT.
    return performSuspending(database, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // All column indexes are resolved once before stepping, so a missing column throws here
        // and not partway through the loop.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfSessionHash: Int = getColumnIndexOrThrow(_stmt, "session_hash")
        val _columnIndexOfNotificationId: Int = getColumnIndexOrThrow(_stmt, "notification_id")
        val _columnIndexOfNotificationAction: Int = getColumnIndexOrThrow(_stmt, "notification_action")
        val _columnIndexOfNotificationCategory: Int = getColumnIndexOrThrow(_stmt, "notification_category")
        val _columnIndexOfNotificationButton: Int = getColumnIndexOrThrow(_stmt, "notification_button")
        val _columnIndexOfNotificationLink: Int = getColumnIndexOrThrow(_stmt, "notification_link")
        val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "message_id")
        // The value column is tracked by the index named _columnIndexOfValue and feeds the
        // last constructor argument.
        val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
        val _result: MutableList<com.belmefen.sdk.internal.events.SessionEvent> = mutableListOf()
        while (_stmt.step()) {
          val _item: com.belmefen.sdk.internal.events.SessionEvent
          val _tmpUuid: java.util.UUID
          _tmpUuid = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpDate: Long
          // Here the date is kept as the raw Long, with no conversion to a Date as
          // RegistrationEvent does.
          _tmpDate = _stmt.getLong(_columnIndexOfDate)
          val _tmpCode: com.belmefen.sdk.internal.events.SessionEventType
          val _tmp: String
          // code is read without a NULL check, unlike the optional columns that follow.
          _tmp = _stmt.getText(_columnIndexOfCode)
          _tmpCode = parseEventType(_tmp)
          val _tmpSessionHash: String?
          if (_stmt.isNull(_columnIndexOfSessionHash)) {
            _tmpSessionHash = null
          } else {
            _tmpSessionHash = _stmt.getText(_columnIndexOfSessionHash)
          }
          val _tmpNotificationId: String?
          if (_stmt.isNull(_columnIndexOfNotificationId)) {
            _tmpNotificationId = null
          } else {
            _tmpNotificationId = _stmt.getText(_columnIndexOfNotificationId)
          }
          val _tmpNotificationAction: String?
          if (_stmt.isNull(_columnIndexOfNotificationAction)) {
            _tmpNotificationAction = null
          } else {
            _tmpNotificationAction = _stmt.getText(_columnIndexOfNotificationAction)
          }
          val _tmpNotificationCategory: String?
          if (_stmt.isNull(_columnIndexOfNotificationCategory)) {
            _tmpNotificationCategory = null
          } else {
            _tmpNotificationCategory = _stmt.getText(_columnIndexOfNotificationCategory)
          }
          val _tmpNotificationButton: String?
          if (_stmt.isNull(_columnIndexOfNotificationButton)) {
            _tmpNotificationButton = null
          } else {
            _tmpNotificationButton = _stmt.getText(_columnIndexOfNotificationButton)
          }
          val _tmpNotificationLink: String?
          if (_stmt.isNull(_columnIndexOfNotificationLink)) {
            _tmpNotificationLink = null
          } else {
            _tmpNotificationLink = _stmt.getText(_columnIndexOfNotificationLink)
          }
          val _tmpMessageId: String?
          if (_stmt.isNull(_columnIndexOfMessageId)) {
            _tmpMessageId = null
          } else {
            _tmpMessageId = _stmt.getText(_columnIndexOfMessageId)
          }
          val _tmpValue: Long?
          if (_stmt.isNull(_columnIndexOfValue)) {
            _tmpValue = null
          } else {
            _tmpValue = _stmt.getLong(_columnIndexOfValue)
          }
          // Arguments are passed by position, so their order must match the SessionEvent
          // constructor.
          _item = com.belmefen.sdk.internal.events.SessionEvent(_tmpUuid,_tmpDate,_tmpCode,_tmpSessionHash,_tmpNotificationId,_tmpNotificationAction,_tmpNotificationCategory,_tmpNotificationButton,_tmpNotificationLink,_tmpMessageId,_tmpValue)
          _result.add(_item)
        }
        // Events come back in ascending date order, and an empty table gives an empty list.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM session_events"
    return performSuspending(database, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A single step runs the DELETE, and its result is not needed because no rows come back.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Maps stored text to SessionEventType by an exact, case-sensitive match. For example,
   * "APP_OPEN" gives APP_OPEN, while "app_open" or an unknown name throws
   * IllegalArgumentException, and that aborts the whole getAll call.
   */
  private fun parseEventType(_value: String): com.belmefen.sdk.internal.events.SessionEventType {
    when(_value) {
         "APP_OPEN"-> return com.belmefen.sdk.internal.events.SessionEventType.APP_OPEN
         "SESSION_END"-> return com.belmefen.sdk.internal.events.SessionEventType.SESSION_END
         "MESSAGE_STREAM_VIEW"-> return com.belmefen.sdk.internal.events.SessionEventType.MESSAGE_STREAM_VIEW
         "MESSAGE_DETAIL_VIEW"-> return com.belmefen.sdk.internal.events.SessionEventType.MESSAGE_DETAIL_VIEW
         "MESSAGE_IN_APP_NOTIFICATION_VIEW"->
            return com.belmefen.sdk.internal.events.SessionEventType.MESSAGE_IN_APP_NOTIFICATION_VIEW

        "MESSAGE_IN_APP_TAP"-> return com.belmefen.sdk.internal.events.SessionEventType.MESSAGE_IN_APP_TAP
        else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
    }
  }
}
