/*
 * Shows a diagnosis screen: a text block filled from SystemStatusViewModel's diagnosis LiveData
 * with push-token details appended, plus a network status line built from MainViewModel's
 * systemData. onCreate binds the views and then calls observeViewModels. That method attaches the
 * observers and then starts both loads. A network-changed event only re-fetches network state, and
 * the copy button puts the full diagnosis text on the clipboard.
 */
package com.jalberio.im.component.setting

import logging.Logger
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.application.WmDesoEventHelper
import com.jalberio.im.component.main.MainViewModel
import com.jalberio.im.component.notification.data.WmDesoEvent
import com.jalberio.im.component.setting.data.SystemStatusData
import com.jalberio.im.component.setting.model.SystemStatusViewModel
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.showToastByRes
import com.jalberio.im.core.BaseActivity
import unnamed.LoginRepository

class DiagnosisActivity: BaseActivity() {

    private val systemStatusViewModel: SystemStatusViewModel by viewModels()
    val mainViewModel: MainViewModel by viewModels()

    /**
     * Assigned in onCreate before observeViewModels runs, because the observers write to these
     * views; touching them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var netStatus: TextView
    lateinit var text: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_diagnosis)

        findViewById<View>(ResourceIds.view_activity_title_back).setOnClickListener {
            onBackClick(it)
        }

        findViewById<View>(ResourceIds.tv_title_copy).setOnClickListener {
            onCopyClick(it)
        }

        text = findViewById(ResourceIds.tv_activity_diagnosis)
        netStatus = findViewById(ResourceIds.tv_activity_diagnosis_net)

        // Must follow the findViewById calls above, since observer callbacks set text on the
        // lateinit views.
        observeViewModels()
    }

    fun observeViewModels() {
        // Any network-changed event, whatever its payload, only triggers a new fetch; the fresh
        // status comes back through the systemData observer below.
        observeEvent("osne_event_network_changed", WmDesoEvent::class.java, Observer<WmDesoEvent> {
            onNetworkChanged(it)
        })
        systemStatusViewModel.diagnosis.observe(this) {
            showDiagnosis(it)
        }
        mainViewModel.systemData.observe(this@DiagnosisActivity) { data ->
            updateNetStatus(data)
        }
        // Both loads start after the observers are attached, and their results come back through
        // the LiveData observed above.
        systemStatusViewModel.getDiagnosisContent()
        mainViewModel.fetchNetworkState()
    }


    /**
     * The raw diagnosis is set first, then appendPushInfo replaces the whole text with the same
     * data plus the push section, so the final text holds both.
     */
    private fun showDiagnosis(data: String) {
        text.text = data
        ExtensionRunner.runOnUi {
            appendPushInfo(data)
        }
    }


    private fun updateNetStatus(data: SystemStatusData?) {
        data?.let {
            // Example: internetOk true and swarmOk false gives "Internet Status:true ; Swarm Net
            // Status:false". A null value leaves the previous text untouched.
            netStatus.text = "Internet Status:" + it.internetOk + " ; Swarm Net Status:" + it.swarmOk
            Logger.d("diagnosis " + netStatus.text)
        }
    }


    private fun appendPushInfo(data: String) {
        // data is joined directly, so the push header starts on data's last line unless data ends
        // with a newline.
        text.text = "${data}" + "*** Set Push Identifier by Client ***\n" +
                "Set Result : ${WmDesoEventHelper.isFcmUploaded()}\n" +
                "Push Token : ${LoginRepository.fcmToken}"
    }

    private fun onNetworkChanged(event: WmDesoEvent) {
        mainViewModel.fetchNetworkState()
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun onCopyClick(view: View) {
        // Copies whatever the view shows at tap time, which after appendPushInfo includes the push
        // token section.
        val copyStr = text.text
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(null, copyStr)
        clipboard.setPrimaryClip(clip)
        showToastByRes(StringResourceIds.COPIED_TO_CLIPBORAD)
    }

}
