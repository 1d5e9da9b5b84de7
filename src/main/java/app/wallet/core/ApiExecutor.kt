package app.wallet.core

import com.jalberio.wallet.model.BpDepoAddr

/**
 * Runs the wallet requests: each request hands its call to a ResponseCallback, which is executed
 * on the calling thread; the response body (or null on an error status) is returned.
 */
object ApiExecutor {
    @Volatile
    private var started = false

    fun initialize() {
        ServiceLocator
    }

    fun start() {
        started = true
    }

    /** Starts the executor on first use when WalletManager.init has not run yet. */
    fun ensureReady() {
        if (!started) {
            initialize()
            start()
        }
    }

    fun execute(request: (ResponseCallback) -> Unit): Any? {
        var body: Any? = null
        request(ResponseCallback { call ->
            val response = call.execute()
            body = if (response.isSuccessful) response.body() else null
        })
        return body
    }

    /** A deposit address pair is cached once both chains have an address. */
    fun isCached(depo: BpDepoAddr): Boolean = !depo.btc.isNullOrEmpty() && !depo.eth.isNullOrEmpty()
}
