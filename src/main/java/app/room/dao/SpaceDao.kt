package app.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.jalberio.im.component.db.entity.SpaceEntity

@Dao
abstract class SpaceDao : ItemSourceCallback {


    // CallBack

    override fun onShow(entity: Any) {
        insertEntity(entity as SpaceEntity)
    }

    override fun onHide(entity: Any) {
        // Cast throws ClassCastException for anything but SpaceEntity; REPLACE overwrites any row
        // with the same key.
        insertEntity(entity as SpaceEntity)
    }

    // Query


    @Query("SELECT * FROM SpaceEntity WHERE id = :id")
    abstract override fun getSource(id: Int): SpaceEntity?


    // Insert

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertEntity(group: SpaceEntity)
}
