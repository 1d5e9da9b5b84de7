package jalvenia

import platform.Platform
import java.security.cert.Certificate
import javax.net.ssl.X509TrustManager

/**
 * Cleans a certificate chain by ensuring that the leaf certificate is signed by a trust anchor.
 */
abstract class CertificateChainCleaner {
    /**
     * Returns a cleaned, sorted certificate chain.
     * @param chain ordered list of certificates, with the leaf certificate first.
     * @param hostname the host the chain was presented for.
     */
    abstract fun cleanChain(chain: List<Certificate>, hostname: String): List<Certificate>

    /**
     * The concrete cleaner, and how it uses trustManager, depends on whatever Platform.get()
     * returns for the running platform.
     */
    companion object {
        /** Returns a chain cleaner built by the current platform for [trustManager].  */
        fun buildCleaner(trustManager: X509TrustManager) = Platform.get().buildCertificateChainCleaner(trustManager)
    }
}
