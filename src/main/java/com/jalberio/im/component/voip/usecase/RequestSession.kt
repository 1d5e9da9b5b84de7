/*
 * Asks the repository to open a session with the given peer id, and passes on its Either result
 * unchanged.
 */
package com.jalberio.im.component.voip.usecase

import arrow.core.Either

import com.jalberio.im.component.voip.domain.repository.SessionRepository

import javax.inject.Inject

class RequestSession @Inject constructor(
    val repository: SessionRepository
) : UseCase<Int, Unit>() {
    override fun execute(arg: Int): Either<Exception, Unit> = repository.requestSession(arg)
}
