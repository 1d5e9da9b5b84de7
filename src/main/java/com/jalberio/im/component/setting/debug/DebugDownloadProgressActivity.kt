package com.jalberio.im.component.setting.debug

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.lifecycle.lifecycleScope

import app.res2.LayoutRes2

import com.jalberio.im.component.commonui.progress.DownloadProgress
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.core.BaseActivity

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Test screen for the download progress ring: it fills from 0 to 100 in steps of 10 and starts over.
 */
class DebugDownloadProgressActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_debug_download_state)
        val progress = DownloadProgress(this, null)
        val container = (findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup)
            .getChildAt(0) as LinearLayout
        container.addView(progress, LinearLayout.LayoutParams(48.dpToPx(), 48.dpToPx()))
        lifecycleScope.launch {
            while (isActive) {
                // Each step animates for a second, so the next one waits for it.
                for (value in 0..100 step 10) {
                    progress.progress = value
                    delay(1100)
                }
            }
        }
    }
}
