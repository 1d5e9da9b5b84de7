/*
 * Supplies the insert statement for UserEntity. The nine columns are bound in the order of the
 * column list, with each Boolean stored as 1 or 0 and ttlQrCode and mltConcurrent widened to Long.
 * Because the statement is INSERT OR REPLACE, a row that conflicts on a unique constraint is
 * replaced rather than rejected.
 */
package app.room.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.jalberio.im.component.db.entity.UserEntity

class UserInsertAdapter : EntityInsertAdapter<UserEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `UserEntity` (`uid`,`notification_allow`,`message_preview`,`notification_sounds`,`ttl_qr_code`,`welcome_inserted`,`mlt_concurrent`,`last_feed_noti_time`,`voip_enabled`) VALUES (?,?,?,?,?,?,?,?,?)"

  /**
   * Parameter positions follow the column list in createQuery; reordering one without the other
   * stores values in the wrong columns.
   */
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
  }
}
