/*
 * Lets a tester type a link and see what the link-preview fetcher returns for it. Confirm trims
 * the text, ignores an empty entry, fetches on the IO dispatcher inside the activity's lifecycle
 * scope, and then fills the fields through showPreview. Clear empties both the input and the
 * fields.
 */
package com.jalberio.im.component.setting.debug

import android.os.Bundle

import androidx.lifecycle.lifecycleScope

import app.binding.DebugOpenGraphBinding

import com.bumptech.glide.Glide
import com.jalberio.im.component.og.OpenGraphFetcher
import com.jalberio.im.core.BaseActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Test screen for link previews: the address typed in is fetched and its title, description,
 * site and image are shown.
 */
class DebugOpenGraphActivity : BaseActivity() {
    val binding by lazy { DebugOpenGraphBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.clear.setOnClickListener {
            binding.edit.setText("")
            showPreview(null, null, null, null)
        }
        binding.confirm.setOnClickListener {
            val url = binding.edit.text.toString().trim()
            if (url.isEmpty()) return@setOnClickListener
            lifecycleScope.launch {
                // The fetch runs off the main thread. The coroutine resumes on lifecycleScope's
                // main dispatcher, so showPreview sets the views there.
                val data = withContext(Dispatchers.IO) {
                    OpenGraphFetcher(null, null, 1).fetch(url, "Mozilla/5.0")
                }
                // A null result and a network error both show the same text, with empty
                // description, site and image.
                if (data == null || data.isNetworkError()) {
                    showPreview("network error", null, null, null)
                } else {
                    showPreview(data.title, data.description, data.siteName, data.image)
                }
            }
        }
    }

    private fun showPreview(title: String?, desc: String?, site: String?, image: String?) {
        binding.title.text = title.orEmpty()
        binding.desc.text = desc.orEmpty()
        binding.site.text = site.orEmpty()
        // A missing or empty image clears the icon instead of leaving the previous link's picture
        // in place.
        if (image.isNullOrEmpty()) {
            binding.icon.setImageDrawable(null)
        } else {
            Glide.with(this).load(image).into(binding.icon)
        }
    }
}
