/*
 * A bottom sheet that lets the user pick a disappearing-message timer for the connection
 * identified by targetId. onCreateDialog builds the expanded sheet, stores the binding and then
 * calls initView. initView wires each option row to setTTLtoDb and subscribes to the logged-in
 * user's database state. setTTLtoDb only writes the chosen value on an IO coroutine and never
 * touches the views. The checkmark is moved by updateCheck, which runs on the main thread whenever
 * the observed state emits a matching connection.
 */
package com.jalberio.im.component.commonui.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.maxHeight
import com.jalberio.im.component.db.data_base.JalbeRioDb
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.runInDebug
import com.jalberio.im.component.utils.extension.setBottomOutlineRound
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import app.connection.ConnectionLookup
import com.jalberio.im.component.db.entity.ConnectionEntity
import logging.debug
import logging.fatal
import app.binding.DisMsgSettingBinding
import app.res2.StringResourceIds
import app.res2.StyleRes2
import unnamed.LoginRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class DisMsgSettingBottomSheetDialog(val targetId: Int) : DialogFragment() {
    /**
     * The no-arg constructor leaves targetId at 0, so a fragment rebuilt this way has no real
     * peer.
     */
    constructor() : this(0)

    private var _binding: DisMsgSettingBinding? = null
    /**
     * Throws until onCreateDialog assigns _binding, so nothing may read it earlier.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance is dismissed straight away instead of showing a sheet for targetId
        // 0.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    companion object {
        fun showDialog(fm: FragmentManager, targetId: Int) {
            // An existing fragment under the class-name tag makes this a no-op, so repeated taps
            // never stack two sheets.
            val dialog = fm.findFragmentByTag(DisMsgSettingBottomSheetDialog::class.java.simpleName)
            if (dialog != null) {
                return
            }
            val disMsgSettingBottomSheetDialog = DisMsgSettingBottomSheetDialog(targetId)
            disMsgSettingBottomSheetDialog.showDialogIfNotShown(
                fm,
                DisMsgSettingBottomSheetDialog::class.java.simpleName
            )
        }
    }

    private fun initView() = with(binding) {
        // The 20-second option is shown and wired only in debug builds.
        runInDebug {
            debug20s.setVisibleIf(true)
            debug20s.setDesc("Debug:20s")
            debug20s.setThrottledClick {
                setTTLtoDb(20)
            }
        }

        off.setDesc(getString(StringResourceIds.OFF))
        off.setThrottledClick {
            setTTLtoDb(0)
        }

        // For example, the MINUTES format string receives 5 here, and a tap stores 300 seconds.
        min5.setDesc(String.format(getString(StringResourceIds.MINUTES), 5))
        min5.setThrottledClick {
            setTTLtoDb(300)
        }

        min10.setDesc(String.format(getString(StringResourceIds.MINUTES), 10))
        min10.setThrottledClick {
            setTTLtoDb(600)
        }

        min30.setDesc(String.format(getString(StringResourceIds.MINUTES), 30))
        min30.setThrottledClick {
            setTTLtoDb(1800)
        }

        min60.setDesc(String.format(getString(StringResourceIds.HOUR), 1))
        min60.setThrottledClick {
            setTTLtoDb(3600)
        }

        hour24.setDesc(String.format(getString(StringResourceIds.HOURS), 24))
        hour24.setThrottledClick {
            setTTLtoDb(24 * 3600)
        }

        hour36.setDesc(String.format(getString(StringResourceIds.HOURS), 36))
        // The last row hides its divider.
        hour36.setDividerVisible(false)
        hour36.setThrottledClick {
            setTTLtoDb(36 * 3600)
        }

        val userDao = JalbeRioDb.getDatabase().userDao()
        // Upstream work runs on IO through flowOn, while collection is tied to the fragment's
        // lifecycleScope.
        userDao.observeState(LoginRepository.uid).onEach {
            // This default ttl-0 row is inserted only when the user has no connections at all, not
            // when just this peer is missing.
            if (it.connections.isEmpty()) {
                JalbeRioDb.getDatabase().connectionDao().insertEntity(ConnectionEntity(targetId, LoginRepository.uid, "", 0))
                lifecycleScope.launch(Dispatchers.Main) { updateCheck(0) }
            } else {
                val connectionEntity = it.connections.find { conn ->
                    conn.peerId == targetId
                }
                if (connectionEntity != null) {
                    val ttl = connectionEntity.ttl
                    // View updates are moved to Main because this block runs on the IO dispatcher.
                    lifecycleScope.launch(Dispatchers.Main) {
                        if (AppStatusManager.isProcessKilled()) {
                            return@launch
                        }
                        try {
                            updateCheck(ttl)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            e.message.orEmpty().fatal()
                        }
                    }
                    "database flow getUsersWithConnList peer[$targetId], ttl[$ttl]".debug()
                } else {
                    // With no row for targetId, the current checkmarks are left unchanged.
                    return@onEach
                }
            }
        }.flowOn(Dispatchers.IO).launchIn(lifecycleScope)
        userDao
    }

    private fun setTTLtoDb(ttlSeconds: Int) {
        lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                // When the lookup returns null, a new entity with ttl 0 is built so the insert
                // still creates a row.
                val connectionEntity = ConnectionLookup.getConnection(targetId)
                    ?: ConnectionEntity(targetId, LoginRepository.uid, "", 0)
                // A set timer is stored as seconds + 1; 0 means off
                connectionEntity.ttl = if (ttlSeconds > 0) ttlSeconds + 1 else 0
                JalbeRioDb.getDatabase().connectionDao().insertEntity(connectionEntity)
            } catch (e: Exception) {
                e.printStackTrace()
                e.message.orEmpty().fatal()
            }
        }
    }

    // 默认没有消失计时器
    fun updateCheck(ttl: Int = 0) {
        // Every row is cleared first, so at most one row shows as selected afterwards.
        binding.debug20s.toggle(false)
        binding.off.toggle(false)
        binding.min5.toggle(false)
        binding.min10.toggle(false)
        binding.min30.toggle(false)
        binding.min60.toggle(false)
        binding.hour24.toggle(false)
        binding.hour36.toggle(false)

        // Stored values are matched with the +1 offset, so 600 seconds saved as 601 checks min10.
        // A value of 0, or any other value not listed, falls to off.
        when (ttl) {
            20 + 1 -> binding.debug20s.toggle(true)
            300 + 1 -> binding.min5.toggle(true)
            600 + 1 -> binding.min10.toggle(true)
            1800 + 1 -> binding.min30.toggle(true)
            3600 + 1 -> binding.min60.toggle(true)
            86400 + 1 -> binding.hour24.toggle(true)
            // 36 × 3600 = 129600, the same value setTTLtoDb receives from the hour36 row.
            129600 + 1 -> binding.hour36.toggle(true)
            else -> binding.off.toggle(true)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), StyleRes2.AppBottomSheetDialogTheme)
        // With skipCollapsed set and the state set to expanded, the sheet opens at full height,
        // capped at 724 dp.
        dialog.behavior.skipCollapsed = true
        dialog.behavior.maxHeight = 724.dpToPx()
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED

        val binding = DisMsgSettingBinding.inflate(LayoutInflater.from(requireContext()))
        binding.root.setBottomOutlineRound(16.dpToPx())
        dialog.setContentView(binding.root)

        // This must be assigned before initView runs, because initView reads the binding getter.
        _binding = binding

        dialog.window?.setGravity(Gravity.BOTTOM)
        isCancelable = true

        // Runs last, after the content view and _binding are both in place.
        initView()

        return dialog
    }
}
