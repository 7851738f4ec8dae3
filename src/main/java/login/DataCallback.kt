/*
 * Callback that receives the saved game data, or a failure code and message.
 */
package login

interface DataCallback {

    fun onGetSuccess(data: String)

    fun onGetFail(code: Int, msg: String)
}
