/*
 * Stores a space's announcement and short invite key against its fixed id, with a flag that starts
 * false.
 */
package com.jalberio.im.component.db.entity

data class SpaceEntity(
    val id: Int,
    var announcement: String,
    var shortInviteKey: String = "",
    var dismissInserted: Boolean = false     // 已经在通讯录发送过解散提醒
)
