/*
 * Pairs an untyped mutable list with a Long timestamp.
 */
package feed

data class FeedNotiPair(
    var list: ArrayList<Any>,
    var timestamp: Long)
