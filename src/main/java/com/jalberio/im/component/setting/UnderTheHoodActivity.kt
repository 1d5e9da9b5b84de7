/*
 * Builds a settings screen whose rows open status, benchmark and diagnosis screens or clear the
 * app cache. onCreate binds the views from the layout, then gives each row its text, icon and
 * click handler. It passes the diagnosis row's setup to ExtensionRunner; bindDiagnosisEntry
 * reveals that row and its divider. Clearing the cache runs in the lifecycle scope: it shows
 * loading, deletes the contents of cacheDir on the IO dispatcher, passes ClearCacheRequest to
 * launchRequest, waits one second and then hides loading. The request's success handler only logs
 * whether the response code was 0.
 */
package com.jalberio.im.component.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import logging.Logger
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.commonui.CommonBarView
import com.jalberio.im.component.commonui.dialog.FullScreenLoadingDialog
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.setupWindowInsets
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.launchRequest
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.video.model.EpisodePostBody
import com.jalberio.im.component.video.model.EpisodeResponseData
import com.jalberio.im.component.video.repo.EpisodeNetService
import com.jalberio.im.component.video.repo.EpisodeRepo
import com.jalberio.im.component.video.repo.RetrofitProvider
import com.jalberio.im.core.BaseActivity
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import request.RequestCallbacks
import wm.widget.ScrollViewIntercepted

class UnderTheHoodActivity : BaseActivity() {

    /**
     * These views are bound in onCreate. They are lateinit, so reading one before its findViewById
     * assignment throws.
     */
    lateinit var title: TextView
    lateinit var status: CommonBarView
    lateinit var benchmark: CommonBarView
    lateinit var diag: CommonBarView
    /**
     * The divider is shown together with diag by bindDiagnosisEntry.
     */
    lateinit var diagdiv: View
    lateinit var clear: CommonBarView
    lateinit var root: ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_under_the_hood)

        // The !! makes onCreate fail at once if the layout lacks one of these ids, rather than
        // failing later at first use.
        title = findViewById(ResourceIds.tv_title)!!
        status = findViewById(ResourceIds.view_activity_setting_system_status_bar)!!
        benchmark = findViewById(ResourceIds.view_activity_setting_bench_mark_bar)!!
        diag = findViewById(ResourceIds.view_activity_setting_diagnosis_bar)!!
        diagdiv = findViewById(ResourceIds.view_activity_setting_diagnosis_bar_divider)!!
        clear = findViewById(ResourceIds.view_activity_setting_clear_cache_bar)!!
        root = findViewById(ResourceIds.main)!!
        root.setupWindowInsets()
        val parallelBar = findViewById<View>(ResourceIds.view_activity_parallel_channel_bar)
        val parallelNumber = findViewById<TextView>(ResourceIds.tv_activity_parallel_channel_bar_number)

        loadingDialog = FullScreenLoadingDialog(this)

        val backView = findViewById<View>(ResourceIds.view_activity_title_back)

        OverScrollDecoratorHelper.setUpOverScroll(findViewById<ScrollViewIntercepted>(ResourceIds.scroll_bounce))

        status.setText(getString(StringResourceIds.SYSTEM_STATUS_ENTER))
        status.setIconRes(DrawableIds.ic_setting_status)
        // Function references fit View.OnClickListener's single View parameter, which is why each
        // open method takes a view it never uses.
        status.setOnClickListener(::openSystemStatus)

        benchmark.setText(getString(StringResourceIds.JALBERIO_BENCHMARK))
        benchmark.setIconRes(DrawableIds.ic_setting_benchmark)
        benchmark.setOnClickListener(::openBenchmark)

        // Only a function reference is passed here. diag gets its visibility, text and click
        // handler only when ExtensionRunner invokes bindDiagnosisEntry.
        ExtensionRunner.execute(::bindDiagnosisEntry)

        clear.setText(getString(StringResourceIds.CLEAR_CACHE_ENTRY))
        clear.setIconRes(DrawableIds.ic_setting_clear)
        // This row acts in place instead of opening another screen, so its arrow is hidden.
        clear.hideArrow()
        clear.setOnClickListener(::onClearCacheClick)

        parallelBar.setThrottledClick { doNothing() }

        backView.setOnClickListener(::onBackClick)
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun bindDiagnosisEntry() {
        setVisibleIf(diagdiv, visible = true)
        setVisibleIf(diag, visible = true)
        diag.setText(getString(StringResourceIds.DIAGNOSIS_ENTRANCE))
        diag.setIconRes(DrawableIds.ic_setting_report)
        diag.setOnClickListener(::openDiagnosis)
    }

    private fun doNothing() {

    }

    private fun openSystemStatus(view: View) {
        val intent = Intent(this, SystemStatusActivity::class.java)
        startActivity(intent)
    }

    private fun openBenchmark(view: View) {
        val intent = Intent(this, BenchmarkActivity::class.java)
        startActivity(intent)
    }

    private fun openDiagnosis(view: View) {
        val intent = Intent(this, DiagnosisActivity::class.java)
        startActivity(intent)
    }

    /**
     * The coroutine is launched on Main so that showLoading and hideLoading run on the main
     * thread, while file deletion and the request run inside withContext(Dispatchers.IO). The
     * process check runs before loading and again on the IO thread. If only the second check hits,
     * the IO block returns early and hideLoading still runs.
     */
    private fun onClearCacheClick(view: View) {
        lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                showLoading(30000L)
                withContext(Dispatchers.IO) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext
                    }
                    try {
                        // listFiles() returns null when cacheDir cannot be listed, and the ?. then
                        // skips deletion. Only the children are removed; cacheDir itself stays.
                        cacheDir.listFiles()?.forEach { it.deleteRecursively() }
                        launchRequest(requestBlock = ClearCacheRequest)
                        // Keeps loading visible for one more second after the request is handed to
                        // launchRequest. delay is cancellable, so this ends if the lifecycle scope
                        // is cancelled.
                        delay(1000)
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                        Logger.error(exception.message ?: "")
                    }
                }
                hideLoading()
            } catch (exception: Exception) {
                exception.printStackTrace()
                Logger.error(exception.message ?: "")
            }
        }
    }

    /**
     * Function object used as launchRequest's request block. Given callbacks, it only configures
     * them with the call and the two handlers.
     */
    object ClearCacheRequest : (RequestCallbacks<EpisodeResponseData>) -> Unit {

        override fun invoke(requestCallbacks: RequestCallbacks<EpisodeResponseData>) {
            requestClearCache(requestCallbacks)
        }

        private fun requestClearCache(requestCallbacks: RequestCallbacks<EpisodeResponseData>) {
            // A service is created from Retrofit for EpisodeRepo's base URL on each invocation,
            // and clear is prepared with a new EpisodePostBody.
            val call = RetrofitProvider
                .getRetrofit(EpisodeRepo.getBaseUrl())
                .create(EpisodeNetService::class.java)
                .clear(EpisodePostBody())

            requestCallbacks.apply {
                setCall(call)
                setOnSuccess(ResponseLogger)
                setOnError(ErrorIgnorer)
            }
        }

        /**
         * Success handler. A null responseData or any code other than 0 both log false; code 0
         * logs "onSuccess:true".
         */
        object ResponseLogger : (EpisodeResponseData?) -> Unit {
            override fun invoke(responseData: EpisodeResponseData?) {
                logResponse(responseData)
            }

            private fun logResponse(responseData: EpisodeResponseData?) {
                val onSuccess = (responseData?.code == 0)
                Logger.d("retrofit response onSuccess:$onSuccess")
            }
        }

        /**
         * Error handler given to setOnError; invoke forwards msg and code to onError.
         */
        object ErrorIgnorer : (String, Int) -> Unit {
            override fun invoke(msg: String, code: Int) {
                onError(msg, code)
            }

            private fun onError(msg: String, code: Int) {

            }
        }
    }
}
