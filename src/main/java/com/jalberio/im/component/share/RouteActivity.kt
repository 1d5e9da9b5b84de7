/*
 * Routes an incoming intent as soon as the screen is created. It flags the intent as routed and
 * shows a loading state. If the process, login state or main screen is not ready, it hands the
 * intent to BootActivity and closes itself; otherwise it dispatches the intent in place through
 * dispatchIntent. The companion holds a shared pendingShareUrl and opens a URL with an ACTION_VIEW
 * intent.
 */
package com.jalberio.im.component.share

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.jeremyliao.liveeventbus.LiveEventBus
import app.res2.LayoutRes2
import com.jalberio.im.component.boot.BootActivity
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.dispatchIntent
import com.jalberio.im.core.BaseActivity
import unnamed.LoginRepository

class RouteActivity : BaseActivity() {

	private fun dispatchRoute() {
		// The extra is added before the branch, so whichever path receives the intent gets it
		// flagged.
		intent?.putExtra("intent_from_route", true)
		showLoading()

		// Any one of these four conditions sends the intent through boot. Only when all pass is it
		// dispatched here, and this method then leaves the activity open.
		if (AppStatusManager.isProcessInvalid() || !LoginRepository.isLogin || intent == null || !MainActivity.isReady) {
			BootActivity.launchWithIntent(this, intent)
			finish()
		} else {
			intent?.apply {
				this@RouteActivity.dispatchIntent(this)
			}
		}
	}

	companion object {
		var pendingShareUrl = ""

		fun openUri(context: Context, url: String) {
			val uri = Uri.parse(url)
			context.startActivity(Intent(Intent.ACTION_VIEW, uri))
		}
	}

	override fun setStatusBar() {
	}

	override fun finish() {
		super.finish()
	}


	override fun onCreate(savedInstanceState: Bundle?) {
		LiveEventBus.get("event_clear_input_focus", Boolean::class.javaObjectType).postDelay(true, 0L)
		super.onCreate(savedInstanceState)
		setContentView(LayoutRes2.activity_route)
		dispatchRoute()
	}
}
