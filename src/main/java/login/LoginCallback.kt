/*
 * Callback that receives either the signed-in user or a failure code and message.
 */
package login

import com.syrivio.legionsdk.bean.UserInfo

interface LoginCallback {
    /**
     * 登录成功的返回
     */
    fun onLoginSuccess(userInfo: UserInfo)

    /**
     * 登录失败
     */
    fun onLoginFail(code: Int, msg: String)

}
