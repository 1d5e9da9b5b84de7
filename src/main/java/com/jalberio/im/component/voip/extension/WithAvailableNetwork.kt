/*
 * Wraps a value as Right when the network is available, or as a NetworkException Left otherwise,
 * and checks a server list for usable entries.
 */
package com.jalberio.im.component.voip.extension

import arrow.core.Either

import com.jalberio.im.component.voip.domain.entity.RtcServerData
import com.jalberio.im.component.voip.exception.AppExceptions
import com.jalberio.im.component.voip.network.NetworkHandler

fun <T> NetworkHandler.withAvailableNetwork(
    value: T
): Either<AppExceptions.NetworkException, T> {
    return if (isNetworkAvailable)
        Either.Right(value)
    else
        Either.Left(AppExceptions.NetworkException)
}


/**
 * True only when at least one server has non-empty urls; a null or empty list gives false.
 */
fun iceServersValid(servers: List<RtcServerData>?):Boolean {
    val data = mutableListOf<RtcServerData>()
    servers?.forEach {
        if (!it.urls.isNullOrEmpty()) {
            data.add(it)
        }
    }
    return data.isNotEmpty()
}
