/*
 * Wires app startup and activity events into login retry and active-time tracking. Construction
 * registers UserService as the ReferrerCallback implementation and attempts the retention report.
 * It then either requests a device id, when none exists, or restores the saved session. Later,
 * onAppForeground marks the session listener as foreground, may retry a pending login, and
 * starts the ActiveTimeTracker loop. onAppBackground marks the listener as background, flushes
 * the active time and stops the loop. onStateChanged retries a pending login when the network
 * comes back while in foreground.
 */
package app.user

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import app.base.ActivityCallbacks
import app.service.api.ServiceLocator
import app.service.api.ServiceProvider
import app.service.api.ServiceProvider.ServiceCreator
import app.service.impl.ServiceManager
import prefs.PrefsProvider
import log.Logger
import login.ReferrerCallback
import net.ellazo.FeatureFlags
import app.device.DeviceIdProvider
import app.device.DeviceInfoCache
import task.TaskRunner

class AppLifecycleHandler : ActivityCallbacks() {

     init {
          // The cast requires the locator to return a ServiceManager; any other type makes it
          // throw ClassCastException.
          (ServiceLocator.getServiceManager() as ServiceManager).registerCreator(
               ReferrerCallback::class.java, object : ServiceCreator<ReferrerCallback> {
                    override fun create(
                         context: Context?, serviceProvider: ServiceProvider
                    ): ReferrerCallback {
                         // The creator returns the UserService singleton, so every lookup of
                         // ReferrerCallback yields the same object.
                         return UserService
                    }
               }
          )
          // Retention is checked before any install time is recorded on this launch.
          UserRetention.reportRetention()
          val did = DeviceIdProvider.getDeviceId()
          // An empty device id counts as first run: the install time is recorded and a new id
          // requested. Otherwise the stored session is restored.
          if (did.isNullOrEmpty()) {
               UserRetention.recordInstallTime()
               SessionHolder.requestDid(object : DidCallback {
                    override fun onDid(didResult: DidResult?) {
                         // A missing or empty id stores nothing and skips the device report.
                         if (didResult?.did.isNullOrEmpty()) {
                              return
                         }
                         didResult?.did?.let {
                              if (it.isNotEmpty()) {
                                   PrefsProvider.getStore().putString("deviceinfokey_did", it)
                                   // Writing both preferences and the in-memory cache lets
                                   // DeviceInfoCache.getDid, which UserService reads for every
                                   // request, see the new id.
                                   DeviceInfoCache.cachedDid = it
                              }
                         }
                         DeviceInfoReporter().report()
                    }
               })

          } else {
               SessionHolder.restoreSession()
          }
     }

     override fun onAppForeground(curActivity: Activity?) {
          // The listener may be null. Every access is null-safe, so a missing listener only skips
          // login handling while time tracking still starts.
          val l = SessionHolder.getListener()
          l?.log("AppFore")
          l?.inBackground = false
          val rp = l?.retryPending ?: false
          val loggedIn = l?.loggedIn ?: false
          val pending = l?.pending
          // A retry needs a pending retry flag, a null pending value, no login and an available
          // network. retryPending is cleared before retry(500) so a second trigger does not retry
          // again.
          if (rp && pending == null) {
               if (!loggedIn) {
                    if (FeatureFlags.isNetworkAvailable()) {
                         l?.log("onAppFore retry")
                         l?.retryPending = false
                         l?.retry(500)
                    } else {
                         l?.log("AppFore wait net return:${l?.retryPending},${l?.loggedIn}")
                    }
               } else {
                    l?.log("AppFore return:${l?.retryPending},${l?.loggedIn}")
               }
          } else {
               l?.log("AppFore return:${l?.retryPending},${l?.loggedIn}")
          }

          Logger.log("User_Action", "onAppForeground")
          // Resetting the baseline here keeps time spent in background out of the first tick.
          ActiveTimeTracker.startTime = SystemClock.elapsedRealtime()

          // 启动嵌套统计
          ActiveTimeTracker.scheduleNext()
     }

     override fun onAppBackground(lastActivity: Activity?) {
          val l = SessionHolder.getListener()
          l?.log("AppBackground")
          // Setting inBackground here blocks the retry in onStateChanged until onAppForeground
          // clears it.
          l?.inBackground = true
          Logger.log("User_Action", "onAppToBackground")
          // 统计当前前台活跃时间（单位：ms）
          ActiveTimeTracker.reportActiveTime()
          TaskRunner.getHandler().removeCallbacks(ActiveTimeTracker.tickTask)
     }

     override fun onStateChanged(connected: Boolean, type: Int) {
          val l = SessionHolder.getListener()
          l?.log("on ConnectChange:$connected")
          // Disconnect events are only logged.
          if (connected) {
               val rp = l?.retryPending ?: false
               val loggedIn = l?.loggedIn ?: false
               val pending = l?.pending
               if (rp && pending == null) {
                    if (!loggedIn) {
                         // Comparing with false means a null listener or null flag falls through
                         // to the log branch instead of retrying.
                         if (l?.inBackground == false) {
                              l?.log("connectChange retry")
                              l?.retryPending = false
                              l?.retry(500)
                         } else {
                              l?.log("connectChange return: ${l?.retryPending},${l?.loggedIn},${l?.inBackground}")
                         }
                    } else {
                         l?.log("connectChange return: ${l?.retryPending},${l?.loggedIn},${l?.inBackground}")
                    }
               } else {
                    l?.log("connectChange return: ${l?.retryPending},${l?.loggedIn},${l?.inBackground}")
               }
          }
     }
}
