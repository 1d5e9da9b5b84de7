/*
 * Ends the session with the peer whose id is passed, and returns the repository's Either, with a
 * network failure on the left.
 */
package com.jalberio.im.component.voip.usecase

import arrow.core.Either

import com.jalberio.im.component.voip.domain.repository.SessionRepository

import javax.inject.Inject

class LeaveSession @Inject constructor(
    private val repository: SessionRepository
) : UseCase<Int, Unit>() {
    override fun execute(arg: Int): Either<Exception, Unit> = repository.leaveSession(arg)
}
