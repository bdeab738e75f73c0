/*
 * Turns a Throwable into a user-facing message and shows it on an ErrorView. handleException is
 * the entry point: it notifies the view, drops a repeat of the previous message, lets the subclass
 * claim the error through onException, and only then asks getErrorMessage for text.
 * getErrorMessage picks strings from messageProvider by error type and HTTP status, reads server
 * error bodies for 422 and other codes, and uses prefs to choose between a raw stack trace and a
 * generic message. lastError is the only state and is kept across calls.
 */
package errorhandling

import android.util.Log
import app.player.control.ErrorView
import app.storage.StringProvider
import com.syvonex.player.R
import app.util.Preferences
import com.google.gson.Gson
import com.syvonex.player.core.api.model.error.ErrorResponse422Entity
import com.syvonex.player.core.api.model.error.ErrorResponseEntity
import retrofit2.HttpException
import retrofit2.Response
import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException

abstract class ExceptionProcessor(
    protected val messageProvider: StringProvider,
    private val prefs: Preferences
) {

    /**
     * Only its message is compared with the next error. It is set before onException runs, so an
     * error the subclass claimed still suppresses an identical one after it.
     */
    private var lastError: Throwable? = null

    abstract fun onHttpError(response: Response<*>?): Boolean
    abstract fun onException(exception: Throwable): Boolean

    open fun handleException(
        exception: Throwable?,
        view: ErrorView?,
        inputTag: String?,
        showErrorInAnyCase: Boolean
    ): Boolean {
        val tagWrapper = inputTag ?: "EXAMPLE_APPLICATION"

        // A null exception is logged under the given tag, or the default one, and returns false
        // without touching the view.
        if (exception == null) {
            Log.e(tagWrapper, "Empty exception")
            return false
        }

        // The view is told of every non-null error, even one that is then dropped as a repeat.
        view?.onErrorReceived()

        // A repeated message is not shown again unless showErrorInAnyCase is set.
        if (showErrorInAnyCase == false && lastError != null && lastError?.message != null && lastError?.message == exception.message) {
            return false
        }

        lastError = exception
        if (onException(exception)) {
            return true
        }
        // Errors the subclass did not take are shown on the view; a null message shows nothing.
        val message = getErrorMessage(exception) ?: return false
        // Returns true only when a view was given and showed the text; with no view the message is
        // still computed and false is returned.
        view?.let { v ->
            v.showError(message)
            return true
        }
        return false
    }

    open fun getErrorMessage(ex: Throwable): String? {
        val jsonMapper = Gson()
        val showStackTrace = prefs.isStackTraceEnabled()

        return when (ex) {
            is HttpException -> {
                when (ex.code()) {
                    401 -> return messageProvider.getString(R.string.error_unsuccessful_login_bad_token)
                    // Returning null makes handleException show nothing and return false.
                    410 -> return null
                    422 -> {
                        var error: String? = null
                        try {
                            // The body is read into error before parsing so the raw text is still
                            // available to the fallback. The !! and [0] throw on a missing
                            // response, a missing body or an empty list, and that lands in the
                            // catch below.
                            error = ex.response()!!.errorBody()!!.string()
                            val errorResponse = jsonMapper.fromJson(error, ErrorResponse422Entity::class.java)

                            return if (errorResponse.errors != null)
                                if (errorResponse.errors!![0] != null)
                                    if (errorResponse.errors!![0]!!.schemaErrors != null)
                                        if (errorResponse.errors!![0]!!.schemaErrors!![0] != null)
                                            if (errorResponse.errors!![0]!!.schemaErrors!![0]!!.message != null)
                                                errorResponse.errors!![0]!!.schemaErrors!![0]!!.message
                                            else
                                                ex.message()
                                        else
                                            ex.message()
                                    else
                                        ex.message()
                                else
                                    ex.message()
                            else
                                ex.message()
                        } catch (parseException: Exception) {
                            Log.e("ExceptionProcessor", "ErrorBody format not valid")
                            parseException.printStackTrace()
                        }

                        // Fallback order is the HTTP reason phrase, then the raw body text, then
                        // the generic server string. For example, an empty reason phrase with the
                        // body oops, which fails to parse, returns oops.
                        return ex.message().orEmpty().ifEmpty { error.orEmpty().ifEmpty { null } }
                                ?: messageProvider.getString(R.string.server_error_message)
                    }
                    else -> {

                        var error: String? = null
                        try {
                            error = ex.response()!!.errorBody()!!.string()
                            // Same shape as the 422 branch, but it reads details from the first
                            // entry of ErrorResponseEntity. Gson yields null for an empty body,
                            // hence the first null check.
                            val errorResponse = jsonMapper.fromJson(error, ErrorResponseEntity::class.java)

                            return if (errorResponse != null)
                                if (errorResponse.errors != null)
                                    if (errorResponse.errors!![0] != null)
                                        if (errorResponse.errors!![0]!!.details != null)
                                            errorResponse.errors!![0]!!.details
                                        else
                                            ex.message()
                                    else
                                        ex.message()
                                else
                                    ex.message()
                            else
                                ex.message()
                        } catch (parseException: Exception) {
                            Log.e("ExceptionProcessor", "ErrorBody format not valid")
                            parseException.printStackTrace()
                        }

                        return ex.message().orEmpty().ifEmpty { error.orEmpty().ifEmpty { null } }
                                ?: messageProvider.getString(R.string.server_error_message)
                    }
                }
            }

            is UnknownHostException ->
                messageProvider.getString(R.string.error_network_not_available_message)

            else -> when (showStackTrace) {
                // Any other error shows its full stack trace only when the preference is on;
                // otherwise it shows the generic application message.
                true -> stackTraceOf(ex)
                false -> messageProvider.getString(R.string.application_error)
            }
        }
    }

    companion object {
        /**
         * Captures what printStackTrace would print, causes included, as a single string.
         */
        fun stackTraceOf(ex: Throwable): String {
            val writer = StringWriter()
            val pwriter = PrintWriter(writer)

            ex.printStackTrace(pwriter)

            return writer.toString()
        }
    }
}
