/*
 * Presents a debug menu in which each row of the inflated layout gets an icon, a label and a click
 * action. Each action does one of four things: it flips a debug flag, clears stored data, opens
 * another debug screen, or shows a dialog with sample values. The activity keeps no state of its
 * own besides its binding. Toggles write straight to LoginRepository properties or to key-value
 * storage, so each tap reads the value it is about to flip. The VoIP duration field is filled once
 * in onCreate and written back only when its save button is tapped.
 */
package com.jalberio.im.component.setting.debug

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.compose.runtime.internal.StabilityInferred

import com.tencent.mmkv.MMKV
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.commonui.dialog.PushModeSettingDialog
import com.jalberio.im.component.commonui.dialog.VersionUpdateDialog
import com.jalberio.im.component.commonui.dialog.WmAlertDialog
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.setting.data.RemoteAppVersion
import com.jalberio.im.component.utils.extension.KvType
import com.jalberio.im.component.utils.extension.defaultKv
import com.jalberio.im.component.utils.extension.openGraphKv
import com.jalberio.im.component.utils.extension.putKv
import com.jalberio.im.component.utils.extension.resetBiometricState
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.utils.PasswordVerifyHelper
import com.jalberio.im.component.voip.view.VoipActivity
import com.jalberio.im.core.BaseActivity

import java.io.File

import kotlin.io.deleteRecursively
import kotlin.text.toIntOrNull

import logging.Logger

import app.binding.ActivityDebugBinding

import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds

import com.lzf.easyfloat.anim.DefaultAnimator

import com.lzf.easyfloat.EasyFloat

import unnamed.LoginRepository

@StabilityInferred(parameters = 0)
class DebugActivity : BaseActivity() {
    /**
     * Inflated on first access, which happens at setContentView below, so every listener set in
     * onCreate works on that same view tree.
     */
    val binding by lazy { ActivityDebugBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.apply {
            // The back row behaves like the system back action.
            back.setOnClickListener {
                onBackPressed()
            }
            sticker.setIconRes(DrawableIds.ic_sticker_tab_wiwi)
            sticker.setText("Sticker Max Count")
            sticker.setOnBarClickListener {
                // Toggles the sticker limit between 1000 and 10
                val type = KvType.DEFAULT
                val kv = when (type) {
                    KvType.DEFAULT -> defaultKv
                    KvType.OPEN_GRAPH -> openGraphKv
                }
                // A missing key reads as 1000, so the first tap stores 10. Any stored value other
                // than exactly 1000 is reset to 1000, so 10 or any other number goes back to 1000.
                val count = kv.getInt("sticker_max_debug_count", 1_000)
                Logger.info("kv cache getKV[sticker_max_debug_count, $count] type[$type]")
                if (count == 1_000) {
                    putKv("sticker_max_debug_count", 10)
                    showToast("Debug: Sticker MAX 10")
                } else {
                    putKv("sticker_max_debug_count", 1_000)
                    showToast("Debug: Sticker MAX 1000")
                }
            }
            video.setIconRes(DrawableIds.ic_media_play_white)
            video.setText("Video")
            video.setOnBarClickListener {
                startActivity(Intent(this@DebugActivity, DebugPlayerActivity2::class.java))
            }
            biometric.setIconRes(DrawableIds.ic_lock_login)
            biometric.setText("Biometric")
            biometric.setOnBarClickListener {
                startActivity(Intent(this@DebugActivity, DebugBiometricActivity::class.java))
            }
            kvClear.setIconRes(DrawableIds.ic_logo)
            kvClear.setText("Clear Kv Cache")
            kvClear.setOnBarClickListener {
                // Clears every entry in the default MMKV instance, then deletes the "kv" folder
                // under filesDir. The folder path is built by plain string concatenation.
                MMKV.defaultMMKV().clearAll()
                // The Boolean result of deleteRecursively is ignored, so a partial deletion goes
                // unreported. This row shows no toast either way.
                File(WmApp.appContext.filesDir.absolutePath + "/kv").deleteRecursively()
                resetBiometricState()
            }
            beepayDebug.setIconRes(DrawableIds.ic_beepay_btc)
            beepayDebug.setText("Password Dialog Verify")
            beepayDebug.setOnBarClickListener{
                // Calls resetAutoLoginTime with 0L, and the toast only confirms that the call was
                // made.
                PasswordVerifyHelper.INSTANCE.resetAutoLoginTime(0L)
                showToast("Reset!")
            }
            alertDialog.setIconRes(DrawableIds.ic_share)
            alertDialog.setText("AlertDialog Debug")
            alertDialog.setOnBarClickListener {
                // Shows WmAlertDialog with fixed sample strings. The right button text is passed
                // by name and the other texts by position.
                WmAlertDialog.showOnce(
                    fm,
                    "Title",
                    "This is Desc",
                    "Left",
                    rightText = "Right"
                )
            }
            updateDialog.setIconRes(DrawableIds.ic_share)
            updateDialog.setText("UpdateDialog Debug")
            updateDialog.setOnBarClickListener {
                // Passes false and a RemoteAppVersion built from constants and a string resource,
                // so the dialog can be shown with no other input.
                VersionUpdateDialog.showDialog(
                    fm,
                    false,
                    RemoteAppVersion(
                        0,
                        "1.0.0",
                        getString(StringResourceIds.WELCOME2_ANDROID)
                    )
                )
            }
            shareLog.setIconRes(DrawableIds.ic_share)
            shareLog.setText("Share Log")
            shareLog.setOnBarClickListener {
                // Looks for a "log" folder beside the external cache folder. If externalCacheDir
                // is null, the parent is null and java.io.File resolves "log" as a relative path,
                // which normally does not exist and leads to the toast.
                val file = File(externalCacheDir?.parent, "log")
                val listFiles = arrayListOf<String>()
                // The isNullOrEmpty check covers both a null listing (not a folder, or an I/O
                // error) and an empty folder. Only direct entries are added as absolute paths, and
                // subfolders are added as paths without being walked.
                if (file.exists() && !file.listFiles().isNullOrEmpty()) {
                    for (lf in file.listFiles()) {
                        listFiles.add(lf.absolutePath)
                    }
                    ChooseContactUserActivity.startSharing(this@DebugActivity, listFiles)
                } else {
                    showToast("No file found!")
                }
            }
            peerRandom.setIconRes(DrawableIds.ic_chat_net_orange)
            peerRandom.setText("Peer Random Connect Debug")
            peerRandom.setOnBarClickListener {
                // Turning random on or off always clears red and orange first. Red and orange only
                // clear each other and leave random as it was. For example, with random true, a
                // tap on Orange gives orange true and random still true.
                val vm = LoginRepository
                vm.peerNetRedDebug = false
                vm.peerNetOrangeDebug = false
                vm.peerNetRandomDebug = vm.peerNetRandomDebug.not()
                showToast("Peer Net Random: ${vm.peerNetRandomDebug}")
            }
            peerOrange.setIconRes(DrawableIds.ic_chat_net_orange)
            peerOrange.setText("Peer Orange Connect Debug")
            peerOrange.setOnBarClickListener {
                val vm = LoginRepository
                // Orange is flipped before red is cleared, so tapping Orange while red is on gives
                // orange true and red false.
                vm.peerNetOrangeDebug = vm.peerNetOrangeDebug.not()
                vm.peerNetRedDebug = false
                showToast("Peer Net Orange: ${vm.peerNetOrangeDebug}")
            }
            peerRed.setIconRes(DrawableIds.ic_chat_net_red)
            peerRed.setText("Peer Red Connect Debug")
            peerRed.setOnBarClickListener {
                val vm = LoginRepository
                // Mirrors the orange row: red is flipped and orange is forced off.
                vm.peerNetRedDebug = vm.peerNetRedDebug.not()
                vm.peerNetOrangeDebug = false
                showToast("Peer Net Red: ${vm.peerNetRedDebug}")
            }
            thumbImage.setIconRes(DrawableIds.ic_input_photo)
            thumbImage.setText("Thumb Image Debug")
            thumbImage.setOnBarClickListener {
                val vm = LoginRepository
                // Flips thumbImageDebug, and the toast shows the new value read back from
                // LoginRepository.
                vm.thumbImageDebug = vm.thumbImageDebug.not()
                showToast("Thumb Image Debug: ${vm.thumbImageDebug}")
            }
            openGraph.setIconRes(DrawableIds.ic_input_photo)
            openGraph.setText("Open Graph Debug")
            openGraph.setOnBarClickListener {
                startActivity(Intent(this@DebugActivity, DebugOpenGraphActivity::class.java))
            }
            taskEnable.setIconRes(DrawableIds.ic_profile_add_to_group)
            taskEnable.setText("Present Tasks")
            taskEnable.setOnBarClickListener {
                val vm = LoginRepository
                // Flips taskPresentDebug, and the toast reports its new value.
                vm.taskPresentDebug = vm.taskPresentDebug.not()
                showToast("Present Tasks: ${vm.taskPresentDebug}")
            }
            pushSetting.setIconRes(DrawableIds.ic_profile_add_to_group)
            pushSetting.setText("Push Setting Pop")
            pushSetting.setOnBarClickListener {
                // Opens the push mode dialog with the CONFIRM string as its argument.
                PushModeSettingDialog.showDialog(fm, getString(StringResourceIds.CONFIRM))
            }
            notification.setIconRes(DrawableIds.ic_profile_add_to_group)
            notification.setText("Notification")
            notification.setOnBarClickListener {
                startActivity(Intent(this@DebugActivity, DebugNotification::class.java))
            }
            bottomSheet.setIconRes(DrawableIds.ic_profile_add_to_group)
            bottomSheet.setText("BottomSheet")
            bottomSheet.setOnBarClickListener {
                startActivity(Intent(this@DebugActivity, DebugBottomSheetActivity::class.java))
            }
            translate.setIconRes(DrawableIds.ic_profile_add_to_group)
            translate.setText("Translate")
            translate.setOnBarClickListener {
                startActivity(Intent(this@DebugActivity, DebugTranslateActivity::class.java))
            }
            progress.setIconRes(DrawableIds.ic_profile_add_to_group)
            progress.setText("ProgressBar")
            progress.setOnBarClickListener {
                startActivity(Intent(this@DebugActivity, DebugDownloadProgressActivity::class.java))
            }
            voiceFloat.setIconRes(DrawableIds.ic_profile_add_to_group)
            voiceFloat.setText("Voice Float Window")
            voiceFloat.setOnBarClickListener {
                // The voice float window has no action
            }
            videoFloat.setIconRes(DrawableIds.ic_profile_add_to_group)
            videoFloat.setText("Video Float Window")
            videoFloat.setOnBarClickListener {
                // Builds and shows a new floating window on each tap, using the settings in
                // showFloatWindow.
                showFloatWindow()
            }
            // The field is filled once when the screen is created. If
            // LoginRepository.voipDurationDebug changes later, the field is not refreshed.
            voipDurationEdit.setText(LoginRepository.voipDurationDebug.toString())
            voipDurationDebugSave.setOnClickListener {
                // Empty, non-numeric or out-of-Int-range text such as "abc" or "99999999999"
                // becomes 0. Negative input such as "-5" is kept as -5.
                val duration = voipDurationEdit.text.toString().toIntOrNull() ?: 0
                LoginRepository.voipDurationDebug = duration
                // The toast reads the value back from LoginRepository rather than echoing the
                // local value.
                showToast("Duration ${LoginRepository.voipDurationDebug} second[s] saved!")
            }
        }
    }

    /**
     * Shows float_window_video as a floating window. A tap on big_surface calls EasyFloat.dismiss() first and
     * then opens VoipActivity.
     */
    fun showFloatWindow() {
        // Configures the window through EasyFloat's builder, and nothing appears until the final
        // show() call.
        EasyFloat.with(this)
            .setLayout(LayoutRes2.float_window_video) {
                // The layout lambda runs against the inflated float view, so big_surface must
                // exist in float_window_video. Otherwise findViewById returns null and
                // setOnClickListener fails.
                val bigSurface = it.findViewById<View>(ResourceIds.big_surface)
                bigSurface.setOnClickListener {
                    EasyFloat.dismiss()
                    // Passes this activity as the context, with 0 and true as the remaining
                    // arguments.
                    VoipActivity.startAsCaller(this@DebugActivity, 0, true)
                }
            }
            .setShowPattern(ShowPattern.ALL_TIME)
            .setSidePattern(SidePattern.RESULT_HORIZONTAL)
            .setImmersionStatusBar(true)
            .setDragEnable(false)
            .setLocation(0, 200)
            .setGravity(Gravity.END or Gravity.CENTER_VERTICAL, 0, 200)
            .setLayoutChangedGravity(Gravity.END)
            .setMatchParent(false, false)
            .setAnimator(DefaultAnimator())
            .registerCallback {
                // Every callback is an empty lambda, so creation, visibility, touch and drag
                // events have no effect here.
                createResult { _, _, _ -> }
                show { }
                hide { }
                dismiss { }
                touchEvent { _, _ -> }
                drag { _, _ -> }
                dragEnd { }
            }
            .show()
    }
}
