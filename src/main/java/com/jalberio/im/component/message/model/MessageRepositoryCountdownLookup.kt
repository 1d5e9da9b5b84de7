/*
 * Gets a peer's ttl from a user-with-connections snapshot and resumes a waiting coroutine with it.
 */
package com.jalberio.im.component.message.model

import logging.Logger
import com.jalberio.im.component.db.data_base.JalbeRioDb
import com.jalberio.im.component.db.entity.ConnectionEntity
import com.jalberio.im.component.db.entity.UserWithConnList as ConnectionFlow
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import unnamed.LoginRepository

/**
 * The continuation may be resumed only once, so run must be called at most once per instance.
 */
private class MessageRepositoryCountdownLookup(
    private val entityId: Int,
    private val cont: Continuation<Int>
) {
    fun run(flow: ConnectionFlow) {
        val conn = flow.connections.firstOrNull { it.peerId == entityId }

        // With no connection for the peer, a row with the current uid, an empty string and 0 is
        // inserted, and the caller gets ttl 0.
        if (conn == null) {
            val new = ConnectionEntity(entityId, LoginRepository.uid, "", 0)
            JalbeRioDb.getDatabase().connectionDao().insertEntity(new)
            cont.resume(0)
            return
        }

        cont.resume(conn.ttl)
        Logger.d("database flow getUsersWithConnList peer[$entityId], ttl[${conn.ttl}]")
    }
}
