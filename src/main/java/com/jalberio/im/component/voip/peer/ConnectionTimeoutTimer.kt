/*
 * Gives a dropped peer connection ten seconds, ticking every 500 ms without acting, then emits an
 * ENDING request on the service socket's message flow to end the call.
 */
package com.jalberio.im.component.voip.peer

import com.jalberio.im.component.utils.CountDownTimer2
import com.jalberio.im.component.voip.type.SessionType
import com.jalberio.im.component.voip.domain.entity.RtcData as ConfigRequest

class ConnectionTimeoutTimer(private val service: PeerService) :
    CountDownTimer2(10000L,
        500L) {
    override fun onTick(millisUntilFinished: Long) {

    }

    override fun onFinish() {
        service.socket.messageFlow.tryEmit(
            ConfigRequest(SessionType.ENDING)
        )
    }
}
