/*
 * Confirms the migration on the old device through the native layer and stores the Boolean outcome
 * in isAllSet.
 */
package com.jalberio.im.component.qr

import com.jalberio.im.component.utils.extension.toUtf8ByteArray
import Peers.NativeClassHolder

fun CodeMigrateActivity.confirmMigrateOnOldDevice(passcode: String?) {
    // A null passcode is sent as an empty byte array.
    val passcodeBytes = passcode?.toUtf8ByteArray() ?: byteArrayOf()
    isAllSet = NativeClassHolder.instance.osnMigrateConfirmOnOldDevice(passcodeBytes)
}
