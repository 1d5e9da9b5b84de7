package app.room.dao

import com.jalberio.im.component.db.dao.UserEntityDao
import com.jalberio.im.component.db.entity.UserEntity

/**
 * The UserEntity table: shown items are written back, hidden ones stored anew (REPLACE).
 */
interface UserDao : FlowCallback, UserEntityDao {
    fun insertUser(user: UserEntity)

    fun updateUser(user: UserEntity)

    override fun onShow(item: Any) {
        updateUser(item as UserEntity)
    }

    override fun onHide(item: Any) {
        insertUser(item as UserEntity)
    }

    override fun insert(element: UserEntity?) {
        element?.let { insertUser(it) }
    }

    override fun update(element: UserEntity?) {
        element?.let { updateUser(it) }
    }
}
