package com.lanlavio.activityjobexecutor

import android.app.Activity
import android.app.Application
import io.github.pau1adam.currentactivitysample.CurrentActivity
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Coroutines launched from this scope run on Dispatchers.Main, so queued jobs run on the main
 * thread.
 */
object ActivityJobExecutor : CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    interface ActivityJob {
        fun run(activity: Activity)
    }

    private var jobs = mutableListOf<ActivityJob>()

    @JvmStatic
    fun init(application: Application) {
        CurrentActivity.init(application)
    }

    @JvmStatic
    fun execute(job: ActivityJob) {
        val activity = CurrentActivity.get()
        if (null != activity) {
            job.run(activity)
        } else {
            // Each queued job starts its own poller; pollers that find the queue already drained
            // do nothing.
            jobs.add(job)
            observe()
        }
    }

    private fun executePending() {
        // Loop using list iterator so we can remove elements from the list without getting concurrency exception
        val pending = jobs
        jobs = mutableListOf()
        val listIterator = pending.listIterator()
        while (listIterator.hasNext()) {
            val job = listIterator.next()
            listIterator.remove()
            // If the activity is gone again by now, execute queues the job and starts another
            // poller.
            execute(job)
        }
        // just in case a job was added inside a job
        jobs.toList().forEach { job ->
            jobs.remove(job)
            execute(job)
        }
    }

    private fun observe() {
        // Poll until an activity is available, then run the queued jobs
        launch(coroutineContext) {
            // Checks every 10 ms and never gives up while no activity exists.
            while (null == CurrentActivity.get()) {
                delay(10)
            }
            executePending()
        }
    }
}
