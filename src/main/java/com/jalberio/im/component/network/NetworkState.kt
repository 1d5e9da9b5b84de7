/*
 * Integer codes for network connection states, with NONE as zero.
 */
package com.jalberio.im.component.network

object NetworkState {

    const val NONE: Int = 0

    const val CONNECT: Int = 0x1

    const val WIFI: Int = 0x2

    const val CELLULAR: Int = 0x3
}
