/*
 * Hands one RtcData message to the repository for sending and returns its Either, whose Left holds
 * a network exception.
 */
package com.jalberio.im.component.voip.usecase

import arrow.core.Either

import com.jalberio.im.component.voip.domain.entity.RtcData
import com.jalberio.im.component.voip.domain.repository.SessionRepository

import javax.inject.Inject

class SendMessage @Inject constructor(
    private val repository: SessionRepository
) : UseCase<RtcData, Unit>() {
    override fun execute(arg: RtcData): Either<Exception, Unit> = repository.sendMessage(arg)
}
