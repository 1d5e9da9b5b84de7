/*
 * Room DAO for connection rows whose item callbacks write the entity back: onShow updates an
 * existing row, onHide inserts or replaces one, and createViewer fetches one row by connId and
 * userUid.
 */
package app.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.jalberio.im.component.db.entity.ConnectionEntity

@Dao
abstract class ConnectionDao : ItemCallbackProvider {
    override fun onShow(entity: Any) {
        updateEntity(entity as ConnectionEntity)
    }

    override fun onHide(entity: Any) {
        insertEntity(entity as ConnectionEntity)
    }

    @Query("SELECT * FROM Connection WHERE connId = :connId AND userUid = :userUid")
    abstract override fun createViewer(connId: Int, userUid: String): ConnectionEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertEntity(group: ConnectionEntity)

    /**
     * With ABORT, a constraint conflict throws an exception; an entity with no matching row writes
     * nothing.
     */
    @Update(onConflict = OnConflictStrategy.ABORT)
    abstract fun updateEntity(group: ConnectionEntity)
}
