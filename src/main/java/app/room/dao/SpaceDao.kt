package app.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import hb.ChatSession2

@Dao
abstract class SpaceDao : ItemSourceCallback {


    // CallBack

    override fun onHide(entity: Any) {
        // Cast throws ClassCastException for anything but ChatSession2; REPLACE overwrites any row
        // with the same key.
        insertEntity(entity as ChatSession2)
    }

    // Query


    @Query("SELECT * FROM SpaceEntity WHERE id = :id")
    abstract override fun getSource(id: Int): ChatSession2?


    // Insert

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertEntity(group: ChatSession2)
}
