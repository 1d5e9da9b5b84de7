/*
 * Singleton no-argument function object whose invocation does nothing at all.
 */
package com.jalberio.im.component.connections

object HandleTitleBar5: () -> Unit {
    override fun invoke() {
    }
}
