// Stand-in for the native deso-lib core: the links it makes and reads (user links, space links, migration codes).
package com.jalberio.stub.deso

object DesoLinks {
    private const val PREFIX = "[[wire"
    private const val SUFFIX = "]]"
    // the app tells a migration code by this beginning (scan, paste, chat links)
    private const val MIGRATE = "[[wire.mg::"
    // the app tells a space link by these beginnings (scan, paste, QR and invite-route checks): a feed's, a chat space's
    private const val FEED = "[[wire.cmmt.feed::"
    private const val SPACE = "[[wire.cmmt.space::"

    fun userLink(uid: String) = "$PREFIX:u:$uid$SUFFIX"

    fun migrateLink(token: String) = "$MIGRATE$token$SUFFIX"

    fun spaceLink(addr: String, feed: Boolean) = (if (feed) FEED else SPACE) + addr + SUFFIX

    /** Returns (kind, value) of a link this core made, or null. */
    fun parse(link: String): Pair<String, String>? {
        val t = link.trim()
        if (t.startsWith(MIGRATE) && t.endsWith(SUFFIX) && t.length > MIGRATE.length + SUFFIX.length) {
            return "m" to t.substring(MIGRATE.length, t.length - SUFFIX.length)
        }
        if (!t.startsWith(PREFIX) || !t.endsWith(SUFFIX)) return null
        listOf(FEED, SPACE).firstOrNull { t.startsWith(it) }?.let { p ->
            return if (t.length > p.length + SUFFIX.length) "c" to t.substring(p.length, t.length - SUFFIX.length) else null
        }
        val parts = t.substring(PREFIX.length, t.length - SUFFIX.length).trimStart(':').split(':', limit = 2)
        if (parts.size != 2 || parts[1].isEmpty()) return null
        return parts[0] to parts[1]
    }

    fun type(link: String): Int = when (parse(link)?.first) {
        "u" -> DesoCodes.LINK_USER
        "c" -> DesoCodes.LINK_COMMUNITY
        "m" -> DesoCodes.LINK_MIGRATE
        else -> DesoCodes.LINK_INVALID
    }
}
