/*
 * Shows two lists of translation languages: models already downloaded, and all other languages.
 * Picking a language starts a download, and deleting one removes it. Both actions, plus the
 * download-complete and download-failed events, lead to updateAll. updateAll reads the repository
 * on an IO thread, then on the main thread refreshes each repository cache and adapter whose
 * contents changed. Views, adapters and the binding exist only between onCreateView and
 * onDestroyView, and every refresh runs in the view lifecycle's scope.
 */
package com.jalberio.im.component.translate.fragment

import logging.Logger
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.TranslateMgrFragmentBinding
import model.LanguageItem
import com.jalberio.im.component.translate.TranslateDialog
import com.jalberio.im.component.translate.model.TranslateRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.setThrottledClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import translate.LanguageListAdapter
import translate.TranslateManagerAdapter

class TranslateMgrFragment : Fragment(),
    LanguageListAdapter.LanguageSelectListener,
    TranslateManagerAdapter.OnLanguageDeleteListener {

    private var _binding: TranslateMgrFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding: TranslateMgrFragmentBinding get() = _binding!!
    private var downloadedAdapter: TranslateManagerAdapter? = null
    private var allAdapter: LanguageListAdapter? = null

    // ===================== adapter 回调 =====================
    override fun onLanguageSelected(language: TranslateRepository.Language) {
        // The lists are not refreshed here; they update when the download-complete or
        // download-failed event arrives.
        TranslateRepository.downloadLanguage(language)
    }

    /**
     * The callback refreshes both lists, because a deleted language moves back into the "all"
     * list.
     */
    override fun onLanguageDelete(language: TranslateRepository.Language) {
        // 调用 deleteLanguage
        TranslateRepository.deleteLanguage(language) { refreshAfterDelete(this) }
    }

    // ===================== 生命周期 =====================
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without the container, so no parent layout params are applied.
        _binding = TranslateMgrFragmentBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first, since it creates the adapters and the binding that the event
        // handlers and listeners touch.
        initView()
        initEvent()
        initListener()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both adapters hold viewLifecycleOwner, so this cancels that owner's scope, stopping any
        // running updateAll job before the binding is cleared below.
        downloadedAdapter?.lifecycleOwner?.lifecycleScope?.cancel()
        allAdapter?.lifecycleOwner?.lifecycleScope?.cancel()
        downloadedAdapter = null
        allAdapter = null
        _binding = null
    }

    // ===================== 初始化 =====================
    private fun initView() {
        binding.apply {
            downloadedAdapter =
                TranslateManagerAdapter().apply { lifecycleOwner = viewLifecycleOwner }
            allAdapter =
                LanguageListAdapter().apply { lifecycleOwner = viewLifecycleOwner }

            downloadedAdapter?.listener = this@TranslateMgrFragment
            allAdapter?.listener = this@TranslateMgrFragment

            listDownloaded.adapter = downloadedAdapter
            listDownloaded.layoutManager = LinearLayoutManager(requireContext())

            listAll.adapter = allAdapter
            listAll.layoutManager = LinearLayoutManager(requireContext())
            // The lists are first filled from the repository caches so they show at once, then
            // updateAll reloads the real data in the background.
            updateAdapters()
            updateAll()
        }
    }

    private fun initEvent() {
        // Observers are tied to the view lifecycle, so events received after onDestroyView are not
        // delivered here.
        observeEvent(
            viewLifecycleOwner,
            "event_language_download_complete",
            String::class.java
        ) { onDownloadComplete(it) }

        observeEvent(
            viewLifecycleOwner,
            "event_language_download_failed",
            String::class.java
        ) { onDownloadFailed(it) }
    }

    private fun initListener() {
        binding.titleBack.setThrottledClickListener{
            closeParentDialog()
        }
    }

    /**
     * Does nothing unless the parent fragment is a TranslateDialog.
     */
    private fun closeParentDialog() {
        (parentFragment as? TranslateDialog)?.popChildFragment()
    }

    // ===================== 事件处理 =====================
    private fun onDownloadComplete(langCode: String?) {
        // A null code is ignored; any other code triggers a full refresh rather than an update of
        // that one language.
        langCode ?: return
        updateAll()  // 统一调用 updateAll
    }

    private fun onDownloadFailed(langCode: String?) {
        langCode ?: return
        updateAll()  // 失败也刷新
    }

    // ===================== 删除成功刷新 =====================
    private fun refreshAfterDelete(fragment: TranslateMgrFragment) {
        fragment.updateAll()
    }

    /**
     * 统一同步缓存 + 更新列表
     */
    private fun updateAll() {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Checked again on the main thread, because the process state can change while the IO
            // work runs.
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // 一次性获取数据
                val rawDownloads = TranslateRepository.fetchDownloadedModelsSync()
                // The items are wrapped so they can be compared with the downloaded adapter's
                // items.
                val downloads = rawDownloads.map { LanguageItem(it) }

                val all = TranslateRepository.getAllLangExcludeDownloaded()

                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        // 下载列表
                        if (downloads != downloadedAdapter?.items) {
                            // The cache keeps the raw repository results, while the adapter
                            // receives the wrapped items.
                            TranslateRepository.downloadedCache.apply {
                                clear()
                                addAll(rawDownloads)
                            }
                            downloadedAdapter?.updateList(
                                ArrayList(downloads),
                                binding.listDownloaded
                            )
                        }

                        // 所有语言列表
                        if (all != allAdapter?.items) {
                            TranslateRepository.allExcludeDownloadedCache.apply {
                                clear()
                                addAll(all)
                            }
                            // The new list is a copy, so later changes to the cache do not alter
                            // the adapter's list.
                            allAdapter?.updateList(ArrayList(all), binding.listAll)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // An empty message is logged when the exception has none.
                        Logger.logError(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.logError(e.message ?: "")
            }
        }
    }

    private fun updateAdapters() {
        // 更新已下载列表
        downloadedAdapter?.apply {
            // Uses the same wrapping as updateAll, so a later equality check there can match these
            // items.
            val list = TranslateRepository.downloadedCache.map { LanguageItem(it) }
            updateList(ArrayList(list), binding.listDownloaded)
        }

        // 更新所有可用语言列表
        allAdapter?.apply {
            val list = TranslateRepository.allExcludeDownloadedCache.toMutableList()
            updateList(ArrayList(list), binding.listAll)
        }
    }
}
