package net

import okhttp3.internal.toCanonicalHost

/** Brings host names and IP literals to one written form before they are compared. */
object HostNormalizer {

    /**
     * The canonical form of [host]: lower case, IDN to ASCII, IPv6 literals in their shortest
     * form; null when the host is invalid.
     */
    @JvmStatic
    fun canonicalize(host: String): String? = host.toCanonicalHost()
}
