package jalvenia

import java.security.GeneralSecurityException
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.util.ArrayDeque
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * A chain cleaner that orders the chain from the leaf certificate up to a certificate found by
 * [trustRoots], checking that each certificate is signed by the next one.
 */
class ChainCleaner(
    private val trustRoots: TrustRootProvider
) : CertificateChainCleaner() {

    /**
     * An empty chain makes removeFirst throw NoSuchElementException rather than
     * SSLPeerUnverifiedException. The first certificate is always kept as the leaf.
     */
    override fun cleanChain(chain: List<Certificate>, hostname: String): List<Certificate> {
        val queueChain = ArrayDeque(chain)
        val cleanedChain = mutableListOf<Certificate>()

        // Pick the first certificate in the chain as the starting point.
        cleanedChain.add(queueChain.removeFirst())

        // Determine the issuer by traversing the chain of signing certificates as provided
        // by the server in the TLS handshake. These certificates might not be trusted.
        var foundTrustedRoot = false
        // Each round appends at most one certificate or returns. After 9 rounds without returning,
        // the chain is rejected as too long.
        for (i in 0 until 9) {
            // Every certificate must be an X509Certificate, or this cast throws
            // ClassCastException.
            val toVerify = cleanedChain[cleanedChain.size - 1] as X509Certificate

            val trustedRoot = trustRoots.findIssuer(toVerify)

            // A signer known to trustRoots takes precedence over any certificate the server sent.
            if (trustedRoot != null) {
                // Don't repeat the leaf when it is itself the trusted certificate.
                if (cleanedChain.size > 1 || toVerify != trustedRoot) {
                    cleanedChain.add(trustedRoot)
                }

                // The chain has reached a trusted certificate.
                foundTrustedRoot = true

                // We've found a self-signed certificate which is the root of the chain.
                if (verifySignedBy(trustedRoot, trustedRoot)) {
                    return cleanedChain
                }

                // The trusted certificate is not self-signed, so the next round looks for its
                // issuer, first in trustRoots and then among the remaining server certificates.
                continue
            }

            var rootFound = false

            // Look to find a next certificate in the chain.
            val iterator = queueChain.iterator()
            // Remaining server certificates are tried in the order received, and the first one
            // that verifies wins. Removing it means each certificate is used at most once.
            while (iterator.hasNext()) {
                val deducedRoot = iterator.next() as X509Certificate

                // If we found a signer, break out of the inner loop.
                if (verifySignedBy(toVerify, deducedRoot)) {
                    iterator.remove()

                    cleanedChain.add(deducedRoot)

                    rootFound = true

                    break
                }
            }

            // All certificates in the chain were considered and no signer was found.
            if (!rootFound) {
                // Once a trusted certificate is in the chain, a missing higher signer still
                // returns the chain ending at that certificate.
                if (!foundTrustedRoot) {
                    throw SSLPeerUnverifiedException("Failed to find a trusted cert that signed $toVerify")
                }
                // A trusted certificate was already reached.
                return cleanedChain
            }
        }

        throw SSLPeerUnverifiedException("Certificate chain too long: $cleanedChain")
    }

    /**
     * Returns true if [toVerify] was issued and signed by [deducedSubject].
     */
    fun verifySignedBy(toVerify: X509Certificate, deducedSubject: X509Certificate): Boolean {
        // If they don't identify the same person, they can't have signed the certificate.
        if (toVerify.issuerDN != deducedSubject.subjectDN) return false

        // Only GeneralSecurityException counts as "not signed by"; any other exception from verify
        // propagates.
        return try {
            toVerify.verify(deducedSubject.publicKey)
            true
        } catch (_: GeneralSecurityException) {
            false
        }
    }

    /**
     * Two cleaners are equal when their trust roots are equal.
     */
    override fun equals(other: Any?) = other === this || other is ChainCleaner && other.trustRoots == trustRoots

    override fun hashCode() = trustRoots.hashCode()

    companion object
}
