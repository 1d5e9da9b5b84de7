/*
 * A files screen that hosts list fragments in one container and adds a settings popup for the
 * stored download concurrency. onCreate finds the views, subscribes to two oversize events and
 * binds the clicks, in that order. showDownloadsTab and showSharesTab push a DownloadsListFragment
 * onto the back stack, and onBackPressed pops it. dispatchTouchEvent passes each touch-down
 * position to that fragment and lets it close its float menu. displayMode is shared by the popup,
 * the picker and onValuePick, and is loaded from and saved to the current user's record off the
 * main thread.
 */
package com.jalberio.im.component.download

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import com.jalberio.im.component.commonui.dialog.CommonPickerDialog
import com.jalberio.im.component.commonui.pop.FloatMenu
import com.jalberio.im.component.image.viewer.ViewerCache
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.WindowInsetsUtils
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.runDelayed
import com.jalberio.im.component.utils.extension.setOnSingleClickListener
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.component.utils.extension.showFileSizeExceededToast
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.core.BaseActivity
import com.jalberio.im.component.db.entity.UserEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import app.res2.AnimRes
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds

class WmFilesActivity : BaseActivity(), CommonPickerDialog.ValuePickListener {
    lateinit var back: View
    lateinit var title: TextView
    lateinit var settingContainer: View
    lateinit var setting: View
    lateinit var fragmentContainer: FragmentContainerView
    lateinit var root: ViewGroup
    /**
     * The stored concurrency, from 1 to 5, defaulting to 3 until the user record is read; the
     * picker index is this value minus one.
     */
    var displayMode = 3

    private fun initEvent() {
        // Each event shows its reminder only for a true value, 500 ms after it arrives; false or
        // null shows nothing.
        observeEvent<Boolean>(
            "event_forward_message_result_oversize_to_space",
            Boolean::class.java
        ) { result: Boolean? ->
            if (result != null && result) {
                runDelayed(500) {
                    showOversizeReminder()
                }
            }
        }
        observeEvent<Boolean>(
            "event_forward_message_result_oversize_lfs_to_space",
            Boolean::class.java
        ) { result: Boolean? ->
            if (result != null) {
                Logger.d("test toast oversize lfs")
                if (result) {
                    runDelayed(500) {
                        showLfsOffReminder()
                    }
                }
            }
        }
    }

    private fun initView() {
        back = findViewById(ResourceIds.view_activity_title_back)
        title = findViewById(ResourceIds.tv_my_files_title)
        title.text = getString(StringResourceIds.FILES)
        settingContainer =
            findViewById(ResourceIds.view_activity_download_setting_container)
        setting = findViewById(ResourceIds.iv_activity_download_setting)
        fragmentContainer = findViewById(ResourceIds.view_fragment_container)
        root = findViewById(ResourceIds.root)
        // Applies window insets to the root before any fragment is added.
        WindowInsetsUtils.setupWindowInsets(root, true, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_my_files)
        // initView must run before bindActions, because bindActions reads the lateinit views and
        // would throw if they were unassigned.
        initView()
        initEvent()
        bindActions()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the viewer cache entries under "key_download" when the screen goes away.
        ViewerCache.clearCache("key_download")
    }

    /**
     * On each touch-down, records the raw screen position in the downloads fragment so its float
     * menu can be placed there; if that menu is already showing, the touch only closes it and is
     * consumed, so it never reaches the views below.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Both tabs use the same tag, so whichever list is shown is found here.
        val status: Fragment? = supportFragmentManager.findFragmentByTag(
            DownloadsListFragment::class.java.simpleName
        )
        if (status == null) return super.dispatchTouchEvent(ev)
        if (status != null && status.isAdded) {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                status as DownloadsListFragment
                status.popupOffset.x = ev.rawX.toInt()
                status.popupOffset.y = ev.rawY.toInt()
                val downloadsFloatMenu: FloatMenu? = status.floatMenu
                if (downloadsFloatMenu != null && downloadsFloatMenu.isShowing) {
                    status.floatMenu?.dismiss()
                    return true
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Builds the popup at once, but shows it only after the user record loads on the IO
     * dispatcher; with no record, or once the process is flagged as killed, the popup never
     * appears.
     */
    private fun showSettingPopup(activity: WmFilesActivity) {
        val popup: View = View.inflate(activity, LayoutRes2.pop_download_setting, null)
        val popupWindow = PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // With a background set and the window focusable and outside-touchable, a touch outside
        // the popup or a back press closes it.
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true

        //测量布局大小
        popup.measure(0, 0)
        val fastest = popup.findViewById<View>(ResourceIds.view_pop_download_concurrent)
        // The concurrency picker offers 1 to 5 channels, its index one below the stored value.
        fastest.setOnClickListener { v: View? ->
            dismissIfShowing(
                popupWindow,
                v!!
            )
            // The pick is sent to onValuePick, because this activity is the listener; a
            // displayMode of 3 preselects index 2, shown as "3".
            CommonPickerDialog(null, Array(5) { "${it + 1}" }, activity.displayMode - 1, activity)
                .showDialogIfNotShown(activity.supportFragmentManager, CommonPickerDialog::class.java.simpleName)
        }
        activity.lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled())
                return@launch
            try {
                val userEntityInDb: UserEntity? = SettingRepository.getCurrentUserEntityInDb()
                if (userEntityInDb == null) return@launch
                // displayMode is refreshed from the record before the popup shows, so the picker
                // opens on the stored value.
                activity.displayMode = userEntityInDb.mltConcurrent
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled())
                        return@withContext
                    try {
                        // The x offset lines the popup's right edge up with the anchor's right
                        // edge: a 300 px popup and a 48 px anchor give -252. The y offset moves it
                        // down one more anchor height.
                        popupWindow.showAsDropDown(
                            activity.setting,
                            -popupWindow.contentView.measuredWidth + activity.setting.measuredWidth,
                            activity.setting.measuredHeight
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * The title-bar back button goes through onBackPressed, so it shares the back-stack handling
     * with the system back key.
     */
    private fun onBackClicked(activity: WmFilesActivity, v: View) {
        activity.onBackPressed()
    }

    private fun showOversizeReminder() {
        showFileSizeExceededToast()
    }

    private fun showLfsOffReminder() {
        showToast(StringResourceIds.LRS_OFF_REMINDER)
    }

    private fun bindActions() {
        back.setOnClickListener { v: View -> onBackClicked(this, v) }
        settingContainer.setOnSingleClickListener { showSettingPopup(this) }
    }

    private fun dismissIfShowing(popupWindow: PopupWindow, v: View) {
        if (popupWindow.isShowing)
            popupWindow.dismiss()
    }

    /**
     * With an empty back stack the activity finishes. Otherwise it resets the title, hides the
     * setting container, then pops the top list.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount == 0) {
            super.onBackPressed()
            finish()
            return
        }
        title.text = getString(StringResourceIds.FILES)
        settingContainer.visibility = View.GONE
        supportFragmentManager.popBackStack()
    }

    /**
     * Replaces the container with list mode 1 under the class-name tag that dispatchTouchEvent
     * looks up. The four animations cover enter, exit, pop-enter and pop-exit, and addToBackStack
     * lets back return to the previous content.
     */
    fun showDownloadsTab() {
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                AnimRes.anim_enter_from_right,
                AnimRes.anim_exit_to_left,
                AnimRes.anim_enter_from_left,
                AnimRes.anim_exit_to_right
            )
            .replace(
                ResourceIds.view_fragment_container,
                DownloadsListFragment.newInstance(1),
                DownloadsListFragment::class.java.simpleName
            )
            .addToBackStack(null)
            .commit()
    }

    /**
     * The same as showDownloadsTab except for list mode 2, so both tabs share the same tag and
     * back-stack behaviour.
     */
    fun showSharesTab() {
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                AnimRes.anim_enter_from_right,
                AnimRes.anim_exit_to_left,
                AnimRes.anim_enter_from_left,
                AnimRes.anim_exit_to_right
            )
            .replace(
                ResourceIds.view_fragment_container,
                DownloadsListFragment.newInstance(2),
                DownloadsListFragment::class.java.simpleName
            )
            .addToBackStack(null)
            .commit()
    }

    /**
     * Saves the picked concurrency, the picker index plus one, to the current user's record off
     * the main thread. displayMode changes only when such a record exists.
     */
    override fun onValuePick(value: Int) {
        // The read and the write both run on the IO dispatcher, and any exception is logged rather
        // than shown to the user.
        this.lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled())
                return@launch
            try {
                val userEntityInDb: UserEntity? = SettingRepository.getCurrentUserEntityInDb()
                if (userEntityInDb == null) return@launch
                userEntityInDb.mltConcurrent = value + 1
                displayMode = value + 1
                SettingRepository.updateUserEntityToDb(userEntityInDb)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

}
