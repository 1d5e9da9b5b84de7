/*
 * Extends the base writes for UserEntity with lookup and deletion keyed by the uid string.
 */
package com.jalberio.im.component.db.dao

import com.jalberio.im.component.db.entity.UserEntity

interface UserEntityDao: BaseDao<UserEntity> {
    fun findUserByUID(uid: String): UserEntity?

    fun deleteUserByUID(uid: String)
}
