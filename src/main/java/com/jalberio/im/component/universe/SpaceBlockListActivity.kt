/*
 * Shows the block list of one peer, taken from the int extra intent_peer_id, which is -1 when
 * absent. The list is reloaded for that peer at start, after each unblock action, and whenever an
 * event_update_block_list event arrives. The add button opens a recent-contacts dialog for the
 * same peer.
 */
package com.jalberio.im.component.universe

import android.os.Bundle
import androidx.lifecycle.Observer
import com.jalberio.im.component.universe.dialog.SpaceRecentContactsDialog
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.setSingleClickListener
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.core.BaseActivity
import app.binding.SpaceBlockListBinding

class SpaceBlockListActivity : BaseActivity() {

    private val binding by lazy { SpaceBlockListBinding.inflate(layoutInflater) }

    private var peerId: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read before any view setup, because initView and the click handlers all use peerId.
        readPeerId()
        setContentView(binding.root)

        initView()
        bindClickListeners()
        initEvent()
    }

    private fun readPeerId() {
        peerId = intent.getIntExtra("intent_peer_id", -1)
    }

    private fun initView() {
        binding.blockList.update(peerId)

        binding.blockList.setUnblockAction {
            binding.blockList.update(peerId)
        }
    }

    private fun bindClickListeners() {
        binding.backButton.setSingleClickListener {
            onBackPressed()
        }

        binding.addButton.setSingleClickListener {
            val dlg = SpaceRecentContactsDialog(peerId)
            // The class's simple name is used as the dialog tag when checking whether it is
            // already shown.
            dlg.showDialogIfNotShown(fm, SpaceRecentContactsDialog::class.java.simpleName)
        }
    }

    private fun initEvent() {
        observeEvent(
            "event_update_block_list",
            Boolean::class.java,
            Observer<Boolean> {
                // The Boolean payload is ignored; any event on this key triggers a reload.
                binding.blockList.update(peerId)
            }
        )
    }
}
