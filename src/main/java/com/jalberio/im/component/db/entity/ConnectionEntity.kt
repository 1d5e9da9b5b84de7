package com.jalberio.im.component.db.entity

/**
 * A row of the Connection table: the disappearing-message time (ttl, column disTTL, seconds) the
 * account userUid set for the contact peerId (column connId). pk is the row key SQLite hands out;
 * 0 asks for a new one.
 */
data class ConnectionEntity(
    var peerId: Int,
    var userUid: String,
    var connName: String = "",
    var ttl: Int = 0,
    var pk: Int = 0
)
