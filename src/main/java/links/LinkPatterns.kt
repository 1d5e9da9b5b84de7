package links

/**
 * Patterns of links that the app opens itself.
 */
object LinkPatterns {
    /** A jalberio:// link, or a web link whose host names jalberio, up to the next white space. */
    const val jalberioLinkRegex = "(jalberio://\\S+)|(https?://[\\w.-]*jalberio[\\w.-]*(/\\S*)?)"
}
