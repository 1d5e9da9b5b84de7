/*
 * Wraps a server response: an error code, its message and a typed payload.
 */
package com.jalberio.im.component.network.data

data class ResponseData<T>(val errorCode: Int, val errorMsg: String, val data: T)
