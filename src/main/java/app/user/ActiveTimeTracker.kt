/*
 * Reports how long the app stays active in 20-second slices: a self-rescheduling handler task
 * reports the time since startTime, resets that baseline, and posts itself again, so each report
 * covers only the interval since the previous one.
 */
package app.user

import android.os.SystemClock
import app.stat.StatReporter
import log.Logger
import task.TaskRunner

object ActiveTimeTracker {

    /**
     * Baseline in SystemClock.elapsedRealtime milliseconds, which is unaffected by wall-clock
     * changes.
     */
    var startTime = SystemClock.elapsedRealtime()

    val tickTask = Runnable {
        onTick()
    }

    fun onTick() {
        reportActiveTime()
        // 继续下一轮
        scheduleNext()
    }

    fun scheduleNext() {
        Logger.log("User_Action", "recursionStat")
        // Removing first keeps at most one tick pending, so repeated calls never stack parallel
        // timers.
        TaskRunner.getHandler().removeCallbacks(tickTask)
        TaskRunner.getHandler().postDelayed(tickTask, 20_000)
    }

    fun reportActiveTime() {
        val currentTime = SystemClock.elapsedRealtime()
        val duration = currentTime - startTime

        val param = HashMap<String, String>()
        param.put("active_time", duration.toString())
        //reportstat
        StatReporter.report("user", "active", param)

        Logger.log("User_Action", "statTime,duration:$duration")
        startTime = SystemClock.elapsedRealtime()
    }
}
