/*
 * Sends a one-time next-day retention event to three trackers. recordInstallTime stores a
 * timestamp unless retention was already reported. reportRetention takes the time from
 * getInstallTime and compares its calendar day with today. Only when today is the day right after
 * that day does it send the elapsed seconds and write a flag, so every later call returns early.
 */
package app.user

import adjust.AdjustTracker
import prefs.PrefsProvider
import log.Logger
import tracking.EventTracker
import app.stat.StatReporter
import java.util.Calendar
import java.util.HashMap

object UserRetention {

    fun recordInstallTime() {
        val hasReport =
            PrefsProvider.getStore().getString("KEY_NEW_RETENTION", "") == "TAG_RETENTION"
        if (hasReport) {
            Logger.log("UserAnalyzeUtils", "hasDotRetention,no record")
            return
        }
        PrefsProvider.getStore().putLong("KEY_NEW_USER", System.currentTimeMillis())
    }

    fun getInstallTime(): Long {
        return PrefsProvider.getStore().prefs.getLong("m_KEY_NEW_USER", 0)
    }

    fun reportRetention() {
        // A zero install time means nothing is stored, so nothing is reported and no flag is
        // written.
        if (getInstallTime() == 0L) {
            Logger.log("UserAnalyzeUtils", "new user,no dot")
            return
        }
        val hasReport =
            PrefsProvider.getStore().getString("KEY_NEW_RETENTION", "") == "TAG_RETENTION"
        if (hasReport) {
            Logger.log("UserAnalyzeUtils", "hasDotRetention,no dot")
            return
        }

        val param = HashMap<String, String>()
        val installTime = UserRetention.getInstallTime()
        val curTime = System.currentTimeMillis()
        val calendarInstall = Calendar.getInstance()
        calendarInstall.setTimeInMillis(installTime)
        // Truncating both calendars to local midnight makes the comparison below about calendar
        // days, not 24-hour spans.
        calendarInstall.set(Calendar.HOUR_OF_DAY, 0)
        calendarInstall.set(Calendar.MINUTE, 0)
        calendarInstall.set(Calendar.SECOND, 0)
        calendarInstall.set(Calendar.MILLISECOND, 0)

        val calendarCur = Calendar.getInstance()
        calendarCur.setTimeInMillis(curTime)
        calendarCur.set(Calendar.HOUR_OF_DAY, 0)
        calendarCur.set(Calendar.MINUTE, 0)
        calendarCur.set(Calendar.SECOND, 0)
        calendarCur.set(Calendar.MILLISECOND, 0)
        // retention is only reported on the day right after install
        calendarInstall.add(Calendar.DATE, 1)
        // Both calendars come from Calendar.getInstance with the same zone, so equality comes down
        // to the instant. Example: install at 23:50 on the 3rd and now 00:10 on the 4th match, and
        // 1200 seconds are reported.
        if(calendarInstall != calendarCur){
            Logger.log("UserAnalyzeUtils", "not next day,installTime:${installTime},curTime:${curTime}")
            return
        }

        val activeTime = curTime - installTime
        // A current time earlier than the install time is clamped to zero instead of sending a
        // negative number.
        val duration = if(activeTime<=0L) 0L else activeTime
        // Integer division drops the millisecond remainder, so 1999 ms is sent as "1".
        param.put("action_retention",
            ("" + (duration / 1000))
        )
        //report
        EventTracker.track("retention", param)
        AdjustTracker.track("retention", param)
        StatReporter.report("retention", null, param)
        PrefsProvider.getStore().putString("KEY_NEW_RETENTION", "TAG_RETENTION")
    }
}
