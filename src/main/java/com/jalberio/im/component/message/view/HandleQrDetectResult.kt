/*
 * Handler for QR detection results that takes no input and does nothing.
 */
package com.jalberio.im.component.message.view

internal fun handleQrDetectResult() {
}
