/*
 * Replaces the inherited exception handling for playback with a single cannot-play message, which
 * is shown whenever a view is given.
 */
package app.error

import app.player.control.ErrorView
import app.storage.StringProvider
import app.util.Preferences
import com.syvonex.player.R

class PlaybackErrorHandler(messageProvider:StringProvider,prefs:Preferences) : AuthErrorHandler(messageProvider,prefs) {

    override fun handleException(exception: Throwable?, view: ErrorView?, inputTag: String?, showErrorInAnyCase: Boolean): Boolean {
        val message = messageProvider.getString(R.string.error_cant_play_video)
        var error: Throwable? = exception
        var i = 0
        while(error!=null && i++<2){
            error = error.cause
        }

        // The message does not depend on the exception. With a view the method returns true, and
        // with a null view it returns false.
        view?.let { v->
                    v.showError(message)
                    return true
                }


        return false


    }
}
