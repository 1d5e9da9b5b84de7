/*
 * Supplies the update statement for UserEntity, rewriting all nine columns of the row whose uid
 * matches the entity. The uid is bound twice, at position 1 for SET and position 10 for WHERE, so
 * it is written back unchanged. Booleans are stored as 1 or 0, and UPDATE OR ABORT stops the
 * statement on a constraint violation.
 */
package app.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement
import com.jalberio.im.component.db.entity.UserEntity

class UserUpdateAdapter : EntityDeleteOrUpdateAdapter<UserEntity>() {
  protected override fun createQuery(): String = "UPDATE OR ABORT `UserEntity` SET `uid` = ?,`notification_allow` = ?,`message_preview` = ?,`notification_sounds` = ?,`ttl_qr_code` = ?,`welcome_inserted` = ?,`mlt_concurrent` = ?,`last_feed_noti_time` = ?,`voip_enabled` = ? WHERE `uid` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
    statement.bindText(1, entity.uid)
    val _tmp: Int = if (entity.notificationAllow) 1 else 0
    statement.bindLong(2, _tmp.toLong())
    val _tmp_1: Int = if (entity.messagePreview) 1 else 0
    statement.bindLong(3, _tmp_1.toLong())
    val _tmp_2: Int = if (entity.notificationSounds) 1 else 0
    statement.bindLong(4, _tmp_2.toLong())
    statement.bindLong(5, entity.ttlQrCode.toLong())
    val _tmp_3: Int = if (entity.welcomeInserted) 1 else 0
    statement.bindLong(6, _tmp_3.toLong())
    statement.bindLong(7, entity.mltConcurrent.toLong())
    statement.bindLong(8, entity.lastFeedNotiTime)
    val _tmp_4: Int = if (entity.voipEnabled) 1 else 0
    statement.bindLong(9, _tmp_4.toLong())
    // Position 10 is the WHERE parameter; a uid with no row makes the update match nothing.
    statement.bindText(10, entity.uid)
  }
}
