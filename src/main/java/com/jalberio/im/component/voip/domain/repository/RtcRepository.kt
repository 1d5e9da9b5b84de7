/*
 * Wraps a native WebRTC peer interface behind null- and state-checked calls, and decodes call data
 * carried inside chat messages. Every native call first checks AppStatusManager.isAppInvalid()
 * and, if it is set, returns a neutral value (null, RtcState.NONE, an empty string or nothing)
 * without reaching native code. Peers are addressed by an integer entity id, and SDP text crosses
 * the native boundary as UTF-8 byte arrays. start and reject read getState first, so the native
 * state decides whether those calls go through.
 */
package com.jalberio.im.component.voip.domain.repository

import Peers.RtcState
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.bytesValid
import com.jalberio.im.component.utils.extension.decode64toBytes
import com.jalberio.im.component.utils.extension.toUtf8ByteArray
import com.jalberio.im.component.utils.extension.toUtf8String
import com.jalberio.im.component.voip.domain.data.DesoRtcJsonData
import com.jalberio.im.component.voip.domain.entity.RtcServerData
import Peers.NativeClassHolder

import timber.log.Timber

object RtcRepository {

    /**
     * Used by getServers; parseMessageComplexRtcJsonData uses MessageRepository.moshi instead.
     */
    private val moshi: Moshi = Moshi.Builder().build()

    fun getServers(): List<RtcServerData>? {
        if (AppStatusManager.isAppInvalid()) {
            return null
        }
        // Moshi needs this parameterized type to read a JSON array as a list of RtcServerData
        // elements.
        val type =
            Types.newParameterizedType(MutableList::class.java, RtcServerData::class.java)
        val jsonAdapter: JsonAdapter<List<RtcServerData>> = moshi.adapter(type)
        val json = NativeClassHolder.instance.osnWebrtcListServer().toUtf8String()
        Timber.d("voip servers:$json")
        // Malformed JSON is logged and becomes null, the same result as an invalid app state.
        return try {
            jsonAdapter.fromJson(json)
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    fun getState(peerId: Int): Int {
        if (AppStatusManager.isAppInvalid()) {
            return RtcState.NONE
        }
        return NativeClassHolder.instance.osnWebrtcGetState(peerId)
    }

    fun sendOffer(entityId: Int?, sdp: String?) {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        // A null id or empty SDP is dropped silently; the native result is only logged, never
        // returned.
        entityId ?: return
        if (sdp.isNullOrEmpty()) {
            return
        }
        val result = NativeClassHolder.instance.osnWebrtcOffer(entityId, sdp.toUtf8ByteArray())
        Timber.d("voip heart beat send offer entityId[$entityId] result[$result], offer \r\n$sdp")
    }

    fun sendAnswer(entityId: Int?, sdp: String?) {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        entityId ?: return
        if (sdp.isNullOrEmpty()) {
            return
        }
        val result = NativeClassHolder.instance.osnWebrtcAnswer(entityId, sdp.toUtf8ByteArray())
        Timber.d("voip heart beat send answer entityId[$entityId] result[$result], answer \r\n$sdp")
    }

    fun queryOffer(entityId: Int?): String {
        if (AppStatusManager.isAppInvalid()) {
            return ""
        }
        entityId ?: return ""
        // The second argument is 0 here and 1 in queryAnswer; otherwise the two queries are
        // identical.
        val result = NativeClassHolder.instance.osnWebrtcGetSpd(entityId, 0)
        Timber.d("voip heart beat query offer entityId[$entityId] result[${result.toUtf8String()}]")
        // Bytes that fail bytesValid yield an empty string, the same value returned for an invalid
        // app or a null id.
        if (!result.bytesValid()) {
            return ""
        }
        return result.toUtf8String()
    }

    fun queryAnswer(entityId: Int?): String {
        if (AppStatusManager.isAppInvalid()) {
            return ""
        }
        entityId ?: return ""
        val result = NativeClassHolder.instance.osnWebrtcGetSpd(entityId, 1)
        Timber.d("voip heart beat query answer entityId[$entityId] result[${result.toUtf8String()}]")
        if (!result.bytesValid()) {
            return ""
        }
        return result.toUtf8String()
    }

    fun start(entityId: Int?) {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        entityId ?: return
        // Only a peer whose native state is CONNECTING is started; every other state returns
        // without calling the native start.
        if (getState(entityId) != RtcState.CONNECTING) {
            return
        }
        if (getState(entityId) == RtcState.TALKING) {
            return
        }
        val result = NativeClassHolder.instance.osnWebrtcStart(entityId)
        Timber.d("voip heart beat webrtc start result[$result]")
    }

    fun reject(entityId: Int?) {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        entityId ?: return
        // Rejecting is skipped once the peer is TALKING; any other state, including NONE, reaches
        // the native reject.
        if (getState(entityId) == RtcState.TALKING) {
            return
        }
        val result = NativeClassHolder.instance.osnWebrtcReject(entityId)
        Timber.d("voip heart beat webrtc reject result[$result]")
    }

    fun close(entityId: Int?) {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        val result = NativeClassHolder.instance.osnWebrtcClose(entityId ?: return)
        Timber.d("voip heart beat webrtc close result[$result]")
    }

    fun clean(entityId: Int?) {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        val result = NativeClassHolder.instance.osnWebrtcClean(entityId ?: return)
        Timber.d("voip heart beat webrtc clean result[$result]")
    }

    fun parseSingleRtcMessage(message: Message) {
        // Missing content, dataComplex or json leaves the message untouched; otherwise the Base64
        // payload is decoded to bytes.
        val complexInJson = message.content?.dataComplex?.json ?: return
        val complexInJsonBytes = complexInJson.decode64toBytes()
        if (!complexInJsonBytes.bytesValid()) {
            return
        }
        // The result is written back onto the same message; a parse failure stores null there.
        message.content?.dataComplex?.desoRtcJsonData =
            parseMessageComplexRtcJsonData(complexInJsonBytes.toUtf8String())
    }

    /**
     * 解析实时音视频信息JSON
     */
    private fun parseMessageComplexRtcJsonData(complexRtcJson: String): DesoRtcJsonData? {
        val moshi = MessageRepository.moshi.adapter(DesoRtcJsonData::class.java)
        return try {
            moshi.fromJson(complexRtcJson)
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }
}
