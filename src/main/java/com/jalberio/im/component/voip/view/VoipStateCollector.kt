/*
 * Turns each VoIP state from a flow into screen and call-control changes on the voip activity. For
 * every state it first cancels vibration and updates the state view, then branches on the
 * connection state's name. Ringing states set a call tone. Talking switches layouts, routes audio
 * or sets up video, and tells the peer whether the camera is on. Failure and end states disable
 * controls, set a tone, pause, then finish the activity. The static VoipActivity flags isCaller
 * and isVideoCall, read at collection time, decide parts of the path taken.
 */
package com.jalberio.im.component.voip.view

import logging.Logger
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.voip.domain.entity.RemoteRtcPeerData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import com.jalberio.im.component.voip.utils.VibrateUtil as VibrationHelper
import phone.HuaweiDeviceCheck
import app.res2.StringResourceIds

class VoipStateCollector(private val activity: VoipActivity) : FlowCollector<com.jalberio.im.component.voip.viewmodel.VoipState> {
    
        /**
         * Each flow value is handed to collectState, which is public and can also be called
         * directly.
         */
        override suspend fun emit(value: com.jalberio.im.component.voip.viewmodel.VoipState) {
            collectState(value)
        }

        suspend fun collectState(voipState: com.jalberio.im.component.voip.viewmodel.VoipState) {
            Logger.info("voip state flow collect: $voipState")

            // Cancelling on every state stops the incoming-call vibration as soon as any later
            // state arrives.
            VibrationHelper.cancel(activity)

            activity.stateView.setState(voipState.connectionState, VoipActivity.isVideoCall)

            // Matching is on the constant's name string, so a renamed constant silently loses its
            // branch. Names not listed get only the cancel and state-view update above.
            when (voipState.connectionState.name) {
                "CALLING_CALLER" -> {
                    activity.appendVoipLog("state : caller calling")
                    activity.viewModel.updateCallTone(2)
                    return
                }

                "INCOMING_CALLEE" -> {
                    activity.appendVoipLog("state : callee incoming call")
                    // When the static caller flag is set, it is cleared and the call is declined,
                    // so no tone or vibration starts.
                    if (VoipActivity.isCaller) {
                        Logger.info("voip state flow collect: $voipState, but is caller, ready to auto accept")
                        VoipActivity.isCaller = false
                        activity.performDecline()
                        return
                    }

                    // Tone code 2 is shared by both ringing states, 0 is used by talking and 1 by
                    // every ending branch.
                    activity.viewModel.updateCallTone(2)
                    VibrationHelper.vibrate(activity, longArrayOf(0, 200, 100, 200, 100, 500), 1)
                    return
                }

                "CONNECTING" -> {
                    activity.appendVoipLog("state : connecting")
                    return
                }

                "TALKING" -> {
                    activity.appendVoipLog("state : talking")
                    // The mute button is enabled here only on Huawei devices; elsewhere its
                    // enabled state is left unchanged.
                    if (HuaweiDeviceCheck.isHuawei()) {
                        Logger.debug("voip audio mute is huawei")
                        activity.mute.isEnabled = true
                    }
                    activity.startFloatingService()
                    if (VoipActivity.isVideoCall) {
                        activity.videoTogglesContainer.setVisibleIf(true)
                        activity.voiceTogglesContainer.setVisibleIf(false)
                        if (!VoipActivity.isCaller) activity.viewModel.onCalleeVideoConnected()
                        activity.containerFirstSight.setVisibleIf(false)
                        activity.overlay.setOnClickListener(VideoToggleClickListener(activity))
                        // A swapped feed layout is reset before the floating tiny video is set up.
                        if (activity.isSwapped) activity.setSwappedFeeds(false, true)
                        // pipContainer must be non-null in a video call, or the !! throws.
                        activity.initFloatingTinyVideo(activity.pipContainer!!)
                        // The main renderer shows only if the local video toggle is selected, and
                        // the pip renderer only if remote video is on.
                        activity.getMainRendererOf()?.setVisibleIf(activity.toggleVideo.selectedState)
                        activity.pipRenderer?.setVisibleIf(activity.isRemoteVideoOn)
                        activity.viewModel.onVideoConnected()
                    } else {
                        activity.audioManager?.routeVoiceCall()
                    }
                    activity.viewModel.updateCallTone(0)
                    activity.hangup.text = activity.getString(StringResourceIds.HANG_UP)
                    activity.containerCalleeDisconnected.setVisibleIf(false)
                    activity.containerConnected.setVisibleIf(true)
                    // Runs for both audio and video calls, so the peer always learns the local
                    // camera state on connect.
                    activity.viewModel.sendPeerData(RemoteRtcPeerData(cameraOn = activity.toggleVideo.selectedState))
                    return
                }

                "ENDING" -> {
                    activity.appendVoipLog("state : ending")
                    activity.disableButtons()
                    activity.disableToggleClicks()
                    activity.viewModel.updateCallTone(1)
                    // The delay runs on the IO dispatcher, and withContext then resumes on the
                    // caller's context for finish. emit does not return before finish, so no
                    // further state is handled during the pause.
                    withContext(Dispatchers.IO) {
                        delay(500)
                    }
                    activity.finish()
                    return
                }

                "CONNECT_FAILED" -> {
                    activity.appendVoipLog("state : connect failed")
                    activity.disableButtons()
                    activity.disableToggleClicks()
                    activity.viewModel.updateCallTone(1)
                    withContext(Dispatchers.IO) {
                        delay(500)
                    }
                    activity.finish()
                    return
                }

                "NETWORK_ERROR" -> {
                    activity.appendVoipLog("state : network error")
                    showToast(StringResourceIds.NETWORK_IS_NOT_AVAILABLE)
                    activity.disableButtons()
                    activity.disableToggleClicks()
                    activity.viewModel.updateCallTone(1)
                    withContext(Dispatchers.IO) {
                        delay(500)
                    }
                    activity.finish()
                    return
                }

                "NOT_ANSWERED_CALLER" -> {
                    activity.appendVoipLog("state : not answer")
                    activity.disableButtons()
                    activity.disableToggleClicks()
                    activity.viewModel.updateCallTone(1)
                    withContext(Dispatchers.IO) {
                        delay(500)
                    }
                    activity.finish()
                    return
                }

                "REQUEST_FAILED_CALLER" -> {
                    // Unlike the other ending branches, toggle clicks stay enabled and the pause
                    // is 800 ms instead of 500 ms.
                    activity.appendVoipLog("state : request failed")
                    activity.disableButtons()
                    activity.viewModel.updateCallTone(1)
                    withContext(Dispatchers.IO) {
                        delay(800)
                    }
                    activity.finish()
                    return
                }

                "REQUESTING_CALLER" -> {
                    // Requesting is matched but has no action beyond the common steps above.
                    return
                }
            }
        }
    
}
