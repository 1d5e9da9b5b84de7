/*
 * Shows the app's version screen: the local version name, a details line rebuilt from a backend
 * version string, and an update button whose state follows the remote update status. onCreate
 * looks up the views, then binds listeners, then registers LiveData observers, and onResume
 * fetches the remote version again each time the screen returns. Rapid taps on the logo, counted
 * across touch events in touchCount and touchCountStartMs, unlock a test editor bound to the
 * "version_test" key-value entry and, outside release builds, a log-share button.
 */
package com.jalberio.im.component.setting

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import com.tencent.mmkv.MMKV
import com.jeremyliao.liveeventbus.LiveEventBus
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.commonui.CommonButton
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.setting.data.RemoteAppVersion
import com.jalberio.im.component.setting.model.SystemStatusViewModel
import com.jalberio.im.component.utils.AppVersionUtil
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.extension.KvType
import com.jalberio.im.component.utils.extension.runOnMain
import com.jalberio.im.component.utils.extension.defaultKv
import com.jalberio.im.component.utils.extension.openGraphKv
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.isGooglePlay
import com.jalberio.im.component.utils.extension.putKv
import com.jalberio.im.component.utils.extension.setOnThrottledClickListener
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showFailureToast
import com.jalberio.im.component.utils.extension.showSuccessToast
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.web.WebViewActivity
import com.jalberio.im.core.BaseActivity
import Peers.UpdateStatus
import java.io.File
import java.util.Date
import logging.Logger
import unnamed.LoginRepository

class VersionActivity : BaseActivity() {

    /**
     * Created lazily by the activity-scoped viewModels delegate, so it survives configuration
     * changes.
     */
    private val systemStatusViewModel: SystemStatusViewModel by viewModels()

    private lateinit var back: View
    private lateinit var version: TextView
    private lateinit var logo: ImageView
    private lateinit var details: TextView
    private lateinit var update: CommonButton
    private lateinit var logShare: CommonButton
    /**
     * Number of ACTION_DOWN events in the current tap window; reset to 1 when a new window opens.
     */
    private var touchCount: Int = 0
    /**
     * Time of the window's first tap in epoch ms; 0 means no window has started yet.
     */
    private var touchCountStartMs: Long = 0
    private lateinit var versionTestContainer: View
    private lateinit var versionTestEdit: EditText
    private lateinit var versionTestConfirm: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_version)
        // initView must run first because the listeners and observers below touch its lateinit
        // views.
        initView()
        bindListeners()
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        systemStatusViewModel.fetchRemoteAppVersion()
    }

    /**
     * Holds the local version name; only read while building the header text.
     */
    private var versionInfo: String? = null
    private fun initView() {
        version = findViewById(ResourceIds.tv_activity_version_app_version)
        logo = findViewById(ResourceIds.iv_activity_version_app_logo)
        details = findViewById(ResourceIds.tv_activity_version_app_version_details)
        update = findViewById(ResourceIds.tv_activity_version_update)
        logShare = findViewById(ResourceIds.tv_activity_version_share_log)
        logShare.setVisibleIf(false)
        // The button starts disabled until a remote status arrives and turns it on.
        disableUpdateButton()
        back = findViewById(ResourceIds.view_activity_title_back)
        versionInfo = AppVersionUtil.getVersionName(this)
        version.text = "${getString(StringResourceIds.VERSION_ENTRY)} $versionInfo"

        versionTestContainer = findViewById(ResourceIds.view_version_test_container)
        versionTestEdit = findViewById(ResourceIds.et_activity_version_test)
        versionTestConfirm = findViewById(ResourceIds.tv_activity_version_test)
    }


    private fun bindListeners() {
        back.setOnThrottledClickListener { goBack() }

        // Starts as up to date; enableUpdateButton and disableUpdateButton switch it with the
        // remote status.
        update.text = getString(StringResourceIds.UP_TO_DATE)
        update.setOnClickListener { openStoreListing() }

        versionTestConfirm.setOnClickListener { saveVersionTest(it) }

        logShare.text = "Share Log"
        logShare.setOnClickListener { shareLog() }

        logo.setOnTouchListener { v, event -> onLogoTouch(v, event) }
    }

    private fun observeViewModel() {
        systemStatusViewModel.version.observe(this) { onDesoVersionChanged(it) }
        // The version observer is registered before the load is requested, so the result reaches
        // onDesoVersionChanged.
        systemStatusViewModel.getDesoVersion()
        systemStatusViewModel.remoteAppVersion.observe(this) { onRemoteVersionChanged(it) }
    }

    private fun onRemoteVersionChanged(version: RemoteAppVersion?) {
        if (version == null) {
            disableUpdateButton()
            return
        }
        // The key includes the version, so a separate flag is stored for each distinct latest
        // version.
        putKv("version_red_dot" + version.lastestVersion, true)
        // A delay of 0 posts the latest version to "event_minor_update" subscribers without
        // waiting.
        LiveEventBus.get("event_minor_update", String::class.java)
            .postDelay(version.lastestVersion, 0)
        // Reset first so that ERROR, -1 and any unmatched status leave the button disabled.
        disableUpdateButton()

        if (version.status == -1) return
        if (version.status == UpdateStatus.ENFORCED) {
            enableUpdateButton()
            Logger.d("version remote status:${version.status}, version:osne_upgrade_enforced")
        } else if (version.status == UpdateStatus.ERROR) {
            Logger.d("version remote status:${version.status}, version:osne_upgrade_error")
        } else if (version.status == UpdateStatus.MAJOR) {
            enableUpdateButton()
            Logger.d("version remote status:${version.status}, version:osne_upgrade_major")
        } else if (version.status == UpdateStatus.MINOR) {
            enableUpdateButton()
        }
    }

    private fun onDesoVersionChanged(version: String?) {
        if (version.isNullOrEmpty()) {
            return
        }
        Logger.d("version deso raw: $version")
        var modified: String = version
        // If slicing throws, modified is never reassigned and the raw string is shown. For
        // example, with "Production" at position 0, index is -1 and slice(-1 until length) throws.
        kotlin.runCatching {
            if (modified.contains(DESO_PRODUCTION)) {
                // Index of the character just before "Production". For "v1.2 Production Release"
                // it is 4, giving h = "v1.2" and the tail " Production Release", which becomes "
                // Production Release/GP" on Google Play.
                val index = modified.indexOf(DESO_PRODUCTION) - 1
                val h = modified.slice(0 until index)
                val env = when {
                    isGooglePlay() -> "GP"
                    else -> "EA"
                }
                modified = h + "\n" + when {
                    modified.contains(DESO_RELEASE) -> modified.slice(index until modified.length)
                        .replace(DESO_RELEASE, "$DESO_RELEASE/$env")
                    else -> modified.slice(index until modified.length)
                        .replace(DESO_DEVELOP, "Develop/$env")
                }
            }
        }

        // Shown immediately; the runOnMain block below then replaces it with the text plus the
        // client date line.
        details.text = modified
        Logger.d("version deso modified: $modified")
        runOnMain {
            updateDetailsText(modified)
        }
    }

    private fun updateDetailsText(ref: String) {
        // Formats a fixed timestamp, so the client date shown does not depend on the build or the
        // device clock.
        val androidVersionTestDate = DateFormatter.format(
            Date(1789454644984),
            DateFormatter.Template.STRING_WHOLE
        )
        details.text = "${ref} \n Android release client:${androidVersionTestDate}"
    }

    private fun goBack() {
        onBackPressed()
    }

    /**
     * Disabled and labelled up to date; also called from initView before any remote status is
     * known.
     */
    fun disableUpdateButton() {
        update.isEnabled = false
        update.text = getString(StringResourceIds.UP_TO_DATE)
    }

    fun enableUpdateButton() {
        update.isEnabled = true
        update.text = getString(StringResourceIds.NEW_VERSION_FOUND_POPUP_UPDATE_NOW_BUTTON)
    }

    /**
     * Opens the store listing inside the in-app WebView, not the store app.
     */
    private fun openStoreListing() {
        WebViewActivity.start(this, "https://play.google.com/store/apps/details?id=com.jalberio.im")
    }

    // Ten taps on the logo, each within 3 s of the first one, turn on developer mode.
    private fun onLogoTouch(v: View?, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val currentTime = System.currentTimeMillis()
            // A tap more than 3000 ms after the window's first tap starts a new window. For
            // example, taps at 0 s and 1 s count as 1 and 2, but a tap at 3.1 s resets the count
            // to 1.
            if (touchCountStartMs == 0L || currentTime - touchCountStartMs > 3000) {
                touchCountStartMs = currentTime
                touchCount = 1
            } else {
                ++touchCount
            }
            // Equality means taps 11 and later in the same window do nothing; a new window can
            // unlock again.
            if (touchCount == 10) {
                showToast("developer mode")
                LoginRepository.developerMod = true
                // type is fixed to DEFAULT, so both lookups below read defaultKv.
                val type = KvType.DEFAULT
                val kv: MMKV = when (type) {
                    KvType.DEFAULT -> defaultKv
                    else -> openGraphKv
                }
                // A missing key reads as "", which triggers the sample config below.
                val savedTest = kv.getString("version_test", "") as String
                Logger.trace("kv cache getKV[version_test, $savedTest] type[$type]")
                // Seed a sample config the first time the test editor is opened.
                putKv(
                    "version_test",
                    if (savedTest.isEmpty()) "{\n    \"status\": 0,\n    \"lastest_version\": \"8.8.8\",\n    \"release_info\": \"1. major(status=1) minor(status=2) force(status=3)\\n\"\n}" else savedTest
                )
                val currentKv: MMKV = when (type) {
                    KvType.DEFAULT -> defaultKv
                    else -> openGraphKv
                }
                // Read back after writing, so the editor shows exactly what was stored.
                val currentTest = currentKv.getString("version_test", "") as String
                Logger.trace("kv cache getKV[version_test, $currentTest] type[$type]")
                versionTestEdit.setText(currentTest)
                versionTestContainer.setVisibleIf(true)
                // The log-share button is shown only in non-release builds.
                logShare.setVisibleIf(!ExtensionRunner.isRelease())
            }

        }
        // Returns false so the touch is not consumed by this listener.
        return false
    }

    private fun saveVersionTest(view: View?) {
        // The text is stored exactly as typed; nothing here parses or checks it.
        putKv("version_test", versionTestEdit.text.toString())
        showSuccessToast()
    }

    private fun shareLog() {
        // The "log" folder sits beside the external cache directory, under its parent.
        val cacheDirFile = File(externalCacheDir?.parent, "log")
        val fileList = ArrayList<String>()
        // Only a directory with at least one entry is shared; a missing or empty one shows a
        // failure toast. Subdirectories are listed too, since listFiles returns every entry.
        if (cacheDirFile.exists() && !cacheDirFile.listFiles().isNullOrEmpty()) {
            cacheDirFile.listFiles()!!.forEach {
                fileList.add(it.absolutePath)
            }
            ChooseContactUserActivity.startSharing(this, fileList)
        } else {
            showFailureToast()
        }

    }

    /**
     * Markers searched for in the backend version string by onDesoVersionChanged.
     */
    companion object {
        const val DESO_RELEASE = "Release"
        const val DESO_DEVELOP = "Debug"
        const val DESO_PRODUCTION = "Production"
    }
}
