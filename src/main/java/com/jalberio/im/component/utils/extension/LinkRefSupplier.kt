/*
 * Supplies the link held in a Ref, reading the current element on each getLink call.
 */
package com.jalberio.im.component.utils.extension

import kotlin.jvm.internal.Ref
import qrcontent.LinkSupplier

class LinkRefSupplier(private val ref: Ref.ObjectRef<String>): LinkSupplier {
    override fun getLink(): String = ref.element
}
