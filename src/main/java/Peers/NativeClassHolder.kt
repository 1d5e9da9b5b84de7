package Peers

import com.jalberio.sdk.deso.NativeClass

/**
 * Holds the single NativeClass that the app talks to. It is made on first use, so the native
 * library loads when the first call needs it.
 */
object NativeClassHolder {
    @JvmStatic
    val instance: NativeClass by lazy { NativeClass() }

    @JvmStatic
    fun nativeClass(): NativeClass = instance

    @JvmStatic
    fun nativeApi(): NativeClass = instance
}
