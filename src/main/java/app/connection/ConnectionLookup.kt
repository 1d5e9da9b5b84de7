/*
 * Reads one connection row for an id and user uid and logs how many milliseconds the database call
 * took.
 */
package app.connection

import logging.Logger
import com.jalberio.im.component.db.data_base.JalbeRioDb
import com.jalberio.im.component.db.entity.ConnectionEntity
import unnamed.LoginRepository

object ConnectionLookup {
    @JvmOverloads
    fun getConnection(id: Int, uid: String = LoginRepository.uid): ConnectionEntity? {
        val mark = System.currentTimeMillis()
        // Any exception becomes null, the same result as a missing row.
        val result = runCatching {
            JalbeRioDb.getDatabase().connectionDao().createViewer(id, uid)
        }.getOrNull()
        Logger.info("time consuming db getConnectionByEntityIdAndUid[${System.currentTimeMillis() - mark} ms]")
        return result
    }
}
