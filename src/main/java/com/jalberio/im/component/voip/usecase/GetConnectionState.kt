/*
 * Gives callers the connection-state flow, or the repository's network error, through the use-case
 * interface.
 */
package com.jalberio.im.component.voip.usecase

import arrow.core.Either

import com.jalberio.im.component.voip.domain.entity.ConnectionState
import com.jalberio.im.component.voip.domain.repository.SessionRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.StateFlow

class GetConnectionState @Inject constructor(
    private val repository: SessionRepository
) : UseCase<Unit, StateFlow<ConnectionState>>() {
    /**
     * Returns the repository value as it is; Either's covariance widens its types to Exception and
     * StateFlow.
     */
    override fun execute(arg: Unit): Either<Exception, StateFlow<ConnectionState>> = repository.connectionState
}
