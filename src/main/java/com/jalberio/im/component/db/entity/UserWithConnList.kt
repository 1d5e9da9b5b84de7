package com.jalberio.im.component.db.entity

/**
 * A UserEntity with the Connection rows whose userUid is its uid.
 */
data class UserWithConnList(
    val user: UserEntity,
    val connections: List<ConnectionEntity>
)
