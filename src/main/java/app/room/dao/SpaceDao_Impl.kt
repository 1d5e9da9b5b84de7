/*
 * Keeps one SpaceEntity row per id. insertEntity writes or replaces the row inside a write
 * transaction, and getSource reads it back by id, or gives null. The Boolean dismissInserted is
 * stored as an integer and turned back into a Boolean on read.
 */
package app.room.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.jalberio.im.component.db.entity.SpaceEntity
import kotlin.reflect.KClass

class SpaceDao_Impl(
  private val __db: RoomDatabase
) : SpaceDao() {
  private val __insertAdapterOfSpaceEntity: EntityInsertAdapter<SpaceEntity> = object :
      EntityInsertAdapter<SpaceEntity>() {
    // Inserting an id that already exists replaces the whole row, so all four columns must carry
    // current values.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `SpaceEntity` (`id`,`announcement`,`short_invite_key`,`dismiss_inserted`) VALUES (?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: SpaceEntity) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.announcement)
      statement.bindText(3, entity.shortInviteKey)
      // SQLite has no Boolean type, so true is stored as 1 and false as 0.
      val _tmp: Int = if (entity.dismissInserted) 1 else 0
      statement.bindLong(4, _tmp.toLong())
    }
  }

  override fun insertEntity(group: SpaceEntity): Unit = performBlocking(__db, false, true) {
      _connection ->
    __insertAdapterOfSpaceEntity.insert(_connection, group)
  }

  /**
   * Reads at most one row, since id is the key the insert replaces on; gives null when no row has
   * this id.
   */
  override fun getSource(id: Int): SpaceEntity? {
    val _sql: String = "SELECT * FROM SpaceEntity WHERE id = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAnnouncement: Int = getColumnIndexOrThrow(_stmt, "announcement")
        val _columnIndexOfShortInviteKey: Int = getColumnIndexOrThrow(_stmt, "short_invite_key")
        val _columnIndexOfDismissInserted: Int = getColumnIndexOrThrow(_stmt, "dismiss_inserted")
        val _result: SpaceEntity?
        if (_stmt.step()) {
          val _tmpId: Int = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpAnnouncement: String = _stmt.getText(_columnIndexOfAnnouncement)
          val _tmpShortInviteKey: String = _stmt.getText(_columnIndexOfShortInviteKey)
          // Any nonzero stored value reads as true, so a 2 written by other code also reads as
          // true.
          val _tmpDismissInserted: Boolean = _stmt.getLong(_columnIndexOfDismissInserted).toInt() != 0
          _result = SpaceEntity(_tmpId,_tmpAnnouncement,_tmpShortInviteKey,_tmpDismissInserted)
        } else {
          _result = null
        }
        _result
      } finally {
        // The statement is closed in finally, so a failed read still releases it.
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
