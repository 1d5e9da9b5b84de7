/*
 * Runs a settings screen with three switches, for notifications, message preview and sounds,
 * backed by a user entity from OptionsViewModel. onResume asks the model to fetch the entity, and
 * the observer caches it and reconciles the switches with it and with the system's notification
 * permission. The switch listeners write changes back to that same cached object through
 * updateUserEntity. When notifications are off at system level, turning the switch on opens a
 * dialog tagged "0" that leads to the system settings, and while that dialog exists onResume does
 * not refetch.
 */
package com.jalberio.im.component.setting

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.activity.viewModels
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.DialogFragment

import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import wm.widget.ScrollViewIntercepted
import com.jalberio.im.component.commonui.ToggleButton
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.db.entity.UserEntity
import com.jalberio.im.component.setting.model.OptionsViewModel
import com.jalberio.im.component.utils.extension.showOnce
import com.jalberio.im.core.BaseActivity

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

import timber.log.Timber

class OptionsActivity : BaseActivity() {
    private val model: OptionsViewModel by viewModels()

    /**
     * Last entity delivered by the observer; the listeners mutate and save this object, and do
     * nothing while it is still null.
     */
    private var userEntity: UserEntity? = null
    private lateinit var notification: ToggleButton
    private lateinit var preview: ToggleButton
    private lateinit var sounds: ToggleButton
    private lateinit var back: View
    private lateinit var configContainer: View
    private lateinit var scrollBounce: ScrollViewIntercepted

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_options)
        // initView must run first, since the observer and listeners read the lateinit views it
        // assigns.
        initView()
        initViewModel()
        initListener()
    }

    private fun initView() {
        notification = findViewById(ResourceIds.tb_activity_options_notification_allow)
        preview = findViewById(ResourceIds.tb_activity_options_message_preview)
        sounds = findViewById(ResourceIds.tb_activity_options_sounds)
        back = findViewById(ResourceIds.view_activity_title_back)
        configContainer = findViewById(ResourceIds.view_activity_options_config_container)
        scrollBounce = findViewById(ResourceIds.scroll_bounce)

        OverScrollDecoratorHelper.setUpOverScroll(scrollBounce)
    }

    private fun initViewModel() {
        model.userEntity.observe(this) {
            if (it == null) return@observe
            userEntity = it

            val systemAllow = NotificationManagerCompat.from(this).areNotificationsEnabled()
            Timber.d("notification system:${systemAllow}, user:${it.notificationAllow}")
            //setup准备开启通知权限，需要判断是否被拒绝 toggle掉
            if (!systemAllow) {
                if (notification.isChecked) {
                    notification.toggle(false)
                }
            } else {
                // The entity can only switch this on. A checked switch is never turned off here
                // when the stored flag is false; the flag is stored as on instead.
                if (it.notificationAllow && !notification.isChecked) {
                    notification.toggle(false)
                } else if (!it.notificationAllow && notification.isChecked) {
                    it.notificationAllow = true
                    model.updateUserEntity(it)
                }
            }
            
            handleNotificationConfig(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Skipped while the dialog tagged "0" is still in the fragment manager. Otherwise every
        // resume, such as coming back from system settings, reloads the entity and reruns the
        // reconciliation in the observer.
        if(supportFragmentManager.findFragmentByTag("0") == null){
            model.fetchUserEntity()
        }
    }

    private fun handleNotificationConfig(userEntity: UserEntity) {
        // As with the notification switch, the entity only turns these switches on; a checked
        // switch stays checked here even when the stored flag is false.
        if (userEntity.messagePreview && !preview.isChecked) {
            preview.toggle(false)
        }
        if (userEntity.notificationSounds && !sounds.isChecked) {
            sounds.toggle(false)
        }
        // The preview and sounds options are shown only while the notification switch is checked.
        configContainer.visibility = if (notification.isChecked) View.VISIBLE else View.GONE
    }

    private fun initListener() {
        back.setOnClickListener { onBackPressed() }

        // With system notifications off, checking the switch only opens the dialog and leaves the
        // entity unchanged, and unchecking does nothing. With them on, the new state is saved and
        // the options container is shown or hidden to match.
        notification.setOnCheckedChangeListener { _, isChecked ->
            val systemAllow = NotificationManagerCompat.from(this).areNotificationsEnabled()
            //setup准备开启通知权限，需要判断是否被拒绝 toggle掉
            if (!systemAllow) {
                if (isChecked) {
                    showGotoNotiDialog()
                }
            } else {
                userEntity?.apply {
                    this.notificationAllow = isChecked
                    model.updateUserEntity(this)
                    handleNotificationConfig(this)
                }
            }
        }

        // Changes made before the first entity arrives are not saved.
        preview.setOnCheckedChangeListener { _, isChecked ->
            userEntity?.let {
                it.messagePreview = isChecked
                model.updateUserEntity(it)
            }
        }

        sounds.setOnCheckedChangeListener { _, isChecked ->
            userEntity?.let {
                it.notificationSounds = isChecked
                model.updateUserEntity(it)
            }
        }
    }

    /**
     * The confirm action opens the system notification settings for this app and dismisses the
     * dialog; the other action unchecks the notification switch and dismisses it.
     */
    private fun showGotoNotiDialog() {
        val gotoNotificationDialog = TextConfirmedDialog(
            "Message notifications were closed in settings. Go to settings and open?",
            getString(StringResourceIds.CONFORMED_BUTTON), getColor(ColorIds.blue_common), {
                val intent = Intent()
                // From Android 8.0 on, the app's own notification settings page is opened by
                // package name and uid; older versions get the app details page through a package:
                // URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                    intent.putExtra("app_uid", applicationInfo.uid)
                } else {
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    intent.data = Uri.parse("package:" + packageName)
                }
                startActivity(intent)

                //close dialog
                (supportFragmentManager.findFragmentByTag("0") as DialogFragment).dismiss()
            }, 0f, null, null, {
                if (notification.isChecked) {
                    notification.toggle(false)
                }
                (supportFragmentManager.findFragmentByTag("0") as DialogFragment).dismiss()
            }, true
        )
        // Not cancelable, so the dialog closes only through one of its two actions, each of which
        // dismisses it by the tag "0".
        gotoNotificationDialog.isCancelable = false
        gotoNotificationDialog.showOnce(supportFragmentManager, "0")
    }

}
