/*
 * Runs a system benchmark in two stages and shows a score per test. onCreate inflates the layout,
 * looks up every view, and wires the start and back buttons. The start button's label is the only
 * thing that picks the mode: the first tap runs a single-core pass, and that pass relabels the
 * button so the next tap runs a multicore pass. The multicore binding reads the single-core values
 * still shown in the TextViews and extends them, so it must follow a single-core bind. Leaving the
 * screen asks the native layer to abort a running benchmark.
 */
package com.jalberio.im.component.setting

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.binding.BenchmarkBinding
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.setting.data.SystemBenchmarkData
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DeviceInfo
import com.jalberio.im.component.utils.extension.setOnThrottledClickListener
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.core.BaseActivity
import logging.Logger
import Peers.NativeClassHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BenchmarkActivity : BaseActivity() {

    /**
     * Assigned only in initView, so every lateinit view here is unset until onCreate has called
     * it.
     */
    lateinit var secureHash:TextView
    lateinit var randomization: TextView
    lateinit var dataComp:TextView
    lateinit var dataDeComp: TextView
    lateinit var dbRead: TextView
    lateinit var dbCacheRead: TextView
    lateinit var dbWrite: TextView
    lateinit var progressContainer: View
    lateinit var back:View
    lateinit var start: TextView
    lateinit var score: TextView
    lateinit var lastScore: TextView
    lateinit var cores: TextView
    lateinit var model: TextView

    lateinit var crc32: TextView
    lateinit var crc64: TextView
    lateinit var dataEncryp: TextView
    lateinit var digitalSign: TextView
    lateinit var signVeri: TextView
    lateinit var keyEncrypt: TextView
    /**
     * Inflated on first access in onCreate; its root is the content view that initView searches by
     * id.
     */
    private val binding by lazy {
        BenchmarkBinding.inflate(layoutInflater)
    }

    /**
     * Must run after setContentView, because findViewById searches the content view that call
     * installs.
     */
    private fun initView(){
        back = findViewById(ResourceIds.view_activity_title_back)
        progressContainer = findViewById(ResourceIds.view_bench_mark_progress_container)
        start = findViewById(ResourceIds.tv_benchmark_start)
        score = findViewById(ResourceIds.tv_benchmark_score)
        lastScore = findViewById(ResourceIds.tv_benchmark_score_last)
        cores = findViewById(ResourceIds.tv_cores_count)
        model = findViewById(ResourceIds.tv_device_model)
        crc32 = findViewById(ResourceIds.tv_crc_32_score)
        crc64 = findViewById(ResourceIds.tv_crc_64_score)
        dataEncryp = findViewById(ResourceIds.tv_data_encryption_score)
        digitalSign = findViewById(ResourceIds.tv_digital_signing_score)
        signVeri = findViewById(ResourceIds.tv_signing_verify_score)
        keyEncrypt = findViewById(ResourceIds.tv_key_encryption_score)
        secureHash = findViewById(ResourceIds.tv_secure_hash_score)
        randomization = findViewById(ResourceIds.tv_randomization_score)
        dataComp = findViewById(ResourceIds.tv_data_compression_score)
        dataDeComp = findViewById(ResourceIds.tv_data_decompression_score)
        dbRead = findViewById(ResourceIds.tv_database_read_score)
        dbCacheRead = findViewById(ResourceIds.tv_database_cached_read_score)
        dbWrite = findViewById(ResourceIds.tv_database_write_score)
    }

    // Appends each multicore result after the single-core value already shown.
    private fun bindMultiCoreResult(data: SystemBenchmarkData?){
        setVisibleIf(cores, true)
        setVisibleIf(lastScore, true)

        // Copies the single-core score before score is overwritten below; for example, score
        // "1234" becomes "Single Score: 1234".
        lastScore.text = "Single Score: ${score.text}"
        // When data is null, cores and lastScore stay visible and every test row keeps only its
        // single-core text.
        data?: return

        cores.text = "${data.coresCount} cores"
        score.text = data.scoreMulticore?.toString()

        // Raw multicore values are appended with a percent sign and are not passed through
        // formatBenchmark, so "A" becomes "A丨87%" for a value of 87.
        crc32.text = "${crc32.text}丨${data.crc32}%"
        crc64.text = "${crc64.text}丨${data.crc64}%"
        dataEncryp.text = "${dataEncryp.text}丨${data.aes}%"
        digitalSign.text = "${digitalSign.text}丨${data.ed25519Sign}%"
        signVeri.text = "${signVeri.text}丨${data.ed25519Verify}%"
        keyEncrypt.text = "${keyEncrypt.text}丨${data.curve25519}%"
        secureHash.text = "${secureHash.text}丨${data.hash256}%"
        randomization.text = "${randomization.text}丨${data.randomize}%"
        dataComp.text = "${dataComp.text}丨${data.lzmaEnc}%"
        dataDeComp.text = "${dataDeComp.text}丨${data.lzmaDec}%"
        dbRead.text = "${dbRead.text}丨${data.rocksDbGet}%"
        dbCacheRead.text = "${dbCacheRead.text}丨${data.rocksDbCached}%"
        dbWrite.text = "${dbWrite.text}丨${data.rocksDbSet}%"
    }

    /**
     * Overwrites the score and every test row, so it resets any multicore text appended earlier.
     * Null data leaves the views unchanged.
     */
    private fun bindSingleCoreResult(data: SystemBenchmarkData?){
        data?.let {
            // A null score makes the text null.
            score.text = it.score?.toString()

            crc32.text = SettingRepository.formatBenchmark(it.crc32)
            crc64.text = SettingRepository.formatBenchmark(it.crc64)
            dataEncryp.text = SettingRepository.formatBenchmark(it.aes)
            digitalSign.text = SettingRepository.formatBenchmark(it.ed25519Sign)
            signVeri.text = SettingRepository.formatBenchmark(it.ed25519Verify)
            keyEncrypt.text = SettingRepository.formatBenchmark(it.curve25519)
            secureHash.text = SettingRepository.formatBenchmark(it.hash256)
            randomization.text = SettingRepository.formatBenchmark(it.randomize)
            dataComp.text = SettingRepository.formatBenchmark(it.lzmaEnc)
            dataDeComp.text = SettingRepository.formatBenchmark(it.lzmaDec)
            dbRead.text = SettingRepository.formatBenchmark(it.rocksDbGet)
            dbCacheRead.text = SettingRepository.formatBenchmark(it.rocksDbCached)
            dbWrite.text = SettingRepository.formatBenchmark(it.rocksDbSet)
        }
    }

    /**
     * The default of false means a single-core run.
     */
    private fun fetchData(multicore: Boolean = false) {
        // Runs on the main dispatcher so view updates stay on the UI thread. lifecycleScope
        // cancels the job when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // Shows progress and hides the results and the start button, so no second run can
                // begin while this one is in progress.
                setVisibleIf(progressContainer, true)
                setVisibleIf(score, false)
                setVisibleIf(lastScore, false)
                setVisibleIf(cores, false)
                setVisibleIf(start, false)

                // The benchmark call runs on the IO dispatcher, which keeps it off the UI thread.
                var data: SystemBenchmarkData? = withContext(Dispatchers.IO) {
                    if(AppStatusManager.isProcessKilled()) return@withContext null
                    try {
                       SettingRepository.fetchSystemBenchMark(multicore)
                    }catch (e: Exception){
                        e.printStackTrace()
                        Logger.f(e.message?:"")
                        null
                    }
                }
                // Null comes from a killed process or a failed run; the coroutine ends here, and
                // the views keep the state set before the call.
                data?:return@launch
                setVisibleIf(progressContainer, false)
                setVisibleIf(score, true)
                // After a single-core run, the start button is relabeled with the multicore label
                // that the click handler compares against.
                if(!multicore){
                    bindSingleCoreResult(data)
                    setVisibleIf(start, true)
                    start.text = getString(StringResourceIds.BENCHMARK_WITH_MULTICORE)
                }else {
                    // After a multicore run, start stays hidden, so the screen offers no further
                    // run.
                    setVisibleIf(start, false)
                    setVisibleIf(lastScore, true)
                    setVisibleIf(cores, true)
                    bindMultiCoreResult(data)
                }

            }catch (e: Exception){
                e.printStackTrace()
                Logger.f(e.message ?: "")
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // The native abort is skipped when AppStatusManager reports the app invalid, and its
        // return value is only logged.
        super.onBackPressed()
        if(!AppStatusManager.isAppInvalid()) {
            val ret = NativeClassHolder.instance.osnSysBenchmarkAbort()
            Logger.d("benchmark aborted?[$ret]")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initView()

        // Compares the button's current text with the multicore string to choose the mode, so
        // changing that resource or the relabel in fetchData changes which run starts.
        start.setOnThrottledClickListener {
            // Starts a multicore run once start shows the multicore label, otherwise a single-core run.
            fetchData(start.text.toString() == getString(StringResourceIds.BENCHMARK_WITH_MULTICORE))
        }

        // Routes the title back view through the same abort path as the system back action.
        back.setOnThrottledClickListener {
            onBackPressed()
        }

        showDeviceInfo()

    }

    /**
     * Only the model is displayed; the device name and hardware are written to the log only.
     */
    private fun showDeviceInfo() {
        val deviceInfo = DeviceInfo(this)
        Logger.d("local info: name:[${deviceInfo.deviceName}] model[${deviceInfo.model}] cpu[${deviceInfo.hardware}]")
        model.text = deviceInfo.model

    }

}
