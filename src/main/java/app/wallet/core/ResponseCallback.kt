package app.wallet.core

import retrofit2.Call

/**
 * Receives the call a WalletManager request builds; ApiExecutor runs it and hands back the body.
 */
fun interface ResponseCallback {
    fun onResult(call: Call<*>)
}
