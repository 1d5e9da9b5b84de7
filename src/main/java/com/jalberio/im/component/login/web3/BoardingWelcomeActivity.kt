/*
 * Shows a final welcome screen, drawn edge to edge with backPressEnabled cleared, whose start
 * button opens the main screen and then finishes this activity after any exit transition.
 */
package com.jalberio.im.component.login.web3

import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.utils.extension.setOnThrottledClick
import com.jalberio.im.core.BaseActivity
import app.binding.BoardingWelcomeBinding

class BoardingWelcomeActivity : BaseActivity() {

    val binding: BoardingWelcomeBinding by lazy {
        BoardingWelcomeBinding.inflate(layoutInflater)
    }

    /**
     * Left empty so the base activity's status bar setup is skipped, since edge-to-edge drawing is
     * enabled in onCreate.
     */
    override fun setStatusBar() {}

    private fun initView() {
        binding.apply {
            start.setOnThrottledClick {
                MainActivity.launchMain(this@BoardingWelcomeActivity)
                this@BoardingWelcomeActivity.finishAfterTransition()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        backPressEnabled = false
        setContentView(binding.root)
        initView()
    }
}
