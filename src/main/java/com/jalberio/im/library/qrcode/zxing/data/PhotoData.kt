package com.jalberio.im.library.qrcode.zxing.data

import android.net.Uri

/** A picked or taken picture: its content uri and the file path it was read into. */
data class PhotoData(var uri: Uri?, var path: String)
