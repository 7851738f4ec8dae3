/*
 * Callback told whether the game data was saved, with a failure code and message when not.
 */
package login

interface SaveCallback {

    fun onSaveSuc()

    fun onSaveFail(code: Int, msg: String)
}
