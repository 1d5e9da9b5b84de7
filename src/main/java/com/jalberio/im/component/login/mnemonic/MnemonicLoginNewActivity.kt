/*
 * Hosts a screen where the user enters an 18-word mnemonic in a three-column grid, then imports an
 * account onto this device. Words are typed with a pop-up of suggestions or pasted from the
 * clipboard. Every edit reports back through onTextChange, and the import button is enabled only
 * while all fields are filled. Import sends the joined mnemonic to the view model. A true
 * migrateResult switches to a progress view that observes migrateState and systemData and loads
 * the migrated avatar and name. Pairing timeouts, 30 unanswered network polls and explicit
 * failures all end in one failure handler. The handledDone and handledFailed flags let only the
 * first final outcome change the screen.
 */
package com.jalberio.im.component.login.mnemonic

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import statusbar.StatusBarUtils as StatusBarCompat
import app.res2.ColorIds
import app.res2.DimenRes
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.album.decoration.GridSpacingItemDecoration
import com.jalberio.im.component.commonui.dialog.FullScreenLoadingDialog
import com.jalberio.im.component.commonui.dialog.FullScreenSyncDialog
import com.jalberio.im.component.login.ResetPasswordNewActivity
import com.jalberio.im.component.login.mnemonic.model.MneLoginViewModel
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.setting.data.SystemStatusData
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.ClipboardUtil
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.KeyBoardHelper
import com.jalberio.im.component.utils.ScreenHelper
import com.jalberio.im.component.utils.extension.bytesValid
import com.jalberio.im.component.utils.extension.getDp
import com.jalberio.im.component.utils.extension.md5
import com.jalberio.im.component.utils.extension.toUtf8String
import com.jalberio.im.component.utils.extension.getMigrateAvatar
import com.jalberio.im.component.utils.extension.setVisible
import com.jalberio.im.component.utils.extension.toast
import com.jalberio.im.core.BaseActivity
import Peers.NativeClassHolder
import Peers.MigrateState
import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.ceil
import kotlin.math.min

import timber.log.Timber

import unnamed.LoginRepository

/**
 * Acts as its own grid adapter's text listener and as the listener for word clicks in the
 * suggestion pop-up, so both lists call straight back into this activity.
 */
class MnemonicLoginNewActivity : BaseActivity() , MneLoginListAdapter.TextChangeListener, MneAutoCompleteListAdapter.MneAutoWordsClickListener{
    /**
     * Scoped to this activity through viewModels, so the observers registered below live and die
     * with the screen.
     */
    val model: MneLoginViewModel by viewModels()

    private lateinit var recyclerView: RecyclerView
    private lateinit var import: View
    private lateinit var scroll: ScrollView
    /**
     * Tapping this container fills the whole grid from the clipboard in one step.
     */
    private lateinit var paste ://粘贴容器 view_mnemonic_login_paste_container
        View
    /**
     * Set once migration is done, so the system back key can no longer leave the success screen.
     */
    private var disableBack: Boolean = false
    /**
     * handledFailed and handledDone are checked together by both final handlers, so whichever
     * outcome arrives first wins and later ones leave the UI as it is.
     */
    private var handledFailed = false
    private var handledDone = false


    /**
     * Holds at most one suggestion pop-up; showMneAutoPop dismisses the old one before building a
     * new one.
     */
    private var pop: PopupWindow? = null

    /**
     * 新设备数据迁移进度容器
     */
    private lateinit var migrateStartContainer: View

    /**
     * No net tips
     */
    private lateinit var noNetTips: View

    /**
     * Failed tips
     */
    private lateinit var failedTips: View

    /**
     * Avatar
     */
    lateinit var avatar: CircleImageView

    /**
     * Name
     */
    lateinit var name: TextView

    /**
     * Status tips
     */
    private lateinit var statusTips: TextView

    /**
     * Enter
     */
    private lateinit var enter: View

    /**
     * 重置密码
     */
    private lateinit var reset: TextView

    /**
     * 作为新用户登录
     */
    private lateinit var loginAsNew: TextView

    private lateinit var back: View
    private var adapter: MneLoginListAdapter? = null

    companion object {
        fun startActivity(from: Activity) {
            val intent = Intent(from, MnemonicLoginNewActivity::class.java)
            from.startActivity(intent)
        }
    }
    /**
     * Stays empty until fetchNewDeviceMigrateAvatar writes the avatar file, and is handed to the
     * reset-password screen as given.
     */
    private var avatarCachePath = ""

    /**
     * initView must run first, because the observers and listeners set up next use the lateinit
     * views and the adapter it creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_mnemonic_login_new)
        initView()
        initViewModel()
        initListener()
    }

    private fun initView() {
        back = findViewById(ResourceIds.view_activity_title_back)
        // This dialog is shown by the back handler while the model stops its background work.
        loadingDialog = FullScreenLoadingDialog(this)
        recyclerView = findViewById(ResourceIds.rv_mnemonic_activity_login_list)
        import = findViewById(ResourceIds.tv_activity_mnemonic_login_import)
        import.isEnabled = false
        scroll = findViewById(ResourceIds.scroll_mnemonic_login_activity)
        paste = findViewById(ResourceIds.view_mnemonic_login_paste_container)
        adapter = MneLoginListAdapter()
        adapter!!.listener = this
        // Eighteen empty strings create the 18 input cells, six rows of three, matching the 18
        // words the paste handler requires.
        for (i in 0 until 18) {
            adapter!!.list.add("")
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        // Spacing of 10dp between the three columns, with true passed for the third argument.
        recyclerView.addItemDecoration(GridSpacingItemDecoration(3, 10.getDp(), true))
        avatar = findViewById(ResourceIds.iv_mnemonic_login_avatar)
        name = findViewById(ResourceIds.tv_mnemonic_login_name)
        statusTips = findViewById(ResourceIds.tv_mnemonic_login_status_tips)
        enter = findViewById(ResourceIds.tv_mnemonic_login_enter)
        reset = findViewById(ResourceIds.tv_mnemonic_login_reset_password)
        val spannable = SpannableString(getString(StringResourceIds.RESET_PASSCODE))
        // Flag 0 with the full range underlines the entire reset-passcode label.
        spannable.setSpan(UnderlineSpan(), 0, spannable.length, 0)
        reset.text = spannable
        migrateStartContainer = findViewById(ResourceIds.view_migrate_start_container)
        noNetTips = findViewById(ResourceIds.view_no_net_tips)
        failedTips = findViewById(ResourceIds.view_failed_tips)
        loginAsNew = findViewById(ResourceIds.tv_mnemonic_login_as_new)
    }
    private fun initViewModel() {
        // True means the mnemonic was accepted and migration starts; false leaves the input
        // visible and colours the suspect words red.
        model.migrateResult.observe(this) {
            //软键盘校验结果时退出
            KeyBoardHelper.hide(this)
            if (it) {
                readyToMigrate()
            } else {
                getString(StringResourceIds.INVALID_MNEMONIC_TIPS).toast()
                //把输入错误的助记词标红
                performInvalidCheck()
            }
        }
        // On success the login is completed in LoginRepository before the main screen is started
        // with the previous task cleared.
        model.loginResult.observe(this) {
            if (it) {
                LoginRepository.completeLogin()
                MainActivity.startClearLastTask(this)
            } else {
                getString(StringResourceIds.QR_LOGIN_FAILED).toast()
            }
        }
        //自动补全的结果
        model.autoCompleteList.observe(this) {
            // Focused position divided by three, times three, gives the first cell of the focused
            // row; for example, position 7 gives 7 / 3 * 3 = 6, the first cell of row three.
            if (!it.isNullOrEmpty()) {
                Timber.d("Mne auto complete size:" + it.size)
                //取当前显示的viewholder的那一行第一个
                val anchor = recyclerView.layoutManager!!.findViewByPosition(adapter!!.currentFocusedPosition / 3 * 3)
                //当前显示的itemview
                val realItemView = recyclerView.layoutManager!!.findViewByPosition(adapter!!.currentFocusedPosition)
                Timber.d("Mne auto complete anchor position" + (adapter!!.currentFocusedPosition / 3) + " , realPosition:" + adapter!!.currentFocusedPosition)
                // findViewByPosition returns null for cells not currently laid out, so no pop-up
                // is shown for a row scrolled out of view.
                if (anchor != null && realItemView != null) {
                    showMneAutoPop(it, anchor, realItemView)
                }
            }
        }
    }

    /**
     * 不完全以Toast来显示错误 需要显示有哪个助记词打错了 需要红色字体渲染
     * 需要调用助记词补全接口进行对比
     */
    private fun performInvalidCheck() {
        // Runs on the main thread and checks one field at a time, moving only the mneAutoComplete
        // lookup onto IO so text colours are always set on the UI thread.
        lifecycleScope.launch(Dispatchers.Main) {
            val list = adapter?.editList
            if (list != null) {
                val size = list.size()
                for (i in 0 until size) {
                    // editList is keyed by grid position, the same key onAutoWordsClick uses with
                    // currentFocusedPosition.
                    val index = list.keyAt(i)
                    val editText = list.valueAt(i)
                    val word = editText.text.toString()
                    val autoCompleteList = withContext(Dispatchers.IO) { SettingRepository.mneAutoComplete(word) }
                    if (autoCompleteList.isNullOrEmpty()) {
                        Timber.d("mne [$index] auto complete words list:NULL")
                        editText.setTextColor(getColor(ColorIds.red_error_f31629))
                    } else {
                        Timber.d("mne [$index] auto complete words list size:${autoCompleteList.size}")
                        // A word counts as correct only when the first suggestion equals it
                        // exactly. For example, typed "abandon" with first suggestion "abandon"
                        // turns black, while a trailing space or a different case turns it red.
                        if (autoCompleteList[0] != editText.text.toString()) {
                            editText.setTextColor(getColor(ColorIds.red_error_f31629))
                        } else {
                            editText.setTextColor(getColor(ColorIds.black_main_text))
                        }
                    }
                }
            }
        }
    }

    /**
     * 1.监听迁移状态和网络状态
     * 2.拉取头像和昵称信息
     *
     */
    private fun readyToMigrate() {
        // Null states are ignored; every other value goes through handleMigrateState.
        model.migrateState.observe(this) {
            if (it != null) {
                handleMigrateState(it)
            }
        }
        //fetch system status to check network state
        model.systemData.observe(this, observer)
        // Swaps the word grid for the migration progress container.
        scroll.visibility = View.GONE
        migrateStartContainer.visibility = View.VISIBLE

        // Both fetches run in their own coroutines, so the avatar and name may appear in either
        // order.
        fetchNewDeviceMigrateAvatar()
        fetchNewDeviceMigrateName()
    }

    /**
     * 设置新设备上的数据迁移昵称
     */
    private fun fetchNewDeviceMigrateName() {
        // Does nothing when AppStatusManager reports the process invalid, leaving the name view
        // unchanged.
        if (AppStatusManager.isProcessInvalid()) {
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            // A non-negative index reads the name of that local user; otherwise the name comes
            // from osnMigrateAccountNameOnNewDevice. Either way it is shown and copied into
            // LoginRepository.migrateName.
            val index = NativeClassHolder.instance.osnUserGetIndex()
            if (index >= 0) {
                val nameBytes = NativeClassHolder.instance.osnUserGetName(index)
                // Bytes that fail bytesValid leave the name view and migrateName untouched.
                if (bytesValid(nameBytes)) {
                    withContext(Dispatchers.Main) {
                        Timber.d("migrate mne name by index:[${nameBytes!!.toUtf8String()}]")
                        name.text = nameBytes.toUtf8String()
                        LoginRepository.migrateName = name.text.toString()
                    }
                }
            } else {
                val name = NativeClassHolder.instance.osnMigrateAccountNameOnNewDevice()
                withContext(Dispatchers.Main) {
                    Timber.d("migrate mne name by remote:[${name!!.toUtf8String()}]")
                    // The this@ qualifier is needed because the local val name shadows the name
                    // view field.
                    this@MnemonicLoginNewActivity.name.text = name.toUtf8String()
                    LoginRepository.migrateName = this@MnemonicLoginNewActivity.name.text.toString()
                }
            }
        }
    }

    /**
     * 设置新设备上数据迁移的头像
     */
    private fun fetchNewDeviceMigrateAvatar() {
        if (AppStatusManager.isProcessInvalid()) {
            return
        }

        lifecycleScope.launch(Dispatchers.IO) {
            // A null or invalid avatar ends the coroutine without touching the image or
            // avatarCachePath.
            val avatarBytes = getMigrateAvatar() ?: return@launch
            if (!bytesValid(avatarBytes)) return@launch
            // Naming the file after the md5 of the avatar string gives the same avatar the same
            // file, so the exists check skips writing it again.
            val outsideFile = FileCacheManager.getPeerFile(avatarBytes.toUtf8String(),
                "avatar_${avatarBytes.toUtf8String().md5()}.webp")
            val exists = outsideFile.exists()
            Timber.d("job is null outSide path:[${outsideFile.absolutePath}] exists:[$exists]")
            if (!exists) {
                outsideFile.writeBytes(avatarBytes)
            }
            // Assigned on the IO thread before switching to Main; the reset button reads it later
            // when clicked.
            avatarCachePath = outsideFile.absolutePath
            withContext(Dispatchers.Main) {
                Glide.with(avatar).load(outsideFile).into(avatar)
            }
        }
    }

    /**
     * Pairing timeout. It is created at most once, because it is never set back to null after
     * being cancelled.
     */
    var timer: CountDownTimer? = null
    private fun handleMigrateState(inputState: Int) {
        // Any state past NONE and PAIRING cancels the countdown, so reaching PREPARE or later
        // within 60 seconds prevents the timeout.
        if (inputState != MigrateState.NONE && inputState != MigrateState.PAIRING) {
            timer?.cancel()
        }
        if (inputState == MigrateState.NONE) {
            Timber.d("migrate handleMigrateState:osne_migrate_none")
        } else if (inputState == MigrateState.PAIRING) {
            Timber.d("migrate handleMigrateState:osne_migrate_pairing")
            // Starts only if no timer exists yet and no timeout has already fired, so repeated
            // PAIRING updates do not restart the 60 seconds.
            if (timer == null && !overtime) {
                // A 60,000 ms countdown with 1,000 ms ticks; each tick only logs, and finishing
                // triggers the timeout path.
                timer = object : CountDownTimer(60 * 1000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        Timber.d("migrate handleNewDeviceMigrateState:osne_migrate_pairing : countdown:$millisUntilFinished")
                    }

                    override fun onFinish() {
                        handleMigrateOverTime()
                    }
                }
                timer!!.start()
            }
        } else if (inputState == MigrateState.PREPARE) {
            // PREPARE through FINALIZE are logged only; the screen changes only on DONE or FAILED.
            Timber.d("migrate handleMigrateState:osne_migrate_prepare")
        } else if (inputState == MigrateState.PREPARE_PASSCODE) {
            Timber.d("migrate handleMigrateState:osne_migrate_prepare_passcode")
        } else if (inputState == MigrateState.TRANSFERRING) {
            Timber.d("migrate handleMigrateState:osne_migrate_transferring")
        } else if (inputState == MigrateState.FINALIZE) {
            Timber.d("migrate handleMigrateState:osne_migrate_finalize")
        } else if (inputState == MigrateState.DONE) {
            Timber.d("raw migrate handleMigrateState:osne_migrate_done")
            handleMigrateDone()
        } else if (inputState == MigrateState.FAILED) {
            Timber.d("raw migrate handleMigrateState:osne_migrate_failed")
            handleMigrateFailed()
        }
    }

    /**
     * Set by the timeout so that a later PAIRING state cannot start a new timer.
     */
    private var overtime: Boolean = false
    /**
     * Stops migration in the model, then goes through the FAILED branch, which cancels the timer
     * and runs handleMigrateFailed.
     */
    private fun handleMigrateOverTime() {
        overtime = true
        model.migrateStop()
        handleMigrateState(MigrateState.FAILED)
    }

    private fun handleMigrateFailed() {
            Timber.d("migrate handleMigrateState:osne_migrate_failed")
            // Runs once, and never after success has been shown.
            if (!handledFailed && !handledDone) {
                // Stops polling the migrate state, replaces the no-network tip with the failure
                // tip, and offers logging in as a new user instead.
                model.stopFetchState()
                noNetTips.visibility = View.GONE
                failedTips.visibility = View.VISIBLE
                statusTips.text = getString(StringResourceIds.IMPORT_FAILED)
                statusTips.setTextColor(getColor(ColorIds.red_error_f31629))

                loginAsNew.visibility = View.VISIBLE
                loginAsNew.setOnClickListener {
                    ResetPasswordNewActivity.startFromLoginAsNew(this)
                }
                handledFailed = true
            }
    }

    /**
     * The avatar and name fetches and the stopping of both polls run on every DONE, outside the
     * guard; only the UI switch below is done once.
     */
    private fun handleMigrateDone() {
        Timber.d("migrate handleMigrateState:osne_migrate_done")
        fetchNewDeviceMigrateAvatar()
        fetchNewDeviceMigrateName()
        model.stopFetchState()
        model.stopGetSystemStatusData()
        if (!handledFailed && !handledDone) {
            statusTips.text = getString(StringResourceIds.IMPORT_SUCCEEDED)
            statusTips.setTextColor(getColor(ColorIds.green_2bcea0))
            // Disabling and hiding back leaves enter and reset as the only ways off this screen.
            disableBack = true
            back.visibility = View.GONE
            noNetTips.setVisible(false)
            failedTips.setVisible(false)
            enter.visibility = View.VISIBLE
            reset.visibility = View.VISIBLE
            enter.setOnClickListener {
                // Completes the login in LoginRepository, then opens the main screen with the
                // previous task cleared, as a successful loginResult does.
                Timber.d("handleMigrateState isLogin:" + NativeClassHolder.instance.osnMigrateIsLogin())
                LoginRepository.completeLogin()
                MainActivity.startClearLastTask(this)
            }
            reset.setOnClickListener {
                // Passes the cached avatar path, which is still empty if the avatar fetch has not
                // finished or found no avatar.
                ResetPasswordNewActivity.startWithFileName(this, avatarCachePath)
            }
            handledDone = true
        }
    }

    /**
     * Overrides the default back behaviour: ignored once migration is done, otherwise the activity
     * simply finishes.
     */
    override fun onBackPressed() {
        if (disableBack) {
            return
        }
        finish()
    }

    private fun handleMigrateSyncProgress() {
        FullScreenSyncDialog(this).show()
        Timber.d("handleMigrateState osnMigrateGetProgress dialog show")
            model.migrateProgress.observe(this) {
            }
    }

    /**
     * Counts systemData emissions since readyToMigrate, whether or not they carried data.
     */
    private var fetchNetCount = 0

    //拉取30次后停止拉取系统状态并提示迁移失败
    private fun handleNetSystemData(it: SystemStatusData?): Boolean {
        // Emissions 1 to 30 each raise the count; the 31st sees 30, stops polling, drops the
        // observer and reports failure. The true result marks that stop, but the observer ignores
        // it.
        if (fetchNetCount >= 30) {
            Timber.d("migrate handleMigrateState times>=30 ready to stop fetch sys data!")
            model.stopGetSystemStatusData()
            model.systemData.removeObserver(observer)
            handleMigrateFailed()
            return true
        }
        fetchNetCount++
        if (it != null) {
            // Missing flags count as false, so unknown status shows the no-network tip.
            val internetOk: Boolean = it.internetOk?:false
            val swarmOk: Boolean = it.swarmOk?:false
            Timber.d("onEvent internetOk:$internetOk, swarmOk:$swarmOk")
            //网络异常时显示提示
            if (!internetOk || !swarmOk) {
                noNetTips.visibility = View.VISIBLE
            }
            // The tip is hidden only when both internet and swarm report OK; a null status changes
            // nothing apart from the count.
            if (internetOk && swarmOk) {
                noNetTips.visibility = View.GONE
            }
        }
        return false
    }

    /**
     * Kept as a field so that the same instance can be registered in readyToMigrate and removed in
     * handleNetSystemData.
     */
    val observer = Observer<SystemStatusData> {
        handleNetSystemData(it)
    }

    private fun initListener() {
        import.setOnClickListener {
            // The lambda parameter is the grid adapter; its mnemonicString is what the model
            // receives to start migration.
            adapter?.let { mneLoginViewModel ->
                model.migrateMnemonicStartOnNewDevice(mneLoginViewModel.mnemonicString)
            }
        }
        // Stops status polling and migration on IO behind the loading dialog, then goes through
        // onBackPressed, which honours disableBack.
        back.setOnClickListener {
            lifecycleScope.launch(Dispatchers.Main) {
                loadingDialog?.show()
                withContext(Dispatchers.IO) {
                    model.stopGetSystemStatusData()
                    model.stopMigrate()
                }
                loadingDialog?.dismissWithCheck()
                onBackPressed()
            }
        }
        // Rejects an empty clipboard and any text that does not split into exactly 18 parts.
        paste.setOnClickListener {
            val clipboardStr: CharSequence? = ClipboardUtil.getClipboardText()
            if (TextUtils.isEmpty(clipboardStr)) {
                toastInvalid()
                return@setOnClickListener
            }
            // Splits on single spaces after trimming the ends, so a double space yields an empty
            // part. For example, "a  b" becomes ["a", "", "b"] and changes the count.
            val clipboardList = clipboardStr!!.trim().toString().split(" ")
            if (clipboardList.isNullOrEmpty() || clipboardList.size != 18) {
                toastInvalid()
                return@setOnClickListener
            }
            //每次清空
            val adapter = adapter!!
            val list = adapter.editList
            val size = list.size()
            // Existing fields are cleared before the new list is bound, so no old text remains in
            // cells that rebind.
            for (i in 0 until size) {
                val index = list.keyAt(i)
                list.valueAt(i).text.clear()
            }
            this.adapter!!.setList(clipboardList.toMutableList())
            this.adapter!!.notifyDataSetChanged()
            // The 200 ms delay gives the rebind time to fill the fields before their emptiness
            // decides whether import is enabled.
            recyclerView.postDelayed({
                checkEditTextsState()
            }, 200)

        }
    }

    /**
     * Builds and shows the suggestion grid under the focused row, sized to the number of
     * suggestions and with its arrow over the focused cell.
     */
    private fun showMneAutoPop(
        list: List<String>,
        anchor: View,
        realItemView: View
    ) {
        if (list.isNullOrEmpty()) return
        //如果已显示，先释放
        if (pop != null && pop!!.isShowing) {
            pop!!.dismiss()
        }
        // Rows are ceil(size / 3), capped at six; three or fewer suggestions use one row. For
        // example, 10 suggestions give ceil(3.33) = 4 rows, and 25 give 9, capped to 6.
        val maxRow = if (list.size > 3) {
            min(6, ceil((list.size.toDouble() / 3F)).toInt())//不应该超过6行
        } else {
            1
        }
        val contentView = View.inflate(this, LayoutRes2.pop_mne_auto_complete, null)// 把布局文件填充成View对象
        pop = PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT)// 填入contentView宽高自适应
        // Paired with isOutsideTouchable; older Android versions need a background before an
        // outside touch dismisses a PopupWindow.
        pop!!.setBackgroundDrawable(BitmapDrawable())
        // Left unfocusable so that the keyboard and cursor stay in the grid field being typed in.
        pop!!.isFocusable = false // 不抢占输入框的焦点
        pop!!.isOutsideTouchable = true // 设置点击别处，pop消失
        //1.计算箭头位置... 减去箭头宽度的一半，再加上item左边距
        val arrow = contentView.findViewById<ImageView>(ResourceIds.iv_mne_auto_complete_arrow)
        val params = arrow.layoutParams as LinearLayout.LayoutParams
        val rvPadding = 16.getDp()
        // Centres the arrow under the focused cell: cell left plus half its width, minus dp5, plus
        // the 16dp grid padding. For example, left 300 and width 200 give 400 - dp5 + 16dp.
        params.leftMargin = realItemView.left + realItemView.width / 2 - resources.getDimensionPixelSize(DimenRes.dp5) + rvPadding
        arrow.layoutParams = params
        // Measuring with unspecified specs gives the content a size before it is shown.
        contentView.measure(0, 0)// 这里尤其注意，如果没有要求和计算的话 这个view.getHight不到
        //2.布局计算结果
        val maxRvWidth = (ScreenHelper.getScreenWidth() - 2 * resources.getDimensionPixelSize(DimenRes.dp16))// 计算宽度
        val rv = contentView.findViewById<RecyclerView>(ResourceIds.rv_mne_auto_complete)
        val adapter = MneAutoCompleteListAdapter(list)
        adapter.listener = this
        rv.adapter = adapter
        rv.layoutManager = GridLayoutManager(this, 3)
        // Each branch waits for a post so that the first suggestion cell has been laid out. Three
        // or more suggestions use cell height times maxRow; for example, 7 suggestions give 3
        // rows. One or two suggestions use a single cell height.
        if (list.size >= 3) {
            rv.post {//这里设置为异步以解决measure出现的宽高为0的情况
                val child = rv.getChildAt(0)
                if (child != null) {
                    val childHeight = child.height
                    val rawHeight = childHeight * maxRow // 计算高度
                    val rvParams = (rv.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        height = rawHeight
                        width = maxRvWidth
                        marginStart = 16.getDp()
                        marginEnd = 16.getDp()
                    }
                    rv.layoutParams = rvParams
                }
            }
        } else if (list.size == 1) {
            rv.post {//这里设置为异步以解决measure出现的宽高为0的情况
                val child = rv.getChildAt(0)
                if (child != null) {
                    val childHeight = child.height
                    val rvParams = (rv.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        height = childHeight
                        width = maxRvWidth
                        marginStart = 16.getDp()
                        marginEnd = 16.getDp()
                    }
                    rv.layoutParams = rvParams
                }
            }
        } else {
            rv.post {//这里设置为异步以解决measure出现的宽高为0的情况
                val child = rv.getChildAt(0)
                if (child != null) {
                    val childHeight = child.height
                    val rvParams = (rv.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        height = childHeight
                        width = maxRvWidth
                        marginStart = 16.getDp()
                        marginEnd = 16.getDp()
                    }
                    rv.layoutParams = rvParams
                }
            }
        }
        // This is the focused grid cell's EditText, whatever the local name suggests.
        val findViewById = realItemView.findViewById<EditText>(ResourceIds.et_mne_login_list_item)
        // No pop-up appears when the top suggestion already equals the typed word. It hangs under
        // the row's first cell for one suggestion or three or more, and under the focused cell for
        // exactly two.
        if (list[0] != findViewById.text.toString()) {
            pop!!.showAsDropDown(if (list.size >= 3 || list.size == 1) anchor else realItemView)
        }
        // Focus is returned to the field so that typing continues after the pop-up appears.
        findViewById.requestFocus()
    }

    private fun readyToImport() {
        import.isEnabled = true
    }

    private fun toastInvalid() {
        performInvalid()
        getString(StringResourceIds.INVALID_MNEMONIC_TIPS).toast()
    }

    private fun performInvalid() {
        import.isEnabled = false
    }

    /**
     * Colours the status bar light to match this screen's background.
     */
    override fun setStatusBar() {
        StatusBarCompat.setStatusBarColor(this, getColor(ColorIds.white_fafafa), true)
    }

    /**
     * Every text change in any cell rechecks the whole grid.
     */
    override fun onTextChange(editText: EditText) {
        checkEditTextsState()
    }

    /**
     * Import is enabled only when no field in editList is empty; an empty editList leaves invalid
     * false and so enables it.
     */
    private fun checkEditTextsState() {
        //检查是否为..输入完全性校验
        val adapter = adapter ?: return
        val list = adapter.editList
        var invalid = false
        val size = list.size()
        for (i in 0 until size) {
            val index = list.keyAt(i)
            if (list.valueAt(i).text.isNullOrEmpty()) {
                invalid = true
            }
        }
        if (!invalid) {
            readyToImport()
        } else {
            performInvalid()
        }
    }

    /**
     * Clears the migrated name and avatar in LoginRepository so they are not carried into later
     * screens.
     */
    override fun onDestroy() {
        timer?.cancel()
        pop?.dismiss()
        super.onDestroy()
        LoginRepository.migrateName = ""
        LoginRepository.migrateAvatarBase64 = ""
    }
    //词条点击回调 填入单词并恢复字体颜色
    override fun onAutoWordsClick(word: String) {
        // Fills the focused cell with the chosen word and resets any red error colour from
        // performInvalidCheck to black. It then puts the cursor after the word and closes the
        // pop-up.
        if (adapter == null) return
        Timber.d("Mne auto word clicked")
        val list = adapter!!.editList
        list[adapter!!.currentFocusedPosition].apply {
            setText(word)
        }
        list[adapter!!.currentFocusedPosition].apply {
            setTextColor(getColor(ColorIds.black_main_text))//设置字体颜色为黑
        }
        list[adapter!!.currentFocusedPosition].apply {
            setSelection(word.length)
        }//光标移后
        //隐藏弹窗
        if (pop != null && pop!!.isShowing) {
            pop!!.dismiss()
        }

    }

}
