package com.jalberio.im.component.register.data

import com.jalberio.im.component.register.data.model.RegisterStatus
import com.jalberio.im.library.base.data.JalbeRioResult

/**
 * Class that requests registration from the data source and
 * keeps the latest register status in memory.
 */

class RegisterRepository(val dataSource: RegisterDataSource) {

    // in-memory cache of the latest register status
    var status: RegisterStatus? = null
        /**
         * Only register() writes this.
         */
        private set

    fun register(password: String): JalbeRioResult<RegisterStatus> {
        // handle register

        val result = dataSource.register(password)

        // Only a successful result replaces the cache, so a failure keeps the previous status.
        if (result is JalbeRioResult.Success) {
            status = result.data
        }

        return result
    }
}
