/*
 * Singleton no-argument function object; calling it performs no action whatsoever.
 */
package com.jalberio.im.component.connections

object HandleTitleBar6: () -> Unit {
    override fun invoke() {
    }
}
