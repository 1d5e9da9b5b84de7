/*
 * Distinguishes idle, available and unavailable location states, the last carrying optional error
 * text.
 */
package com.jalberio.im.component.map.location

sealed class LocationState {
    object Idle : LocationState()
    object Available : LocationState()
    data class Unavailable(val errMsg: String? = null) : LocationState()
}
