package com.jalberio.im.component.album.tools

import android.content.Context
import android.widget.Toast

object ToastUtils {
    @JvmStatic
    fun s(context: Context?, text: String?) {
        context ?: return
        Toast.makeText(context.applicationContext, text ?: "", Toast.LENGTH_SHORT).show()
    }
}
