/*
 * Screen for joining a community, where the user types an invite link or scans a QR code while a
 * non-scrolling list below shows the hot contacts from UniverseViewModel. onCreate sets the
 * layout, then initView creates the views and the loading dialog, observeExploreList wires the
 * list and starts the fetch, and bindListeners attaches the handlers. That order has to hold
 * because the later steps use the lateinit views. The explore button stays disabled until the text
 * field has content, and its click hands the text to handleCommunityInviteLink.
 */
package com.jalberio.im.component.universe

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.CommonButton
import com.jalberio.im.component.commonui.dialog.FullScreenLoadingDialog
import com.jalberio.im.component.qr.ScanActivity
import com.jalberio.im.component.universe.adapter.HotListAdapter
import com.jalberio.im.component.universe.model.UniverseViewModel
import com.jalberio.im.component.utils.extension.addTextChangeListener
import com.jalberio.im.component.utils.extension.getActivityOfView
import com.jalberio.im.component.utils.extension.handleCommunityInviteLink
import com.jalberio.im.component.utils.extension.setOnSingleClickListener
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.core.BaseActivity
import app.res2.AnimRes
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import wm.widget.ScrollViewIntercepted

class UniverseExploreActivity : BaseActivity() {

    /**
     * Scoped to this activity through viewModels, so the same instance survives configuration
     * changes.
     */
    val viewModel by viewModels<UniverseViewModel>()

    lateinit var back: View
    lateinit var editContainer: View
    lateinit var edit: EditText
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: HotListAdapter
    lateinit var explore: CommonButton
    lateinit var scrollBounce: ScrollViewIntercepted
    lateinit var scan: View

    companion object {
        fun start(context: Context) {
            Intent(context, UniverseExploreActivity::class.java).let {
                context.startActivity(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_join_universe)
        initView()
        observeExploreList()
        bindListeners()
    }

    private fun observeExploreList() {
        // Tied to this activity's lifecycle; each emitted list replaces the adapter contents
        // through updateList.
        viewModel.exploreList.observe(this) {
            updateList(it)
        }

        // Runs on every onCreate, including after recreation, so the hot list is requested again
        // each time.
        viewModel.fetchExploreHotList()
    }

    private fun initView() {
        // This must be set before any explore click, because joining by link shows this activity's
        // loadingDialog.
        loadingDialog = FullScreenLoadingDialog(this)

        back = findViewById(ResourceIds.view_activity_title_back)
        editContainer = findViewById(ResourceIds.view_universe_join_edit_container)
        edit = findViewById(ResourceIds.view_universe_join_edit)
        recyclerView = findViewById(ResourceIds.rv_activity_univ_join_list)
        explore = findViewById(ResourceIds.btn_activity_univ_explore)
        scan = findViewById(ResourceIds.iv_univ_explore_scan)
        scrollBounce = findViewById(ResourceIds.scroll_bounce)

        // Adds the over-scroll bounce effect to the surrounding scroll view.
        OverScrollDecoratorHelper.setUpOverScroll(scrollBounce)

        // The list itself does not scroll vertically
        val layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recyclerView.layoutManager = layoutManager
        adapter = HotListAdapter()
        recyclerView.adapter = adapter
    }

    private fun bindListeners() {
        back.setOnSingleClickListener(onClick = ::onBackClick)
        scan.setOnSingleClickListener(onClick = ::onScanClick)

        edit.setOnFocusChangeListener { v, hasFocus -> onEditFocusChanged(v, hasFocus) }
        edit.addTextChangeListener(onChanged = ::onEditTextChanged)

        // Starts disabled with its icon hidden; onEditTextChanged enables it once the field holds
        // text.
        explore.isEnabled = false
        explore.barIcon.setVisibleIf(false)
        explore.textView.text = getString(StringResourceIds.EXPLORE)
        explore.setOnClickListener { onExploreClick(explore) }
    }

    private fun onEditFocusChanged(v: View?, hasFocus: Boolean) {
        editContainer.isSelected = hasFocus
    }

    private fun onEditTextChanged(s: String) {
        // Reads the field's current text rather than the callback argument, so it matches what the
        // explore click will read.
        explore.isEnabled = edit.text.isNotEmpty()
    }

    private fun onExploreClick(button: CommonButton) {
        if (edit.text.toString().isEmpty()) {
            showToast(StringResourceIds.NO_VALID_LINK_PROMPT)
        }

        // Passes the activity that hosts the button, cast to BaseActivity, together with the raw
        // text of the field.
        handleCommunityInviteLink(
            button.getActivityOfView() as BaseActivity,
            edit.text.toString()
        )
    }

    private fun onBackClick() {
        onBackPressed()
    }

    private fun onScanClick() {
        checkCameraPermissions()
    }

    /**
     * Overrides the base activity's scan entry point: opens ScanActivity for a result with request
     * code 1, sets the community-create extra to 1, and applies the custom in and out transition
     * animations.
     */
    override fun startScan() {
        val options = ActivityOptionsCompat.makeCustomAnimation(this, AnimRes.anim_trans_in, AnimRes.anim_trans_out)
        Intent(this@UniverseExploreActivity, ScanActivity::class.java).apply {
            putExtra("intent_from_community_create", 1)
        }.let {
            ActivityCompat.startActivityForResult(this, it, 1, options.toBundle())
        }
    }

    fun updateList(items: List<Contact>?) {
        // Null or empty input clears the existing list instead of replacing it.
        if (items.isNullOrEmpty()) {
            adapter.items.clear()
        } else {
            // The cast adopts the caller's list as the adapter's backing list without copying it.
            adapter.items = items as ArrayList<Contact>
        }
        // Rebinds every row; no diff is computed here.
        adapter.notifyDataSetChanged()
    }
}
