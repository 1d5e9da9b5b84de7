// Stand-in for the native deso-lib core: one-to-one call signalling (offer, answer, start, reject, close), the call
// signals handed to the other account's devices through their message receivers, and the call record in the chat.
package com.jalberio.stub.deso

import com.jalberio.stub.deso.DesoEngine.Companion.bytes
import com.jalberio.stub.deso.DesoEngine.Companion.utf8
import org.json.JSONObject
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * A call joins two legs: the caller's (on the calling device) and one callee leg per device that holds the called
 * account. Each leg has its own state, read by osnWebrtcGetState:
 * caller REQUESTING (offer made) -> CALLING (a callee device rings); callee INCOMING;
 * answer -> both CONNECTING; once the caller has fetched the answer, a side that has seen CONNECTING is READY;
 * when both sides have called start -> TALKING; reject / close -> the side that ends is CLOSED, the other ENDING.
 * A peer with no call is IDLE; an unknown entity NONE. The engine itself hands out no STUN/TURN servers.
 */
class DesoWebrtc private constructor(private val e: DesoEngine) {
    companion object {
        // osne_webrtc_* states, as Peers.RtcState reads them
        const val NONE = 0
        const val IDLE = 1
        const val REQUESTING = 2
        const val INCOMING = 3
        const val CALLING = 4
        const val CONNECTING = 5
        const val READY = 6
        const val TALKING = 7
        const val ENDING = 8
        const val CLOSED = 9

        /** osnWebrtcGetSpd index of the offer and of the answer. */
        const val SDP_OFFER = 0
        const val SDP_ANSWER = 1

        /** App of the call signals (Peers.ChatParams.APP_SECONDARY) and their actions (Peers.NotificationChannels). */
        const val APP_CALLS = 1
        const val ACTION_OFFER = 1
        const val ACTION_OFFER_VIDEO = 2
        const val ACTION_ANSWER = 3
        const val ACTION_REJECT = 4
        const val ACTION_CLOSE = 5

        /** The call record: a messenger-app message (app 0) of action Peers.ChatConstants.ACTION_VOIP. */
        const val APP_MESSENGER = 0
        const val ACTION_VOIP = 50

        /** One lock for all calls, as a call spans two engines. */
        private val lock = Any()
        private val byEngine = ConcurrentHashMap<DesoEngine, DesoWebrtc>()

        fun of(engine: DesoEngine): DesoWebrtc = byEngine.getOrPut(engine) { DesoWebrtc(engine) }
    }

    private class Call(val sid: String, val callerUid: String, val calleeUid: String, val offer: String, val video: Boolean) {
        var answer: String = ""
        var answerFetched = false
        var answered = false
        var talkStart = 0L
        var talkEnd = 0L
        var result = ""
        var recorded = false
        lateinit var caller: Leg
        val callees = ArrayList<Leg>()
        fun legs(): List<Leg> = callees + caller
    }

    private class Leg(val owner: DesoWebrtc, val entity: Int, val call: Call, val isCaller: Boolean, var state: Int) {
        var sawConnecting = false
        var started = false
        val live: Boolean get() = state != ENDING && state != CLOSED
    }

    /** The call of each entity (peer id) on this device. */
    private val legs = HashMap<Int, Leg>()

    private fun live(): Boolean = legs.values.any { it.live }

    fun osnWebrtcOffer(entity: Int, sdp: ByteArray?, countdown: Int): Boolean {
        val offer = utf8(sdp)
        if (offer.isEmpty()) return false
        val me = e.activeUser() ?: return false
        val peerUid = e.chats.uidOf(entity) ?: return false
        val signals = ArrayList<Pair<DesoEngine, JSONObject>>()
        val call = Call(UUID.randomUUID().toString(), me.uid, peerUid, offer, offer.contains("m=video"))
        synchronized(lock) {
            if (legs[entity]?.live == true) return false
            call.caller = Leg(this, entity, call, true, REQUESTING)
            legs[entity] = call.caller
            for (device in DesoSwarm.devicesOf(peerUid)) {
                if (device === e || device.activeUser()?.uid != peerUid) continue
                val other = of(device)
                val peer = device.chats.peerFor(me.uid)
                if (other.live()) {
                    // the called account is in another call on that device: busy
                    call.caller.state = ENDING
                    call.result = "busy"
                    signals += e to signal(entity, ACTION_REJECT, call, JSONObject().put("reject", "busy"))
                    break
                }
                val leg = Leg(other, peer, call, false, INCOMING)
                other.legs[peer] = leg
                call.callees += leg
                signals += device to signal(peer, if (call.video) ACTION_OFFER_VIDEO else ACTION_OFFER, call, null)
            }
            if (call.caller.state == REQUESTING && call.callees.isNotEmpty()) call.caller.state = CALLING
        }
        send(signals)
        if (call.result == "busy") record(call)
        return true
    }

    fun osnWebrtcAnswer(entity: Int, sdp: ByteArray?): Boolean {
        val answer = utf8(sdp)
        if (answer.isEmpty()) return false
        val signals = ArrayList<Pair<DesoEngine, JSONObject>>()
        synchronized(lock) {
            val leg = legs[entity] ?: return false
            val call = leg.call
            if (leg.isCaller || leg.state != INCOMING || !call.caller.live) return false
            call.answer = answer
            call.answered = true
            leg.state = CONNECTING
            call.caller.state = CONNECTING
            signals += call.caller.owner.e to signal(call.caller.entity, ACTION_ANSWER, call, null)
            // the other devices of the called account stop ringing
            for (other in call.callees) if (other !== leg && other.live) {
                other.state = ENDING
                signals += other.owner.e to signal(other.entity, ACTION_CLOSE, call, JSONObject().put("answer_by_another", true))
            }
        }
        send(signals)
        return true
    }

    fun osnWebrtcGetSpd(entity: Int, index: Int): ByteArray = synchronized(lock) {
        val leg = legs[entity] ?: return ByteArray(0)
        when (index) {
            SDP_OFFER -> bytes(leg.call.offer)
            SDP_ANSWER -> {
                if (leg.isCaller && leg.call.answer.isNotEmpty()) leg.call.answerFetched = true
                bytes(leg.call.answer)
            }
            else -> ByteArray(0)
        }
    }

    fun osnWebrtcGetState(entity: Int): Int = synchronized(lock) {
        val leg = legs[entity] ?: return if (e.chats.uidOf(entity) != null) IDLE else NONE
        if (leg.state == CONNECTING) {
            if (leg.sawConnecting && leg.call.answerFetched) leg.state = READY
            leg.sawConnecting = true
        }
        leg.state
    }

    fun osnWebrtcStart(entity: Int): Boolean = synchronized(lock) {
        val leg = legs[entity] ?: return false
        if (leg.state != READY && leg.state != TALKING) return false
        leg.started = true
        val call = leg.call
        val talking = call.legs().filter { it.state == READY || it.state == TALKING }
        if (talking.size == 2 && talking.all { it.started }) {
            if (call.talkStart == 0L) call.talkStart = System.currentTimeMillis()
            talking.forEach { it.state = TALKING }
        }
        true
    }

    /** Declines an incoming call, cancels an outgoing one, or ends one in progress. */
    fun osnWebrtcReject(entity: Int): Boolean = end(entity, ACTION_REJECT)

    fun osnWebrtcClose(entity: Int): Boolean = end(entity, ACTION_CLOSE)

    fun osnWebrtcClean(entity: Int): Boolean {
        synchronized(lock) {
            val leg = legs[entity] ?: return false
            if (leg.live) return false
            legs.remove(entity)
        }
        return true
    }

    fun osnWebrtcListServer(): ByteArray = bytes("[]")

    private fun end(entity: Int, action: Int): Boolean {
        val signals = ArrayList<Pair<DesoEngine, JSONObject>>()
        val call: Call
        synchronized(lock) {
            val leg = legs[entity] ?: return false
            call = leg.call
            if (!leg.live) {
                leg.state = CLOSED
                return true
            }
            val wasTalking = call.talkStart > 0L
            leg.state = CLOSED
            if (call.result.isEmpty()) {
                call.result = when {
                    wasTalking -> "answered"
                    call.answered -> "failed"
                    leg.isCaller -> "canceled"
                    action == ACTION_REJECT -> "declined"
                    else -> "missed"
                }
            }
            if (wasTalking && call.talkEnd == 0L) call.talkEnd = System.currentTimeMillis()
            val others = if (leg.isCaller) call.callees else listOf(call.caller)
            val ext = if (call.result == "declined") JSONObject().put("reject", "declined") else null
            for (other in others) if (other.live) {
                other.state = ENDING
                signals += other.owner.e to signal(other.entity, if (ext != null) ACTION_REJECT else ACTION_CLOSE, call, ext)
            }
            if (!leg.isCaller) {
                // the callee's other devices stop ringing too
                for (other in call.callees) if (other !== leg && other.live) {
                    other.state = ENDING
                    signals += other.owner.e to signal(other.entity, ACTION_CLOSE, call, null)
                }
            }
        }
        send(signals)
        record(call)
        return true
    }

    /** The call record goes once into the chat of both accounts, sent from the caller's side. */
    private fun record(call: Call) {
        val caller = call.caller
        synchronized(lock) {
            if (call.recorded) return
            call.recorded = true
        }
        val millis = if (call.talkStart > 0L) (call.talkEnd.takeIf { it > 0L } ?: System.currentTimeMillis()) - call.talkStart else 0L
        // the record's action is how the call ended, as the chat reads it: close (talked, with its length), reject, cancel, busy
        val action = when (call.result) {
            "declined" -> "reject"
            "canceled", "missed" -> "cancel"
            "busy" -> "busy"
            else -> "close"
        }
        val data = rtcJson(action, call, null).put("time", millis)
        val json = bytes(Base64.getEncoder().encodeToString(bytes(data.toString())))
        caller.owner.e.chats.osnChatSendComplex(intArrayOf(caller.entity), APP_MESSENGER, ACTION_VOIP, 0, json, null, 0, 0L, 0L, null)
    }

    private fun rtcJson(action: String, call: Call, ext: JSONObject?): JSONObject =
        JSONObject()
            .put("action", action)
            .put("sid", call.sid)
            .put("result", call.result)
            .put("time", System.currentTimeMillis() / 1000)
            .put("video", call.video)
            .put("ext_info", ext ?: JSONObject())

    /** A call signal as the message receiver hands it on: from the peer, in the chat with the peer. */
    private fun signal(peer: Int, action: Int, call: Call, ext: JSONObject?): JSONObject {
        val name = when (action) {
            ACTION_OFFER, ACTION_OFFER_VIDEO -> "offer"
            ACTION_ANSWER -> "answer"
            ACTION_REJECT -> "reject"
            else -> "close"
        }
        val json = Base64.getEncoder().encodeToString(bytes(rtcJson(name, call, ext).toString()))
        val time = System.currentTimeMillis()
        return JSONObject()
            .put("chat", peer)
            .put("sender", peer)
            .put("timestamp", time)
            .put("msg_crc", DesoChats.crcOf(call.sid, action, time))
            .put("app", APP_CALLS)
            .put("action", action)
            .put("info", "")
            .put("greeting", "")
            .put("content", JSONObject().put("complex_data", JSONObject().put("json", json)))
    }

    private fun send(signals: List<Pair<DesoEngine, JSONObject>>) {
        for ((device, msg) in signals) device.deliver(msg.optInt("chat"), msg)
    }
}
