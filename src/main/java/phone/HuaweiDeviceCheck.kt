package phone

import android.os.Build

/**
 * Devices whose maker is Huawei (or its Honor brand).
 */
object HuaweiDeviceCheck {
    fun isHuawei(): Boolean =
        Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true) || Build.MANUFACTURER.equals("HONOR", ignoreCase = true)
}
