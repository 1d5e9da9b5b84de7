/*
 * Event carrying a peer id and an optional background image Uri, serializable.
 */
package com.jalberio.im.component.message.event

import android.net.Uri
import java.io.Serializable

data class EventBackGroundChanged(val peerId: Int, val uri: Uri?): Serializable
