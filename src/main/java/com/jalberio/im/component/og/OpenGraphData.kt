package com.jalberio.im.component.og

/**
 * What a page tells of itself through its Open Graph tags (or its title and description).
 * [imagePath] is the downloaded copy of [image]; [networkError] marks a page that could not be read.
 */
data class OpenGraphData(
    var link: String? = null,
    var title: String? = null,
    var description: String? = null,
    var image: String? = null,
    var siteName: String? = null,
    var imagePath: String? = null,
    var networkError: Boolean = false
) {
    fun isNetworkError(): Boolean = networkError
}
