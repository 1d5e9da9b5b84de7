/*
 * Runs a foreground service that keeps itself up for about an hour and then stops.
 * Controller.start stops any running instance before starting a new one in the foreground.
 * onCreate starts a once-per-second ticker on a background scope, and onStartCommand posts the
 * notification. At the 3600th beat the ticker calls shutdown, which onDestroy and the timeout
 * callbacks also use.
 */
package com.jalberio.im.alive

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.annotation.RequiresApi
import logging.Logger
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class KeepAliveService : Service() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val interval = 1.toDuration(DurationUnit.SECONDS)
    /**
     * Counts per instance, so a recreated service starts again at zero.
     */
    private var heartbeatCount: Int = 0
    private var tickerJob: Job? = null


    companion object Controller {
        /**
         * Start (or restart) the service.
         */
        fun start(context: Context) {
            // Stopping first means the start that follows should create a new instance, with a
            // fresh scope and count.
            forceStop(context)
            Logger.d("KeepAliveService wanna start and is in foreground, ready")
            // startForegroundService obliges the service to call startForeground soon, which
            // onStartCommand does.
            context.startForegroundService(Intent(context, KeepAliveService::class.java))
        }

        /**
         * Stop the service immediately.
         */
        fun forceStop(context: Context) {
            Logger.d("KeepAliveService ready to force close!")
            context.stopService(Intent(context, KeepAliveService::class.java))
        }
    }


    private fun startForegroundNotification() {
        startForeground(
            1,
            NotificationFactory.build(this),
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
        )
    }

    private fun startServiceRunningTicker() {
        // 确保先取消可能存在的旧任务（防御性编程）
        tickerJob?.cancel()
        tickerJob = scope.launch {
            tickerFlow().collectLatest {
                heartbeatCount++
                Logger.d("KeepAliveService heart beat! $heartbeatCount")
                // With a 1 s initial delay and a 1 s period, beat 3600 lands about 3600 s, one
                // hour, after onCreate.
                if (heartbeatCount >= 3600) {
                    Logger.d("KeepAliveService heart beat TimeOUT, ready to stop! $heartbeatCount")
                    shutdown()
                }
            }
        }
    }

    /**
     * Once the scope's job is cancelled, this instance can launch no further coroutines; only a
     * new instance ticks again.
     */
    private fun shutdown() {
        tickerJob?.cancel()
        // 2. 取消整个 Scope
        scope.coroutineContext.cancel()
        // 3. Android 系统停止服务
        stopSelf()
    }

    /**
     * 发射间隔定时器，可控停止
     */
    fun tickerFlow(
        period: Duration = interval,  //间隔时间
        initialDelay: Duration = interval, //初始延迟
    ): Flow<Unit> = flow {
        delay(initialDelay)
        emit(Unit)
        while (true) {
            delay(period)
            emit(Unit)
        }
    }


    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        Logger.d("KeepAliveService onCreate")
        startServiceRunningTicker()
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.d("KeepAliveService onDestroy")
        shutdown()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.d("KeepAliveService onStartCommand")
        startForegroundNotification()
        // START_STICKY lets the system recreate the service after it is killed, which reruns
        // onCreate and restarts the ticker from zero.
        return START_STICKY
    }

    /**
     * The system calls these when the foreground service's time limit runs out, and both overloads
     * stop the service.
     */
    @RequiresApi(Build.VERSION_CODES.VANILLA_ICE_CREAM)
    override fun onTimeout(startId: Int, fgsType: Int) {
        super.onTimeout(startId, fgsType)
        Logger.d("KeepAliveService onTimeout android 15!")
        shutdown()
    }

    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    override fun onTimeout(startId: Int) {
        super.onTimeout(startId)
        Logger.d("KeepAliveService onTimeout")
        shutdown()
    }


}
