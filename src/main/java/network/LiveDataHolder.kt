package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.lifecycle.LiveData
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.network.NetworkState

/**
 * App-wide live values. networkState() carries a NetworkState code of the default network:
 * NONE, WIFI, CELLULAR, or CONNECT for any other transport.
 */
object LiveDataHolder {
    private val networkState: NetworkStateLiveData by lazy { NetworkStateLiveData(WmApp.appContext) }

    fun networkState(): LiveData<Int> = networkState
}

/** Follows the default network while observed; a new observer gets the current code. */
class NetworkStateLiveData(context: Context) : LiveData<Int>() {
    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = update()

        override fun onLost(network: Network) = update()

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) = update()
    }

    override fun onActive() {
        update()
        connectivityManager.registerDefaultNetworkCallback(callback)
    }

    override fun onInactive() {
        connectivityManager.unregisterNetworkCallback(callback)
    }

    @Volatile
    private var lastCode: Int? = null

    private fun update() {
        val capabilities = connectivityManager.activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
        val code = when {
            capabilities == null -> NetworkState.NONE
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkState.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkState.CELLULAR
            else -> NetworkState.CONNECT
        }
        // Capability updates that keep the same kind of network are not handed on again.
        if (code == lastCode) return
        lastCode = code
        postValue(code)
    }
}
