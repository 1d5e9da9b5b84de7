package jalvenia

import java.security.cert.X509Certificate

/** Finds the trusted CA certificate that signed a given certificate. */
interface TrustRootProvider {

    /** The trusted certificate whose key verifies [cert], or null when none does. */
    fun findIssuer(cert: X509Certificate): X509Certificate?
}
