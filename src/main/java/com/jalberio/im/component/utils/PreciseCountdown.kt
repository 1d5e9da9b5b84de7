/*
 * Counts down a fixed total on a daemon java.util.Timer, calling onTick with the remaining
 * milliseconds at a fixed rate and onFinish once the time runs out. The single task records the
 * scheduled time of its first run and measures every later run against it, so the values follow
 * the schedule. Both callbacks run on the timer thread.
 */
package com.jalberio.im.component.utils

import java.util.Timer
import java.util.TimerTask

/**
 * 精确的倒计时
 * @param totalTime 表示总共多长时间,单位毫秒
 * @param period 表示每次回调 onTick 方法的时间间隔
 * @param initialDelay 第一次触发时的延迟，默认为 0
 */
abstract class PreciseCountdown constructor (private val totalTime:Long,
                                             private val period:Long,
                                             private val initialDelay:Long=0)
    : Timer("PreciseCountdown",true) {
    private var task:TimerTask
    private var started=false
    private var lastExecutionTime:Long=-1
    private var resetPending=false

    init {
        task=createTickTask(totalTime)
;    }

    fun clearSchedule() {
        cancel();purge()
    }

    /**
     * 开始倒计时
     */
    fun start() {
        started = true
            // A Timer rejects rescheduling the same task, so calling start a second time, or after
            // clearSchedule, throws IllegalStateException.
            scheduleAtFixedRate(task, initialDelay, period)
    }

    private fun createTickTask(duration:Long):TimerTask {
        return object:TimerTask() {
            override fun run() {
                val currentTime=this.scheduledExecutionTime()
                val timeLeft:Long
                // With totalTime 3000 and period 1000, runs at 0, 1000 and 2000 report 3000, 2000
                // and 1000, and the run at 3000 calls onFinish.
                if(lastExecutionTime<0||resetPending) {
                    lastExecutionTime=currentTime
                    timeLeft=duration
                    resetPending=false
                }else {
                    timeLeft =
                        duration-(currentTime-lastExecutionTime)
                    if (timeLeft <= 0) {
                        cancel()
                        lastExecutionTime=-1
                        onFinish()
                        return
                    }
                }
                onTick(timeLeft)
            }

        }
    }


    protected abstract fun onTick(remainingTime:Long)
    protected abstract fun onFinish()
}
