/*
 * Holds the map screen's place lookups and location sends for observers to watch. A reverse lookup
 * by coordinates and a text search near a point both publish into searchResultNew, so whichever
 * finishes last sets the value observers see. Sending a location goes through MessageRepository
 * and publishes its Boolean to sendResult. Every request runs in viewModelScope on the IO
 * dispatcher and stops early when AppStatusManager reports the process as killed. Exceptions are
 * printed and logged, not rethrown.
 */
package com.jalberio.im.component.map.model

import logging.Logger
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalberio.im.component.map.data.NominatimResponse
import com.jalberio.im.component.map.location.LocationNewService
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.launchRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.await
import com.jalberio.im.component.map.location.LocationState
import com.jalberio.im.component.network.MapServiceFactory

class LocationViewModel : ViewModel() {

    private val _location = MutableLiveData<Location>()
    val location: LiveData<Location>
        get() = _location
    private val _sendResult = MutableLiveData<Boolean>()
    val sendResult: LiveData<Boolean>
        get() = _sendResult

    private val _searchResult = MutableLiveData<Any>()
    private val searchResult: LiveData<Any>
        get() = _searchResult

    /**
     * Shared output of fetchLocationByPoint and fetchMapSearchList; null here means the point
     * lookup reported an error.
     */
    private val _searchResultNew = MutableLiveData<NominatimResponse?>()
    val searchResultNew: LiveData<NominatimResponse?>
        get() = _searchResultNew

    private val locationStateLiveData: LiveData<LocationState> =
        MutableLiveData<LocationState>(LocationState.Idle)

    /**
     * A null latitude or longitude returns without starting any work. Otherwise it hands
     * launchRequest a service call for the point, with showLoading false. On success the response
     * is published. On error null is published, so observers drop an earlier result instead of
     * keeping it.
     */
    fun fetchLocationByPoint(latitude: Double?, longitude: Double?) {
        if (latitude == null || longitude == null) return
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                launchRequest<NominatimResponse>(showLoading = false) {
                    call = MapServiceFactory.create(LocationNewService::class.java).locationByPoint(
                        latitude,
                        longitude
                    )
                    onSuccess = {
                        _searchResultNew.value = it
                    }
                    onError = { message, code ->
                        _searchResultNew.value = null
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
                // An exception with no message is logged as an empty string.
                Logger.logError(e.message ?: "")
            }
        }
    }

    /**
     * Awaits the Retrofit call on IO, then publishes the response with no null check before it.
     */
    fun fetchMapSearchList(query: String, latitude: Double, longitude: Double) {
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                val result = MapServiceFactory.create(LocationNewService::class.java).locationByQuery(
                    query, latitude, longitude
                ).await()
                // LiveData.value may only be set on the main thread, so the result is switched to
                // Main before it is assigned.
                withContext(Dispatchers.Main) {
                    // The killed-process check runs again because the process state may have
                    // changed while the request was awaited.
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        _searchResultNew.value = result
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.logError(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.logError(e.message ?: "")
            }
        }
    }

    /**
     * The preview bytes and their width and height go to MessageRepository.sendLocation unchanged.
     * If that call throws, sendResult gets no new value, so observers see no update for the failed
     * send.
     */
    fun sendLocation(
        entityId: Int,
        latitude: Double,
        longitude: Double,
        altitude: Double,
        preview: ByteArray,
        previewWidth: Int,
        previewHeight: Int,
        desc: String
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                val result = MessageRepository.sendLocation(
                    entityId,
                    latitude,
                    longitude,
                    altitude,
                    preview,
                    previewWidth,
                    previewHeight,
                    desc
                )
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        // Publishes the repository's Boolean as it was returned.
                        _sendResult.value = result
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.logError(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.logError(e.message ?: "")
            }
        }
    }
}
