/*
 * Supplies the delete statement for UserEntity, binding only the uid, so every other field of the
 * entity is ignored when matching the row.
 */
package app.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement
import com.jalberio.im.component.db.entity.UserEntity

class UserDeleteAdapter : EntityDeleteOrUpdateAdapter<UserEntity>() {
  protected override fun createQuery(): String = "DELETE FROM `UserEntity` WHERE `uid` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
    statement.bindText(1, entity.uid)
  }
}
