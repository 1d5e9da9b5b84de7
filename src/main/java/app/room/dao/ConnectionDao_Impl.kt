/*
 * Stores ConnectionEntity rows in the Connection table. Insert and update go through adapters that
 * bind the entity's fields into prepared SQL, and createViewer reads one row back by connId and
 * userUid. Every call runs through Room's performBlocking on __db: writes pass read-only false and
 * in-transaction true, and the read passes the reverse. The entity's peerId field is stored in
 * column connId and its ttl field in disTTL.
 */
package app.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.jalberio.im.component.db.entity.ConnectionEntity
import kotlin.reflect.KClass

class ConnectionDao_Impl(
  private val __db: RoomDatabase
) : ConnectionDao() {
  /**
   * pk 0 is bound as NULL, so SQLite hands out a new key (pk is INTEGER PRIMARY KEY
   * AUTOINCREMENT).
   */
  private val __insertAdapterOfConnectionEntity: EntityInsertAdapter<ConnectionEntity> = object :
      EntityInsertAdapter<ConnectionEntity>() {
    // OR REPLACE deletes any row that clashes on a unique key (the pk at least) and inserts the
    // new one, so inserting an entity with an existing nonzero pk overwrites that row.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `Connection` (`connId`,`userUid`,`connName`,`disTTL`,`pk`) VALUES (?,?,?,?,nullif(?, 0))"

    protected override fun bind(statement: SQLiteStatement, entity: ConnectionEntity) {
      // Bind positions follow the column list: 1 connId from peerId, 2 userUid, 3 connName, 4
      // disTTL from ttl, 5 pk.
      statement.bindLong(1, entity.peerId.toLong())
      statement.bindText(2, entity.userUid)
      statement.bindText(3, entity.connName)
      statement.bindLong(4, entity.ttl.toLong())
      statement.bindLong(5, entity.pk.toLong())
    }
  }

  private val __updateAdapterOfConnectionEntity: EntityDeleteOrUpdateAdapter<ConnectionEntity> =
      object : EntityDeleteOrUpdateAdapter<ConnectionEntity>() {
    // Rewrites the row whose pk equals the entity's pk. If no row matches, nothing changes; a
    // constraint clash aborts the statement.
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `Connection` SET `connId` = ?,`userUid` = ?,`connName` = ?,`disTTL` = ?,`pk` = ? WHERE `pk` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ConnectionEntity) {
      statement.bindLong(1, entity.peerId.toLong())
      statement.bindText(2, entity.userUid)
      statement.bindText(3, entity.connName)
      statement.bindLong(4, entity.ttl.toLong())
      statement.bindLong(5, entity.pk.toLong())
      // The pk is bound twice, as the new value (5) and in the WHERE clause (6), so an update
      // never moves a row to another key.
      statement.bindLong(6, entity.pk.toLong())
    }
  }

  override fun insertEntity(group: ConnectionEntity): Unit = performBlocking(__db, false, true) {
      _connection ->
    __insertAdapterOfConnectionEntity.insert(_connection, group)
  }

  override fun updateEntity(group: ConnectionEntity): Unit = performBlocking(__db, false, true) {
      _connection ->
    __updateAdapterOfConnectionEntity.handle(_connection, group)
  }

  /**
   * Returns the first row that matches both connId and userUid, or null if none does. Any further
   * matches are never read.
   */
  override fun createViewer(connId: Int, userUid: String): ConnectionEntity? {
    val _sql: String = "SELECT * FROM Connection WHERE connId = ? AND userUid = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, connId.toLong())
        _stmt.bindText(2, userUid)
        // getColumnIndexOrThrow throws if the result lacks the column, so a table missing one of
        // these columns fails here instead of reading the wrong field.
        val _columnIndexOfConnId: Int = getColumnIndexOrThrow(_stmt, "connId")
        val _columnIndexOfUserUid: Int = getColumnIndexOrThrow(_stmt, "userUid")
        val _columnIndexOfConnName: Int = getColumnIndexOrThrow(_stmt, "connName")
        val _columnIndexOfDisTTL: Int = getColumnIndexOrThrow(_stmt, "disTTL")
        val _columnIndexOfPk: Int = getColumnIndexOrThrow(_stmt, "pk")
        val _result: ConnectionEntity?
        if (_stmt.step()) {
          // Arguments are positional in the order connId, userUid, connName, disTTL, pk. Each Long
          // is narrowed with toInt, so a stored value beyond the Int range wraps.
          _result = ConnectionEntity(_stmt.getLong(_columnIndexOfConnId).toInt(),
              _stmt.getText(_columnIndexOfUserUid), _stmt.getText(_columnIndexOfConnName),
              _stmt.getLong(_columnIndexOfDisTTL).toInt(), _stmt.getLong(_columnIndexOfPk).toInt())
        } else {
          _result = null
        }
        _result
      } finally {
        // The statement is closed even when binding or reading throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Every column is an Int or a String, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
