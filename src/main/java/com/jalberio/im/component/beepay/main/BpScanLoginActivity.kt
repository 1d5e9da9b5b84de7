/*
 * Shows a confirmation screen for a scanned login nonce. On confirm, it signs a request built from
 * the nonce and the current user id and sends it to the verify service. start() drops empty
 * nonces, and onCreate reads the nonce back from the same extra key. The authorizing flag makes
 * both buttons ignore taps until a build or sign failure clears it. Every server response or
 * request error shows its result and closes the screen one second later.
 */
package com.jalberio.im.component.beepay.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.network.VerifyApi
import com.gyf.immersionbar.ImmersionBar
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.beepay.network.BeeReqParam
import com.jalberio.im.component.beepay.network.BeeScanResp
import com.jalberio.im.component.beepay.network.BeeScanService
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.DialogWindowUtils
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.invokeThrottled
import com.jalberio.im.component.utils.extension.launchRequest
import com.jalberio.im.component.utils.extension.runDelayed
import com.jalberio.im.component.utils.extension.showScanFailedToast
import com.jalberio.im.component.utils.extension.showScanSuccessToast
import com.jalberio.im.component.utils.extension.showToastRes
import com.jalberio.im.core.BaseActivity
import logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.LoginRepository

class BpScanLoginActivity : BaseActivity() {

    companion object {
        fun start(context: Context, nonce: String) {
            // An empty nonce never opens the screen, so callers going through start() always pass
            // a non-empty extra.
            if (nonce.isEmpty()) return
            val intent = Intent(context, BpScanLoginActivity::class.java).apply {
                putExtra("intent_wallet_scan_login_nonce", nonce)
            }
            context.startActivity(intent)
        }
    }

    private var nonce = ""

    // Set once the authorization starts; blocks further button taps
    private var authorizing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_bp_scan_login)
        // orEmpty turns a missing extra into an empty string, which is then used as the nonce in
        // the request.
        nonce = intent.getStringExtra("intent_wallet_scan_login_nonce").orEmpty()

        findViewById<View>(ResourceIds.cancel).invokeThrottled {
            if (authorizing) return@invokeThrottled
            onBackPressed()
        }
        findViewById<View>(ResourceIds.ok).invokeThrottled {
            if (authorizing) return@invokeThrottled
            performAuthorize()
        }
    }

    /**
     * Transparent status bar with light icons; the navigation bar takes the same color
     * DialogWindowUtils supplies for dialog windows.
     */
    override fun setStatusBar() {
        ImmersionBar.with(this, false).apply {
            statusBarDarkFont(false)
            statusBarColor(ColorIds.transparent)
            navigationBarColorInt(DialogWindowUtils.getBottomNavigationColor())
            init()
        }
    }

    fun performAuthorize() {
        // The block lambda shows loading and sets authorizing on the calling thread before the IO
        // coroutine starts, so a second tap is already blocked. The onCancel lambda sends nothing
        // and only closes the screen after one second.
        ExtensionRunner.run(
            block = {
                showLoading()
                authorizing = true
                lifecycleScope.launch(Dispatchers.IO) {
                    // When AppStatusManager reports the process as killed, the coroutine ends here
                    // without building or sending a request.
                    if (AppStatusManager.isProcessKilled()) return@launch
                    try {
                        // Only address, nonce and timestamp are set here; every other field keeps
                        // its default from BeeReqParam.
                        val param = BeeReqParam(
                            address = LoginRepository.uid,
                            nonce = nonce,
                            timestamp = SettingRepository.getSystemCurrentTime().toString()
                        )
                        // The signature is computed from the same param object that is serialized
                        // below, so the signed data and the sent message come from one instance.
                        val sign = SettingRepository.generateBpScanLoginSig(param)

                        val paramStr = SettingRepository.moshi.adapter(BeeReqParam::class.java).toJson(param)

                        launchRequest<BeeScanResp> {
                            val service = VerifyApi.INSTANCE.createService(BeeScanService::class.java) as BeeScanService
                            call = service.login(
                                message = paramStr,
                                address = LoginRepository.uid,
                                signature = sign
                            )
                            onSuccess { resp ->
                                hideLoading()
                                // isDuplicate is checked first, so a response that passes both
                                // checks shows the expired QR code toast, not the success toast.
                                when {
                                    VerifyApi.INSTANCE.isDuplicate(resp) ->
                                        showToastRes(StringResourceIds.QRCODE_EXPIRED)

                                    VerifyApi.INSTANCE.isSuccess(resp) ->
                                        showScanSuccessToast()

                                    else -> showScanFailedToast()
                                }
                                // Whatever the toast, the screen closes one second after it is
                                // shown.
                                runDelayed(1000L) { onBackPressed() }
                            }
                            // Both error arguments are ignored: no toast is shown, and the loading
                            // state is hidden before the screen closes.
                            onError { _, _ ->
                                hideLoading()
                                runDelayed(1000L) { onBackPressed() }
                            }
                        }
                    } catch (e: Exception) {
                        // Failures while building or signing the request are logged and the
                        // buttons are released again.
                        e.printStackTrace()
                        Logger.e(e.message.orEmpty())
                        // The catch runs on the IO dispatcher, so the loading and flag reset is
                        // posted to Main.
                        lifecycleScope.launch(Dispatchers.Main) {
                            hideLoading()
                            authorizing = false
                        }
                    }
                }
            },
            onCancel = {
                runDelayed(1000L) {
                    onBackPressed()
                }
            }
        )
    }

}
