/*
 * Answers OkHttp's 401 and 407 responses with Basic credentials taken from the JVM-wide
 * java.net.Authenticator. authenticate walks the challenges in order, asks for a password for each
 * Basic one, and returns the original request with the matching authorization header set.
 * Returning null tells OkHttp to give up and deliver the response as it is.
 */
package proxyauth

import java.net.Authenticator
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

import okhttp3.Credentials
import okhttp3.Dns
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class ProxyAuthenticator(
    private val dns: Dns = Dns.SYSTEM
) : okhttp3.Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        val challenges = response.challenges()
        val request = response.request
        val url = request.url
        // A 407 selects proxy authentication: host, port and requestor type come from the proxy
        // and the header is Proxy-Authorization; otherwise they come from the request URL.
        val isProxy = response.code == 407
        val selectedProxy = route?.proxy ?: Proxy.NO_PROXY

        for (challenge in challenges) {
            if (!"Basic".equals(challenge.scheme, ignoreCase = true)) {
                continue
            }

            // The route's own Dns takes precedence over the constructor's, which defaults to the
            // system resolver.
            val dns = route?.address?.dns ?: dns
            // When the authenticator supplies no credentials for a challenge, the loop moves on to
            // the next Basic challenge.
            val authenticator = if (isProxy) {
                val proxyAddress = selectedProxy.address() as InetSocketAddress
                Authenticator.requestPasswordAuthentication(
                    proxyAddress.hostName,
                    resolveProxyAddress(selectedProxy, url, dns),
                    proxyAddress.port,
                    url.scheme,
                    challenge.realm,
                    challenge.scheme,
                    url.toUrl(),
                    Authenticator.RequestorType.PROXY
                )
            } else {
                Authenticator.requestPasswordAuthentication(
                    url.host,
                    resolveProxyAddress(selectedProxy, url, dns),
                    url.port,
                    url.scheme,
                    challenge.realm,
                    challenge.scheme,
                    url.toUrl(),
                    Authenticator.RequestorType.SERVER
                )
            } ?: continue

            val headerKey = if (isProxy) "Proxy-Authorization" else "Authorization"
            // The password char array becomes a String and is encoded with the charset the
            // challenge names.
            val headerValue = Credentials.basic(
                authenticator.userName,
                authenticator.password.let { String(it) },
                challenge.charset
            )
            return request.newBuilder().header(headerKey, headerValue).build()
        }
        return null
    }

    /**
     * For a direct connection this is the first address DNS returns for the URL host; otherwise it
     * is the proxy socket's address.
     */
    fun resolveProxyAddress(
        proxy: Proxy,
        url: HttpUrl,
        dns: Dns
    ): InetAddress = if (proxy.type() == Proxy.Type.DIRECT) {
        dns.lookup(url.host).first()
    } else {
        (proxy.address() as InetSocketAddress).address
    }
}
