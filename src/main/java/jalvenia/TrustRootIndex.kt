package jalvenia

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

/**
 * Indexes trusted CA certificates by subject to find the certificate that signed a given certificate.
 */
class TrustRootIndex(vararg trustedCerts: X509Certificate) : TrustRootProvider {

    /**
     * Maps from the subject attribute to the trusted CA certificates. It is possible that there are
     * multiple CAs for the same subject with different public keys.
     */
    private val certsBySubject: Map<X500Principal, Set<X509Certificate>>

    /**
     * LinkedHashMap and LinkedHashSet keep insertion order, so findIssuer tries same-subject
     * candidates in the order given. An equal certificate passed twice collapses into one set
     * entry.
     */
    init {
        val result = LinkedHashMap<X500Principal, MutableSet<X509Certificate>>()
        for (trustedCert in trustedCerts) {
            val subject = trustedCert.subjectX500Principal
            result.getOrPut(subject) { LinkedHashSet() }.add(trustedCert)
        }
        certsBySubject = result
    }

    /**
     * A name match on the issuer principal alone is not enough, because the signature must also
     * verify. The result is null when no subject matches or no candidate key verifies.
     */
    override fun findIssuer(cert: X509Certificate): X509Certificate? {
        val subject = cert.issuerX500Principal
        val subjectCas = certsBySubject[subject] ?: return null

        // Check each candidate for the issuer of the cert.
        var issuer: X509Certificate? = null
        for (candidateIssuer in subjectCas) {
            // Any exception from verify, not only GeneralSecurityException, counts as a non-match.
            try {
                // Use the public key from this issuer to see if it signed the certificate.
                cert.verify(candidateIssuer.publicKey)

                // Success. Return the first matching issuer.
                issuer = candidateIssuer
                break
            } catch (_: Exception) {
                // Indicates this candidate issuer was not the actual signer. Loop again.
            }
        }

        return issuer
    }

    /**
     * Equality compares the whole subject-to-certificates map by content.
     */
    override fun equals(other: Any?) = other === this || (other is TrustRootIndex && other.certsBySubject == certsBySubject)

    override fun hashCode() = certsBySubject.hashCode()
}
