/*
 * A JobService that only logs its start and stop calls. It does no work, and it keeps a mutable
 * static counter for job ids.
 */
package com.jalberio.im.component.notification

import logging.Logger
import android.annotation.SuppressLint
import android.app.job.JobParameters
import android.app.job.JobService

@SuppressLint("SpecifyJobSchedulerIdRange")
class NotificationService :
    JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        Logger.d("NotificationService onStartJob")
        // Returning false tells JobScheduler there is no ongoing work, so the job is treated as
        // finished at once.
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        Logger.d("NotificationService onStopJob")
        // Returning false asks JobScheduler not to reschedule the stopped job.
        return false
    }

    companion object {
        /**
         * Exposed as a plain static field for Java callers, and not changed anywhere in this
         * class.
         */
        @JvmField
        var nextJobId = 1
    }
}
