/*
 * Implements the user data access over a RoomDatabase. Whole-entity inserts, updates and deletes
 * go to three statement adapters, while lookups prepare SQL by hand and map rows to UserEntity
 * through private String extensions in the companion object, each taking the SQL text as its
 * receiver. The interface methods get their SQLiteConnection from performBlocking or createFlow
 * and pass it down to these helpers. observeState pairs a user with its connections in three
 * steps: queryUserWithConnList gathers the uids of the matching rows into a map of empty lists,
 * fillConnections fills those lists from the Connection table, and only then is the user row read
 * and joined with its list.
 */
package app.room.dao

import androidx.collection.ArrayMap
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.recursiveFetchArrayMap
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.jalberio.im.component.db.entity.ConnectionEntity
import com.jalberio.im.component.db.entity.UserWithConnList
import com.jalberio.im.component.db.entity.UserEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

class UserDaoImpl(
  private val __db: RoomDatabase
) : UserDao {
  /**
   * The three adapters are built once with the DAO and reused by insertUser, delete and
   * updateUser; each holds only its SQL text and its binding logic.
   */
  private val __insertAdapter = UserInsertAdapter()

  private val __deleteAdapter = UserDeleteAdapter()

  private val __updateAdapter = UserUpdateAdapter()

  /**
   * The flags ask performBlocking for a writable connection inside a transaction; the adapter's
   * INSERT OR REPLACE replaces a row that conflicts on a unique constraint instead of failing.
   */
  override fun insertUser(user: UserEntity): Unit = performBlocking(__db, false,
      true) { _connection ->
    __insertAdapter.insert(_connection, user)
  }

  /**
   * The row is matched by the entity's uid; if no row has that uid, the UPDATE changes nothing and
   * no error is raised here.
   */
  override fun updateUser(user: UserEntity): Unit = performBlocking(__db, false, true) {
      _connection ->
    __updateAdapter.handle(_connection, user)
  }

  override fun delete(element: UserEntity?) {
    // A null entity is ignored without opening a connection or a transaction.
    if (element == null) return
    performBlocking(__db, false, true) { _connection ->
      __deleteAdapter.handle(_connection, element)
    }
  }

  /**
   * Null when no row has the uid.
   */
  override fun findUserByUID(uid: String): UserEntity? {
    val _sql: String = "SELECT * FROM UserEntity WHERE uid = ?"
    // This read-only transaction runs the same SQL twice. hasRow checks for a first row, and only
    // then does queryUser map it, because queryUser raises an error on an empty result instead of
    // returning null.
    return performBlocking(__db, true, true) { _connection ->
      if (_sql.hasRow(uid, _connection)) _sql.queryUser(uid, _connection) else null
    }
  }

  override fun deleteUserByUID(uid: String) {
    val _sql: String = "DELETE FROM UserEntity WHERE uid = ?"
    // Runs as a write transaction; a uid with no row deletes nothing and raises no error.
    performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, uid)
        // A DELETE yields no rows, so one step runs it to completion.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  override fun observeState(uid: String): Flow<UserWithConnList> {
    val _sql: String = "SELECT * FROM UserEntity WHERE uid=?"
    // The flow re-runs the lambda whenever the Connection or UserEntity table is invalidated, so
    // edits to either table produce a fresh UserWithConnList. When no row has the uid,
    // queryUserWithConnList raises an error inside the flow instead of emitting.
    return createFlow(__db, true, arrayOf("Connection","UserEntity")) { _connection ->
      _sql.queryUserWithConnList(uid, this@UserDaoImpl, _connection)
    }
  }

  override fun createStream(uid: String): UserEntity {
    val _sql: String = "SELECT * FROM UserEntity WHERE uid = ?"
    // Runs read-only and outside a transaction. Unlike findUserByUID there is no existence check,
    // so an unknown uid makes queryUser throw IllegalStateException.
    return performBlocking(__db, true, false) { _connection ->
      _sql.queryUser(uid, _connection)
    }
  }

  /**
   * Fills each list in connectionsByUid in place with the Connection rows whose userUid equals
   * that list's key; keys with no rows keep their list unchanged. Rows are appended, so a list
   * that already holds entries keeps them and gains the new rows after them.
   */
  fun fillConnections(_connection: SQLiteConnection, connectionsByUid: ArrayMap<String,
      MutableList<ConnectionEntity>>) {
    val __connectionsByUid_keySet = connectionsByUid.keys
    // With no keys there is nothing to bind, so the query is skipped entirely.
    if (__connectionsByUid_keySet.isEmpty()) {
      return
    }
    // More than 999 keys would need more than 999 bound parameters, which is SQLite's
    // long-standing default limit. recursiveFetchArrayMap therefore splits the map and calls this
    // method on each smaller piece.
    if (connectionsByUid.size > 999) {
      recursiveFetchArrayMap(connectionsByUid, true) {
        fillConnections(_connection, it)
      }
      return
    }
    val _stmtSB: StringBuilder = StringBuilder()
    _stmtSB.append("SELECT `connId`,`userUid`,`connName`,`disTTL`,`pk` FROM `Connection` WHERE `userUid` IN (")
    val _inputSize: Int = __connectionsByUid_keySet.size
    // One placeholder per key; three keys give IN (?,?,?).
    appendPlaceholders(_stmtSB, _inputSize)
    _stmtSB.append(")")
    val _stmt: SQLiteStatement = _connection.prepare(_stmtSB.toString())
    var _argIndex: Int = 1
    // Keys are bound at positions 1 to n in key-set iteration order, matching the placeholders one
    // for one.
    for (_item: String in __connectionsByUid_keySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      // Columns are read by position in the SELECT list above: connId 0, userUid 1, connName 2,
      // disTTL 3, pk 4. Reordering that list requires changing these indexes.
      val _itemLinkedListIndex: Int = 1
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "userUid")
      // Without a userUid column no row can be matched to a key, so the lists are left as they
      // are.
      if (_itemKeyIndex == -1) {
        return
      }
      while (_stmt.step()) {
        val _tmpKey: String
        _tmpKey = _stmt.getText(_itemKeyIndex)
        // Every returned userUid came from the IN list, so the lookup normally hits; a miss just
        // skips the row.
        val _item_1: MutableList<ConnectionEntity>? = connectionsByUid[_tmpKey]
        if (_item_1 != null) {
          val _item_2: ConnectionEntity
          val _tmpConnId: Int
          // Integer columns are narrowed with toInt, which keeps only the low 32 bits; a stored
          // 4294967297 becomes 1.
          _tmpConnId = _stmt.getLong(0).toInt()
          val _tmpUserUid: String
          _tmpUserUid = _stmt.getText(_itemLinkedListIndex)
          val _tmpConnName: String
          _tmpConnName = _stmt.getText(2)
          val _tmpDisTTL: Int
          _tmpDisTTL = _stmt.getLong(3).toInt()
          val _tmpPk: Int
          _tmpPk = _stmt.getLong(4).toInt()
          _item_2 = ConnectionEntity(_tmpConnId,_tmpUserUid,_tmpConnName,_tmpDisTTL,_tmpPk)
          _item_1.add(_item_2)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  companion object {
    /**
     * No type converters are needed, because every column maps directly to String, Long, Int or
     * Boolean.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /**
     * Reports whether the query yields at least one row for uid; the row itself is not read.
     */
    private fun String.hasRow(uid: String, _connection: SQLiteConnection): Boolean {
      val _stmt: SQLiteStatement = _connection.prepare(this)
      try {
        _stmt.bindText(1, uid)
        return _stmt.step()
      } finally {
        _stmt.close()
      }
    }

    /**
     * Returns the first matching user together with its connections, or throws
     * IllegalStateException when no row matches.
     */
    private fun String.queryUserWithConnList(uid: String, dao: UserDaoImpl, _connection:
        SQLiteConnection): UserWithConnList {
      val _stmt: SQLiteStatement = _connection.prepare(this)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uid)
        _argIndex = 1
        // getColumnIndexOrThrow fails fast if the result lacks any expected column, before any row
        // is read.
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfNotificationAllow: Int = getColumnIndexOrThrow(_stmt, "notification_allow")
        val _columnIndexOfMessagePreview: Int = getColumnIndexOrThrow(_stmt, "message_preview")
        val _columnIndexOfNotificationSounds: Int = getColumnIndexOrThrow(_stmt, "notification_sounds")
        val _columnIndexOfTtlQrCode: Int = getColumnIndexOrThrow(_stmt, "ttl_qr_code")
        val _columnIndexOfWelcomeInserted: Int = getColumnIndexOrThrow(_stmt, "welcome_inserted")
        val _columnIndexOfMltConcurrent: Int = getColumnIndexOrThrow(_stmt, "mlt_concurrent")
        val _columnIndexOfLastFeedNotiTime: Int = getColumnIndexOrThrow(_stmt, "last_feed_noti_time")
        val _columnIndexOfVoipEnabled: Int = getColumnIndexOrThrow(_stmt, "voip_enabled")
        // Keyed by user uid; the values are the lists that fillConnections appends to and that end
        // up in the result.
        val _collectionconnectionsByUid: ArrayMap<String, MutableList<ConnectionEntity>> = ArrayMap()
        // The first pass only collects distinct uids, so duplicate rows for one uid share a single
        // list.
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfUid)
          if (_tmpKey !in _collectionconnectionsByUid) {
            _collectionconnectionsByUid.put(_tmpKey, mutableListOf())
          }
        }
        // reset rewinds the statement to before its first row while keeping the bound uid, so the
        // second pass below re-reads the same rows.
        _stmt.reset()
        // This must run after the map is complete and before rows are mapped, since the result
        // takes its list straight from the map.
        dao.fillConnections(_connection, _collectionconnectionsByUid)
        val _result: UserWithConnList
        // The second pass reads only the first row; any further rows are ignored.
        if (_stmt.step()) {
          val _tmpUser: UserEntity
          val _tmpUid: String
          _tmpUid = _stmt.getText(_columnIndexOfUid)
          val _tmpNotificationAllow: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfNotificationAllow).toInt()
          // Booleans are stored as integers: 0 reads as false, and any other value, such as 1 or
          // 2, reads as true.
          _tmpNotificationAllow = _tmp != 0
          val _tmpMessagePreview: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfMessagePreview).toInt()
          _tmpMessagePreview = _tmp_1 != 0
          val _tmpNotificationSounds: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfNotificationSounds).toInt()
          _tmpNotificationSounds = _tmp_2 != 0
          val _tmpTtlQrCode: Int
          _tmpTtlQrCode = _stmt.getLong(_columnIndexOfTtlQrCode).toInt()
          val _tmpWelcomeInserted: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfWelcomeInserted).toInt()
          _tmpWelcomeInserted = _tmp_3 != 0
          val _tmpMltConcurrent: Int
          _tmpMltConcurrent = _stmt.getLong(_columnIndexOfMltConcurrent).toInt()
          val _tmpLastFeedNotiTime: Long
          // This is the only column kept as a full Long rather than narrowed to Int.
          _tmpLastFeedNotiTime = _stmt.getLong(_columnIndexOfLastFeedNotiTime)
          val _tmpVoipEnabled: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfVoipEnabled).toInt()
          _tmpVoipEnabled = _tmp_4 != 0
          _tmpUser =
              UserEntity(_tmpUid,_tmpNotificationAllow,_tmpMessagePreview,_tmpNotificationSounds,_tmpTtlQrCode,_tmpWelcomeInserted,_tmpMltConcurrent,_tmpLastFeedNotiTime,_tmpVoipEnabled)
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfUid)
          // getValue cannot miss here, because this uid was added to the map in the first pass
          // over the same rows.
          val _tmpConnectionsList: MutableList<ConnectionEntity> =
              _collectionconnectionsByUid.getValue(_tmpKey_1)
          _result = UserWithConnList(_tmpUser,_tmpConnectionsList)
        } else {
          error("The query result was empty, but expected a single row to return a NON-NULL object of type 'com.jalberio.im.component.db.entity.UserWithConnList'.")
        }
        return _result
      } finally {
        _stmt.close()
      }
    }

    /**
     * Uses the same column mapping as queryUserWithConnList without the connection lookup. It
     * reads only the first row and throws IllegalStateException when there is none.
     */
    private fun String.queryUser(uid: String, _connection: SQLiteConnection): UserEntity {
      val _stmt: SQLiteStatement = _connection.prepare(this)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uid)
        _argIndex = 1
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfNotificationAllow: Int = getColumnIndexOrThrow(_stmt, "notification_allow")
        val _columnIndexOfMessagePreview: Int = getColumnIndexOrThrow(_stmt, "message_preview")
        val _columnIndexOfNotificationSounds: Int = getColumnIndexOrThrow(_stmt, "notification_sounds")
        val _columnIndexOfTtlQrCode: Int = getColumnIndexOrThrow(_stmt, "ttl_qr_code")
        val _columnIndexOfWelcomeInserted: Int = getColumnIndexOrThrow(_stmt, "welcome_inserted")
        val _columnIndexOfMltConcurrent: Int = getColumnIndexOrThrow(_stmt, "mlt_concurrent")
        val _columnIndexOfLastFeedNotiTime: Int = getColumnIndexOrThrow(_stmt, "last_feed_noti_time")
        val _columnIndexOfVoipEnabled: Int = getColumnIndexOrThrow(_stmt, "voip_enabled")
        val _result: UserEntity
        if (_stmt.step()) {
          val _tmpUid: String
          _tmpUid = _stmt.getText(_columnIndexOfUid)
          val _tmpNotificationAllow: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfNotificationAllow).toInt()
          _tmpNotificationAllow = _tmp != 0
          val _tmpMessagePreview: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfMessagePreview).toInt()
          _tmpMessagePreview = _tmp_1 != 0
          val _tmpNotificationSounds: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfNotificationSounds).toInt()
          _tmpNotificationSounds = _tmp_2 != 0
          val _tmpTtlQrCode: Int
          _tmpTtlQrCode = _stmt.getLong(_columnIndexOfTtlQrCode).toInt()
          val _tmpWelcomeInserted: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfWelcomeInserted).toInt()
          _tmpWelcomeInserted = _tmp_3 != 0
          val _tmpMltConcurrent: Int
          _tmpMltConcurrent = _stmt.getLong(_columnIndexOfMltConcurrent).toInt()
          val _tmpLastFeedNotiTime: Long
          _tmpLastFeedNotiTime = _stmt.getLong(_columnIndexOfLastFeedNotiTime)
          val _tmpVoipEnabled: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfVoipEnabled).toInt()
          _tmpVoipEnabled = _tmp_4 != 0
          _result =
              UserEntity(_tmpUid,_tmpNotificationAllow,_tmpMessagePreview,_tmpNotificationSounds,_tmpTtlQrCode,_tmpWelcomeInserted,_tmpMltConcurrent,_tmpLastFeedNotiTime,_tmpVoipEnabled)
        } else {
          error("The query result was empty, but expected a single row to return a NON-NULL object of type 'com.jalberio.im.component.db.entity.UserEntity'.")
        }
        return _result
      } finally {
        _stmt.close()
      }
    }
  }
}
