/*
 * OsnReceiver that ignores every payload and only logs a verbose line tagged deso.
 */
package com.jalberio.sdk.deso

import android.util.Log

class OsnNoneReceiver : OsnReceiver {
    override fun onCallback(data: ByteArray) {
        Log.v("deso", "OsnNoneReceiver::onCallback(), do nothing")
    }
}
