/*
 * Gives callers the session state flow, or the repository's network error, through the use-case
 * interface.
 */
package com.jalberio.im.component.voip.usecase

import arrow.core.Either

import com.jalberio.im.component.voip.domain.entity.Session
import com.jalberio.im.component.voip.domain.repository.SessionRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.StateFlow

class GetSession @Inject constructor(
    private val repository: SessionRepository
) : UseCase<Unit, StateFlow<Session>>() {
    /**
     * Typed as a read-only StateFlow, so callers cannot set the session through this result
     * without a cast.
     */
    override fun execute(arg: Unit): Either<Exception, StateFlow<Session>> = repository.session
}
