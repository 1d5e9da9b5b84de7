package com.jalberio.im.component.db.entity

/**
 * A row of the Connection table: the disappearing-message time (disTTL, seconds) the account
 * userUid set for the contact connId. pk is the row key SQLite hands out; 0 asks for a new one.
 */
data class ConnectionEntity(
    var connId: Int,
    var userUid: String,
    var connName: String = "",
    var disTTL: Int = 0,
    var pk: Int = 0
)
