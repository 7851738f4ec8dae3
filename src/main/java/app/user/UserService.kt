/*
 * Implements ReferrerCallback by turning login, data fetch and data save calls into requests
 * through FeatureFlags.request. Each request carries the device id from DeviceInfoCache and the
 * app package name. Each one gets a ResponseCallback adapter that turns the raw response string or
 * exception into calls on the caller's callback, with -200 as the code for every failure. Login
 * also parses the response into UserInfo and fails unless both token and uid are present.
 */
package app.user

import app.constants.Constants
import app.state.AppState
import com.syrivio.legionsdk.bean.UserInfo
import log.Logger
import json.JsonUtils
import login.DataCallback
import login.LoginCallback
import login.ReferrerCallback
import login.SaveCallback
import net.ellazo.FeatureFlags
import net.ellazo.ResponseCallback
import app.device.DeviceInfoCache
import java.util.HashMap

object UserService :ReferrerCallback {

    override fun login(gameServer: String?, callback: LoginCallback) {
        val params = HashMap<String, String>()
        val did: String = DeviceInfoCache.getDid()
        params["did"] = did
        val pkg: String = AppState.sApplicationContext.packageName
        params["pkg"] = pkg
        params["game_server"] = gameServer ?: ""
        params["auth_type"] = "did"
        FeatureFlags.request(
            FeatureFlags.HTTP_POST,
            Constants.UrlConfig.LOGIN,
            params,
            LoginResponseCallback(callback)
        )
    }

    override fun getData(
        token: String?,
        uid: String?,
        dataCallback: DataCallback?
    ) {
        val params = HashMap<String, String>()
        val did: String = DeviceInfoCache.getDid()
        params["did"] = did
        val pkg: String = AppState.sApplicationContext.packageName
        params["pkg"] = pkg
        // A null token or uid is sent as an empty string, so the request always carries both keys.
        params["token"] = token ?: ""
        params["uid"] = uid ?: ""
        FeatureFlags.request(
            FeatureFlags.HTTP_POST,
            Constants.UrlConfig.GET_DATA,
            params,
            GetDataCallback(dataCallback)
        )
    }
    override fun saveData(
        token: String?,
        uid: String?,
        data: String?,
        callback: SaveCallback?
    ) {
        val params = HashMap<String, String>()
        val did: String = DeviceInfoCache.getDid()
        params["did"] = did
        val pkg: String = AppState.sApplicationContext.packageName
        params["pkg"] = pkg
        params["token"] = token ?: ""
        params["uid"] = uid ?: ""
        // A null data is sent as an empty client_data in the same way.
        params["client_data"] = data ?: ""
        FeatureFlags.request(
            FeatureFlags.HTTP_POST,
            Constants.UrlConfig.SAVE_DATA,
            params,
            SaveDataCallback(callback)
        )
    }

    /**
     * Login succeeds only when the response is non-empty, parses to a UserInfo and has a non-empty
     * token and uid. Every other outcome goes to onLoginFail(-200, …).
     */
    class LoginResponseCallback(val callback: LoginCallback) :
        ResponseCallback {

        override fun onSuccess(requestId: String?, response: String?) {
            if (response.isNullOrEmpty()) {
                callback.onLoginFail(-200, "response is null")
                return
            }
            // A null parse result is handled as a failure by the check below.
            val userInfo: UserInfo? = JsonUtils.fromJson(response, UserInfo::class.java)
            Logger.log("UserService", "onResponse,response:${response},userInfo:${userInfo}")
            if (userInfo == null || userInfo.getToken().isNullOrEmpty() || userInfo.getUid().isNullOrEmpty()) {
                callback.onLoginFail(-200, "token or uid is null")
                return
            }
            callback.onLoginSuccess(userInfo)
            Logger.log(
                "UserService",
                "server check suc,requestId:" + requestId + ",response:" + response + ",userInfo:" + userInfo
            )
        }

        override fun onError(requestId: String?, e: java.lang.Exception?) {
            // String concatenation renders a null exception or message as "msg:null".
            callback.onLoginFail(-200, "msg:" + e?.message)
            Logger.log(
                "UserService",
                "server check fail,msg:" + e?.message + ",local:" + e?.localizedMessage
            )
        }
    }

    /**
     * Passes the raw response through unparsed. A null or empty body becomes onGetFail(-200, …),
     * and a null callback means the outcome is only logged.
     */
    class GetDataCallback(val callback: DataCallback?) :
        ResponseCallback {

        override fun onSuccess(requestId: String?, response: String?) {
            if (response.isNullOrEmpty()) {
                callback?.onGetFail(-200, "response is null")
                return
            }
            callback?.onGetSuccess(response)
            Logger.log("UserService", "server check suc,requestId:" + requestId + ",response:" + response)
        }

        override fun onError(requestId: String?, e: java.lang.Exception?) {
            callback?.onGetFail(-200, "msg:" + e?.message)
            Logger.log(
                "UserService",
                "server check fail,msg:" + e?.message + ",local:" + (e?.localizedMessage)
            )
        }
    }

    class SaveDataCallback(val callback: SaveCallback?) :
        ResponseCallback {

        /**
         * The response body is not inspected, so any successful request, even with an empty body,
         * triggers onSaveSuc.
         */
        override fun onSuccess(requestId: String?, response: String?) {
            callback?.onSaveSuc()
            Logger.log("UserService", "server check suc,requestId:" + requestId + ",response:" + response)
        }

        override fun onError(requestId: String?, e: java.lang.Exception?) {
            callback?.onSaveFail(-200, "msg:" + e?.message)
            Logger.log(
                "UserService",
                "server check fail,msg:" + e?.message + ",local:" + e?.localizedMessage
            )
        }
    }

}
