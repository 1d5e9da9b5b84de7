/*
 * Shows a dialog for one URL and starts an Open Graph lookup for it as soon as the view is built.
 * The parser is built lazily with auto-fetch off and caching on, so initView starts the parse
 * explicitly. Results go to handleLinkParseResult.
 */
package com.jalberio.im.component.commonui.dialog

import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentManager
import com.jalberio.im.component.og.OpenGraphData
import com.jalberio.im.component.og.OpenGraphParser
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import app.binding.LinkSharingDialogBinding

class LinkSharingDialog(private val url: String) : CommonAlertDialogFragment() {
    lateinit var binding: LinkSharingDialogBinding
    /**
     * Built on first access, which happens in initView, so no parser exists before the view is
     * created.
     */
    private val openGraphParser: OpenGraphParser by lazy { createOpenGraphParser() }

    private fun createOpenGraphParser(): OpenGraphParser {
        return OpenGraphParser(
            autoFetch = false,
            cacheEnabled = true,
            onResult = { openGraphData ->
                handleLinkParseResult(openGraphData)
            },
        )
    }

    private fun handleLinkParseResult(openGraphData: OpenGraphData) {
    }

    override fun initView(inflater: LayoutInflater): View {
        binding = LinkSharingDialogBinding.inflate(inflater)
        openGraphParser.parseUrl(url)
        return binding.root
    }

    companion object {
        fun showOnce(
            fm: FragmentManager,
            url: String,
        ) {
            // Returns early if a dialog with this class-name tag is already in the manager, so
            // repeated calls show at most one.
            if (fm.findFragmentByTag(LinkSharingDialog::class.java.simpleName) != null) return
            LinkSharingDialog(url).showDialogIfNotShown(
                fm,
                LinkSharingDialog::class.java.simpleName,
            )
        }
    }
}
