/*
 * Serializable event pairing msgCrc with its download progress value.
 */
package com.jalberio.im.library.imageviewer

import java.io.Serializable

data class EventDownloadProgressChanged(val msgCrc:Long, val progress:Int):Serializable
