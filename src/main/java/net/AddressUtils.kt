package net

import okhttp3.internal.canParseAsIpAddress

/** Tells IP literals from host names, as OkHttp parses them. */
object AddressUtils {

    /** True for an IPv4 or IPv6 literal (without brackets). */
    @JvmStatic
    fun isIpAddress(host: String): Boolean = host.canParseAsIpAddress()
}
