/*
 * Reads, writes and clears the registration_events table through Room's connection helpers, and
 * maps each row to a RegistrationEvent. Inserts go through an insert adapter that is given this
 * DAO. getAll and deleteAll prepare raw SQL on the connection that performSuspending hands in, and
 * always close the statement afterwards. Writes run in a transaction on a writable connection,
 * while the read runs read-only without one.
 */
package com.belmefen.sdk.internal.dao

import androidx.room.util.convertByteToUUID
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.belmefen.sdk.internal.converters.EventConverters
import com.belmefen.sdk.internal.database.SdkDatabase_Impl

class RegistrationEventDaoImpl(
  private val database: SdkDatabase_Impl,
) {
  internal val converters: EventConverters = EventConverters()

  private val insertAdapter = RegistrationEventInsertAdapter(this)

  /**
   * The whole list goes to the adapter in a single write transaction, so the batch is written
   * together.
   */
  public suspend fun insert(objects: List<com.belmefen.sdk.internal.events.RegistrationEvent>): Unit = performSuspending(database, false, true) { _connection ->
      insertAdapter.insert(_connection, objects)
  }

  public suspend fun getAll(): List<com.belmefen.sdk.internal.events.RegistrationEvent> {
    val _sql: String = "SELECT * FROM registration_events ORDER BY date ASC"
    return performSuspending(database, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indexes are looked up once before the loop, and getColumnIndexOrThrow fails at
        // once if the result lacks one of these columns.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "user_id")
        val _result: MutableList<com.belmefen.sdk.internal.events.RegistrationEvent> = mutableListOf()
        while (_stmt.step()) {
          val _item: com.belmefen.sdk.internal.events.RegistrationEvent
          val _tmpUuid: java.util.UUID
          // The id column holds a blob that is turned back into a UUID.
          _tmpUuid = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpDate: java.util.Date
          val _tmp: Long
          _tmp = _stmt.getLong(_columnIndexOfDate)
          // The stored Long is taken as epoch milliseconds, because that is how
          // java.util.Date(Long) reads its argument.
          _tmpDate = java.util.Date(_tmp)
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          _item = com.belmefen.sdk.internal.events.RegistrationEvent(_tmpUuid,_tmpDate,_tmpUserId)
          _result.add(_item)
        }
        // Rows come back oldest first because of ORDER BY date ASC, and an empty table gives an
        // empty list.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public suspend fun deleteAll() {
    val _sql: String = "DELETE FROM registration_events"
    return performSuspending(database, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }
}
