package links

import android.util.Patterns
import java.util.regex.Pattern

/**
 * Patterns of links that the app opens itself.
 */
object LinkPatterns {
    /** A jalberio:// link, or a web link whose host is a jalberio domain or a subdomain of one, up to the next white space. */
    const val jalberioLinkRegex = "(jalberio://\\S+)|(https?://(?:[\\w-]+\\.)*jalberio\\.[a-z]+(?![\\w.-])(/\\S*)?)"

    /** A web address, as the platform finds them in text. */
    @JvmField
    val WEB_URL: Pattern = Patterns.WEB_URL
}
