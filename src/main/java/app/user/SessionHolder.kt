/*
 * Holds the device-id session. requestDid asks the server for a did on a first run; restoreSession
 * stands for a run whose did is already stored. The listener records whether a request is under
 * way, whether a failed one waits for a retry, and whether the app is in the background.
 */
package app.user

import app.constants.Constants
import json.JsonUtils
import log.Logger
import net.ellazo.FeatureFlags
import net.ellazo.ResponseCallback
import task.TaskRunner

object SessionHolder {

    private var listener: SessionListener? = null

    fun getListener(): SessionListener? = listener

    fun requestDid(callback: DidCallback) {
        listener = SessionListener(callback).also { it.retry(0) }
    }

    fun restoreSession() {
        listener = SessionListener(null).also { it.loggedIn = true }
    }
}

interface DidCallback {
    fun onDid(didResult: DidResult?)
}

class DidResult {
    var did: String? = null
}

class SessionListener(val callback: DidCallback?) {
    var inBackground = false
    var retryPending = false
    var loggedIn = false

    /** The id of the did request under way, else null. */
    var pending: String? = null

    fun log(msg: String) {
        Logger.log("User_Session", msg)
    }

    fun retry(delayMs: Long) {
        TaskRunner.schedule({ request() }, delayMs)
    }

    private fun request() {
        pending = FeatureFlags.request(FeatureFlags.HTTP_POST, Constants.UrlConfig.DID_GET_URI, HashMap(), object : ResponseCallback {
            override fun onSuccess(requestId: String?, responseStr: String?) {
                pending = null
                val result = JsonUtils.fromJson(responseStr, DidResult::class.java)
                // A reply without a did waits for a retry like a failed request.
                loggedIn = !result?.did.isNullOrEmpty()
                retryPending = !loggedIn
                callback?.onDid(result)
            }

            override fun onError(requestId: String?, error: Exception?) {
                pending = null
                retryPending = true
                log("did fail:${error?.message}")
            }
        })
    }
}

/**
 * Tells the server of the device once it has a did.
 */
class DeviceInfoReporter {
    fun report() {
        FeatureFlags.request(FeatureFlags.HTTP_POST, Constants.UrlConfig.DID_INSTALL_URI, HashMap(), object : ResponseCallback {
            override fun onSuccess(requestId: String?, responseStr: String?) {
                Logger.log("User_Session", "device report:%s", responseStr)
            }

            override fun onError(requestId: String?, error: Exception?) {
                Logger.log("User_Session", "device report fail:%s", error?.message)
            }
        })
    }
}
