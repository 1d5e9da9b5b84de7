package jalvenia

import net.AddressUtils
import net.HostNormalizer
import util.utf8Size
import java.security.cert.CertificateParsingException
import java.security.cert.X509Certificate
import java.util.Locale
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSession

/**
 * Verifies a host name against the subject alternative names of the peer certificate.
 */
object CertHostnameVerifier : HostnameVerifier {

    override fun verify(host: String, session: SSLSession): Boolean {
        // Hosts with any non-ASCII character are rejected before the certificate is read.
        return if (!isAsciiHost(host)) {
            false
        } else try {
            // Only the first peer certificate is matched. An SSLPeerUnverifiedException is an
            // SSLException, so an unverified peer yields false.
            val certificate = session.peerCertificates[0]
            matchesCertificate(host, certificate as X509Certificate)
        } catch (_: SSLException) {
            false
        }
    }

    /**
     * Treated as ASCII only when the char count equals utf8Size().
     */
    private fun isAsciiHost(host: String) = host.length == host.utf8Size().toInt()

    /**
     * Returns true if [certificate] matches [host] so that they can be verified.
     */
    fun matchesCertificate(host: String, certificate: X509Certificate) = when {
        // IP literals are checked only against IP address names and other hosts only against DNS
        // names. The subject common name is never consulted.
        AddressUtils.isIpAddress(host) -> matchesIpAddress(host, certificate)
        else -> matchesDnsName(host, certificate)
    }

    /**
     * Returns true if [certificate] is a match for [host] so that they can be verified.
     */
    private fun matchesDnsName(host: String, certificate: X509Certificate): Boolean {
        val normalized = normalizeHost(host)

        // General name type 2 is dNSName in X.509 subject alternative names.
        val subjectAltNames = subjectNamesOfType(certificate, 2)

        if (subjectAltNames.isEmpty()) {
            return false
        }

        for (subjectAltName in subjectAltNames) {
            if (matchesDnsPattern(normalized, subjectAltName)) return true
        }
        return false
    }

    /**
     * Returns true if [pattern] represents the host name given by [host].
     */
    private fun matchesDnsPattern(host: String?, pattern: String?): Boolean {
        // A leading dot or a doubled trailing dot is invalid, but a single trailing dot is
        // accepted as the absolute form.
        if (host.isNullOrEmpty() || host.startsWith(".") || host.endsWith("..")) {
            return false // Invalid host.
        }
        if (pattern.isNullOrEmpty() || pattern.startsWith(".") || pattern.endsWith("..")) {
            return false // Invalid pattern.
        }

        // Add trailing '.' and make comparisons case-insensitive.
        val hostNormalized = if (host.endsWith(".")) host else "$host."
        // The host was already lowercased by the caller, so only the pattern is normalized here.
        val patternNormalized = normalizeHost(if (pattern.endsWith(".")) pattern else "$pattern.")

        // If pattern does not have wildcard, do exact match.
        if (!patternNormalized.contains("*")) return hostNormalized == patternNormalized

        // A wildcard is only allowed as the whole leftmost label, like '*.pattern'.
        if (!patternNormalized.startsWith("*.") || patternNormalized.indexOf('*', 1) != -1) {
            // Rejects patterns such as "f*.example.com." or "*.*.example.com.".
            return false
        }

        // Try matching while omitting the first host label.
        if (hostNormalized.length < patternNormalized.length) {
            return false // Not enough characters to match the pattern.
        }

        if ("*." == patternNormalized) {
            // A bare "*." would otherwise match every single-label host.
            return false // Wildcard cannot match the final dot that separates labels.
        }

        // For example, "*.example.com." gives the suffix ".example.com.".
        val patternSuffix = patternNormalized.substring(1)
        if (!hostNormalized.endsWith(patternSuffix)) {
            return false // The hostNormalized doesn't match the pattern's "domain name" suffix.
        }

        // This confirms that the end of hostNormalized is a domain name label boundary.
        // As long as there are no dots between the start of the host and the known-good
        // domain name suffix, the hostNormalized matches the pattern.

        // Number of characters in hostNormalized to be matched against the pattern.
        // Example hostNormalized: foo.com.; patternSuffix: .com. Need to match foo.com. against *.com.
        val hostNonSuffixLength = hostNormalized.length - patternSuffix.length
        if (hostNonSuffixLength <= 0) {
            return true
        }
        // The wildcard covers exactly one label. For "foo.example.com." the prefix "foo" has no
        // dot, so it matches. For "a.b.example.com." the prefix is "a.b", where lastIndexOf finds
        // index 1, so it does not match.
        val nextPeriod = hostNormalized.lastIndexOf('.', hostNonSuffixLength - 1)
        return nextPeriod == -1
    }

    /**
     * Returns true if [certificate] matches [ipAddress].
     */
    private fun matchesIpAddress(ipAddress: String, certificate: X509Certificate): Boolean {
        // Both the host and each IP name are compared only after HostNormalizer.canonicalize.
        val normalizedAddress = HostNormalizer.canonicalize(ipAddress)

        return subjectNamesOfType(certificate, 7).any {
            normalizedAddress == HostNormalizer.canonicalize(it)
        }
    }

    /**
     * Lowercases [host] if it is all-ASCII; other hosts are returned unchanged.
     */
    private fun normalizeHost(host: String) = when {
        // Non-ASCII hosts keep their case, so comparisons on them are case-sensitive.
        isAsciiHost(host) -> host.lowercase(Locale.US)
        else -> host
    }

    /**
     * Returns the subject alternative names of [certificate] of type [nameType]
     * (7 for IP addresses, 2 for DNS names).
     */
    private fun subjectNamesOfType(certificate: X509Certificate, nameType: Int) = try {
        // A certificate without the extension returns null here, which becomes an empty list. A
        // parse failure also gives an empty list, so nothing matches.
        certificate.subjectAlternativeNames
            ?.filter { it != null && it.size >= 2 && it[0] == nameType }
            ?.mapNotNull { it[1] as String? }
            ?: emptyList()
    } catch (_: CertificateParsingException) {
        emptyList()
    }

    fun allSubjectNames(certificate: X509Certificate): List<String> {
        // IP address names come first, followed by DNS names.
        return subjectNamesOfType(certificate, 7) + subjectNamesOfType(certificate, 2)
    }
}
