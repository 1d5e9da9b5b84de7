/*
 * A menu fragment with download and share buttons that call the matching tab method on its host
 * WmFilesActivity. It also adds overscroll to its scroll view and releases its view references
 * when the view is destroyed.
 */
package com.jalberio.im.component.download

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.res2.LayoutRes2
import app.res2.ResourceIds
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import wm.widget.ScrollViewIntercepted

class WmFilesFragment : Fragment() {

    private var downloadButton: View? = null
    private var shareButton: View? = null
    private var scrollView: ScrollViewIntercepted? = null

    /**
     * The safe cast means a click does nothing when the host is not a WmFilesActivity.
     */
    private fun onDownloadClicked(fragment: WmFilesFragment, v: View) {
        (fragment.requireActivity() as? WmFilesActivity)?.showDownloadsTab()
    }

    private fun onShareClicked(fragment: WmFilesFragment, v: View) {
        (fragment.requireActivity() as? WmFilesActivity)?.showSharesTab()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(LayoutRes2.fragment_my_files, container, false)
        downloadButton = root?.findViewById(ResourceIds.view_files_download)
        shareButton = root?.findViewById(ResourceIds.view_files_share)
        scrollView = root?.findViewById(ResourceIds.scroll_fragment_my_files)
        // Adds an overscroll effect to the scroll view.
        OverScrollDecoratorHelper.setUpOverScroll(scrollView)

        downloadButton?.setOnClickListener { v -> onDownloadClicked(this, v) }
        shareButton?.setOnClickListener { v -> onShareClicked(this, v) }
        return root
    }

    /**
     * The fragment can outlive its view, for example while it sits on the back stack, so the view
     * references are cleared here to avoid holding destroyed views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        downloadButton = null
        shareButton = null
        scrollView = null
    }

}
