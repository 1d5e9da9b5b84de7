/*
 * Tracks a VoIP call's state by polling VoipHeartbeat and publishing the result as a StateFlow.
 * connect launches a loop that reads the WebRTC state every second. On the main thread it maps
 * that state to a SessionType, arms one countdown for the current stage and writes the
 * ConfigRequest to the flow returned by getMessageFlow. When a stage countdown runs out, it
 * cancels the loop and publishes a matching timeout type. setCallState tears everything down: it
 * stops the loop, cleans the session, clears the timers and installs a fresh flow.
 */
package com.jalberio.im.component.voip.socket

import androidx.lifecycle.Observer
import app.voip.VoipHeartbeat
import logging.Logger
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.CountDownTimer2
import com.jalberio.im.component.voip.type.SessionType
import com.jalberio.im.component.voip.domain.entity.RtcData as ConfigRequest
import Peers.RtcState
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

class DesoSocketService(): VoipSocket, CoroutineScope {
	companion object {
		const val MAX_BUFFER: Int = 8
		/**
		 * Room for 2 extra values (8 / 4); when the buffer is full the oldest value is dropped, so
		 * emitters never suspend.
		 */
		val eventFlow = MutableSharedFlow<String>(
			extraBufferCapacity = MAX_BUFFER / 4,
			onBufferOverflow = BufferOverflow.DROP_OLDEST
		)
	}

	/**
	 * Pause between two polls in fetchConnectionState; the stage timers run independently of it.
	 */
	private val heartbeatIntervalMs = 1000L

	/**
	 * One countdown per call stage. A non-null field means that stage's timeout is already
	 * running, and the start functions use this to avoid restarting it on every poll.
	 */
	private var idleTimer: CountDownTimer2? = null
	private var requestingTimer: CountDownTimer2? = null
	private var callingTimer: CountDownTimer2? = null
	private var talkingTimer: CountDownTimer2? = null
	private var incomingTimer: CountDownTimer2? = null
	private var connectingTimer: CountDownTimer2? = null
	/**
	 * Last polled state, reused and mutated across polls; a new instance is made only when the
	 * polled RtcState changes.
	 */
	private var state: ConfigRequest = ConfigRequest(type = SessionType.NONE, state = RtcState.NONE)
	private var stateFlow: MutableStateFlow<ConfigRequest> = MutableStateFlow(ConfigRequest())
	/**
	 * Renamed on the JVM because the property's default getter would clash with the
	 * getMessageFlow() override. It reads stateFlow on every access, so writers always hit the
	 * flow currently installed.
	 */
	@get:JvmName("messageFlowValue")
	private val messageFlow: MutableStateFlow<ConfigRequest>
	get() = stateFlow

	override fun getMessageFlow(): MutableStateFlow<ConfigRequest> = stateFlow
	private var messageObserver: Observer<Message?>? = null
	/**
	 * Each read builds a new SupervisorJob, so launched coroutines share no parent; connectJob is
	 * the handle that stops the polling loop.
	 */
	override val coroutineContext: CoroutineContext
		get() = SupervisorJob() + Dispatchers.Main
	private var connectJob: Job? = null

	override fun sendMessage(type: String, request: ConfigRequest?) {
		// A null request, or any type other than "OFFER" or "ANSWER", sends nothing.
		request?.let {
			when(type) {
				"OFFER" -> {
					VoipHeartbeat.sendOffer(request.entityId, request.desc)
				}
				"ANSWER" -> {
					VoipHeartbeat.sendAnswer(request.entityId, request.desc)
				}
			}
		}
	}

	override fun setCallState(entityId: Int) {
		// The loop is cancelled first, so it stops polling before the session is cleaned and the
		// flow is replaced.
		connectJob?.cancel()
		connectJob = null
		VoipHeartbeat.cleanWebrtc(entityId)
		messageObserver?.let {
			LiveEventBus.get("event_new_webrtc_message", Message::class.java).removeObserver(it)
		}
		messageObserver = null
		// Installs a new flow instead of setting a value, so getMessageFlow returns a different
		// instance afterwards and holders of the old one see no reset.
		setStateFlow(MutableStateFlow(ConfigRequest(type = SessionType.NONE)))
		clearTimers()
	}

	/**
	 * Cancels and forgets every stage timer, so the next stage starts a fresh countdown.
	 */
	private fun clearTimers() {
		idleTimer?.cancel()
		idleTimer = null
		requestingTimer?.cancel()
		requestingTimer = null
		callingTimer?.cancel()
		callingTimer = null
		talkingTimer?.cancel()
		talkingTimer = null
		incomingTimer?.cancel()
		incomingTimer = null
		connectingTimer?.cancel()
		connectingTimer = null
	}

	override fun closeWebrtc(entityId: Int) {
		VoipHeartbeat.closeWebrtc(entityId)
	}

	override fun rejectWebrtc(entityId: Int) {
		VoipHeartbeat.rejectWebrtc(entityId)
	}

	override fun connect(entityId: Int) {
		// Only one polling loop runs at a time, because a second connect cancels the first.
		connectJob?.cancel()
		connectJob = launch(Dispatchers.IO) {
			// Nothing is polled once the process is marked killed.
			if (AppStatusManager.isProcessKilled()) {
				return@launch
			}
			try {
				// Short wait before the first poll. The loop then runs until it is cancelled or a
				// call throws; a throw is logged and ends the loop.
				delay(200)
				fetchConnectionState(entityId)
			} catch (e: Exception) {
				e.printStackTrace()
				Logger.error(e.message ?: "")
			}
		}
	}

	// Polls the WebRTC state once per heartbeat interval, arms the matching timeout timer and publishes the state.
	private suspend fun
			fetchConnectionState(entityId: Int) {
		// The poll runs on the IO dispatcher, but the state, the timers and the flow are only
		// touched inside the Main block.
		state.entityId = entityId
		while (true) {
			val newState = VoipHeartbeat.getWebrtcState(entityId)
			withContext(Dispatchers.Main) {

			// The type is carried over from the old state. A fresh object is published only on
			// change; when the state is unchanged the same instance is set again, which StateFlow
			// treats as equal and does not re-emit.
			if (newState != state.state) {
				val lastType = state.type

				state = ConfigRequest(type = lastType, entityId = entityId,
						state = newState)
			}
			val typeNames = "osne_webrtc"
			// Maps each RtcState to a SessionType and arms that stage's timer. ENDING and NONE
			// leave running timers alone, while TALKING cancels all of them. Example: ten polls
			// returning CALLING arm callingTimer once, at the first poll, and it fires 30 s later
			// unless the state moves on.
			val typeName = when(newState) {
				RtcState.NONE -> {
					state.type = SessionType.NONE
					"${typeNames}_none"
				}
				RtcState.IDLE -> {
					state.type = SessionType.IDLE
					startIdleTimer()
					"${typeNames}_idle"
				}
				RtcState.REQUESTING -> {
					state.type = SessionType.REQUESTING
					startRequestingTimer()
					"${typeNames}_requesting"
				}
				RtcState.INCOMING -> {
					state.type = SessionType.INCOMING
					startIncomingTimer()
					"${typeNames}_incoming"
				}
				RtcState.CALLING -> {
					state.type = SessionType.CALLING
					startCallingTimer()
					"${typeNames}_calling"
				}
				RtcState.CONNECTING -> {
					state.type = SessionType.CONNECTING
					startConnectingTimer()
					"${typeNames}_connecting"
				}
				RtcState.TALKING -> {
					clearTimers()
					state.type = SessionType.TALKING
					"${typeNames}_talking"
				}
				RtcState.ENDING -> {
					state.type = SessionType.ENDING
					"${typeNames}_ending"
				}
				else -> {
					state.type = SessionType.NONE
					"${typeNames}_none"
				}
			}
			Logger.d("voip heart beat state: " + state.type.name)
			messageFlow.value = state
			}
			delay(heartbeatIntervalMs)
		}
	}

	private fun setStateFlow(messageFlow: MutableStateFlow<ConfigRequest>) {
		stateFlow = messageFlow
	}

	override fun start(entityId: Int) {
		VoipHeartbeat.startWebrtc(entityId)
	}

	private fun startIncomingTimer() {
		// Each start function cancels the timers of earlier stages, then returns early if its own
		// timer is already running. The countdown therefore measures time since the stage was
		// first seen, not since the last poll.
		idleTimer?.cancel()
		idleTimer = null
		requestingTimer?.cancel()
		requestingTimer = null
		callingTimer?.cancel()
		callingTimer = null

		if (incomingTimer != null) {
			return
		}
		// 30 s in total, ticking every 500 ms with no work done per tick.
		incomingTimer = object: CountDownTimer2(30 * 1000, 500L) {
			override fun onTick(millisUntilFinished: Long) { }

			override fun onFinish() {
				// Cancelling the loop first means no later poll overwrites the timeout value; the
				// published request carries no entityId.
				connectJob?.cancel()
				messageFlow.value = ConfigRequest(type = SessionType.INCOMING_TIMEOUT)
			}
		}
		incomingTimer?.start()
	}

	private fun startCallingTimer() {
		// The idle and requesting timers are cancelled, but incomingTimer is left running.
		idleTimer?.cancel()
		idleTimer = null
		requestingTimer?.cancel()
		requestingTimer = null
		if (callingTimer != null) {
			return
		}
		callingTimer = object: CountDownTimer2(30 * 1000, 500L) {
			override fun onTick(millisUntilFinished: Long) {

			}
			override fun onFinish() {
				connectJob?.cancel()
				messageFlow.value = ConfigRequest(type = SessionType.CALLING_TIMEOUT)
			}
		}
		callingTimer?.start()
	}

	private fun startConnectingTimer() {
		idleTimer?.cancel()
		idleTimer = null
		requestingTimer?.cancel()
		requestingTimer = null
		callingTimer?.cancel()
		callingTimer = null
		incomingTimer?.cancel()
		incomingTimer = null
		if (connectingTimer != null) {
			return
		}
		// Connecting gets the longest window, 40 s, and cancels every earlier-stage timer.
		connectingTimer = object: CountDownTimer2(40 * 1000, 500L) {
			override fun onTick(millisUntilFinished: Long) {

			}
			override fun onFinish() {
				// Also posts a log line to the event bus at once (delay 0).
				LiveEventBus.get("event_voip_log", String::class.java)
					.postDelay("state connecting timeout[${40 * 1000}ms]", 0)
				connectJob?.cancel()
				messageFlow.value = ConfigRequest(type = SessionType.CONNECTING_TIMEOUT)
			}
		}
		connectingTimer?.start()
	}

	private fun startIdleTimer() {
		requestingTimer?.cancel()
		requestingTimer = null
		callingTimer?.cancel()
		callingTimer = null
		incomingTimer?.cancel()
		incomingTimer = null
		if (idleTimer != null) {
			return
		}
		// Idle times out after 20 s and leaves connectingTimer running.
		idleTimer = object: CountDownTimer2(20 * 1000, 500L) {
			override fun onTick(millisUntilFinished: Long) {

			}
			override fun onFinish() {
				connectJob?.cancel()
				// Publishes CONNECTING_TIMEOUT, the same type the connecting timer uses.
				messageFlow.value = ConfigRequest(type = SessionType.CONNECTING_TIMEOUT)
			}
		}
		idleTimer?.start()
	}

	private fun startRequestingTimer() {
		// Only the idle timer is cancelled here; calling and incoming timers keep running if
		// already set.
		idleTimer?.cancel()
		idleTimer = null
		if (requestingTimer != null) {
			return
		}
		requestingTimer = object: CountDownTimer2(30 * 1000, 500L) {
			override fun onTick(millisUntilFinished: Long) {

			}
			override fun onFinish() {
				connectJob?.cancel()
				messageFlow.value = ConfigRequest(type = SessionType.REQUESTING_TIMEOUT)
			}
		}
		requestingTimer?.start()
	}
}
