/*
 * Gives callers the incoming-message channel, or the repository's network error, through the
 * use-case interface.
 */
package com.jalberio.im.component.voip.usecase

import arrow.core.Either

import com.jalberio.im.component.voip.domain.entity.RtcData
import com.jalberio.im.component.voip.domain.repository.SessionRepository

import javax.inject.Inject

import kotlinx.coroutines.channels.Channel

class GetMessage @Inject constructor(
    private val repository: SessionRepository
) : UseCase<Unit, Channel<RtcData>>() {
    /**
     * A Channel delivers each element to only one receiver, so several readers of this channel
     * compete for messages.
     */
    override fun execute(arg: Unit): Either<Exception, Channel<RtcData>> = repository.messages
}
