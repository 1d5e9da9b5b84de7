package platform

import jalvenia.CertificateChainCleaner
import jalvenia.ChainCleaner
import jalvenia.TrustRootIndex
import javax.net.ssl.X509TrustManager

/** What the TLS layer needs from the platform it runs on. */
open class Platform {

    /** A cleaner that checks chains against the CA certificates [trustManager] accepts. */
    open fun buildCertificateChainCleaner(trustManager: X509TrustManager): CertificateChainCleaner =
        ChainCleaner(TrustRootIndex(*trustManager.acceptedIssuers))

    companion object {
        private val platform = Platform()

        @JvmStatic
        fun get(): Platform = platform
    }
}
