/*
 * Supplies a fixed link string to the QR generator through the LinkSupplier interface.
 */
package com.jalberio.im.component.utils.extension

import qrcontent.LinkSupplier

class HttpLinkSupplier(private val link: String) : LinkSupplier {
    override fun getLink(): String = link
}
