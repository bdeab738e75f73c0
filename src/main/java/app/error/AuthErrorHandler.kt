/*
 * Adds auth handling for HTTP failures to the shared exception processor. A 401 posts an
 * ErrorEvent on the default EventBus and logs the user out, and a 410 opens the application update
 * dialog. A return of true means the error was handled; other codes and non-HTTP errors return
 * false.
 */
package app.error

import app.storage.StringProvider
import app.util.Preferences
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.R
import errorhandling.ErrorEvent
import errorhandling.ExceptionProcessor
import retrofit2.HttpException
import retrofit2.Response
import java.net.HttpURLConnection
import org.greenrobot.eventbus.EventBus

open class AuthErrorHandler(
    messageProvider: StringProvider,
    prefs: Preferences) : ExceptionProcessor(messageProvider, prefs) {

    override fun onHttpError(response: Response<*>?): Boolean {
        // A null response counts as unhandled.
        response?.let {
            when (it.code()) {
                HttpURLConnection.HTTP_UNAUTHORIZED -> {
                    EventBus.getDefault().post(ErrorEvent(messageProvider.getString(R.string.error_unsuccessful_login_bad_token)))
                    SyvonexApplication.getInstance().logOut(messageProvider.getString(R.string.error_unsuccessful_login_bad_token))
                    return true
                }
                // Gone counts as handled once the update dialog is shown.
                HttpURLConnection.HTTP_GONE -> {
                    SyvonexApplication.getInstance().showApplicationUpdateDialog(1, null)
                    return true
                }
            }
        }
        return false
    }


    override fun onException(exception: Throwable): Boolean {
        // Only codes from a retrofit HttpException are checked, and any other throwable returns
        // false.
        if (exception is retrofit2.HttpException) {
            when (exception.code()) {
                HttpURLConnection.HTTP_UNAUTHORIZED -> {
                    EventBus.getDefault().post(ErrorEvent(messageProvider.getString(R.string.error_unsuccessful_login_bad_token)))
                    SyvonexApplication.getInstance().logOut(messageProvider.getString(R.string.error_unsuccessful_login_bad_token))
                    return true
                }
                // Unlike onHttpError, this path shows the dialog but still reports the exception
                // as unhandled.
                HttpURLConnection.HTTP_GONE -> {
                    SyvonexApplication.getInstance().showApplicationUpdateDialog(1, null)
                    return false
                }
            }
        }
        return false
    }


    companion object {

        private val TAG = AuthErrorHandler::class.java.simpleName

    }

}
