package app.error2

import android.util.Log
import errorhandling.ExceptionProcessor
import app.player.control.ErrorView
import com.syvonex.player.core.SyvonexApplicationCore
import java.lang.ref.WeakReference

/**
 * Default ErrorSubscriber.
 * Processing:
 *      Logs the error and passes it with the [ErrorView] to the [ExceptionProcessor]
 * @param errorView - ErrorView to show error details.
 * @param exceptionProcessor - ExceptionProcessor to process the error
 * Use {@link #DefaultErrorSubscriber(ErrorView, String, ExceptionProcessor, boolean)} to give the possibility specify exceptionProcessor
 * @param tag - tag to use in log
 * @param showErrorAnyway - show error notification
 */
open class DefaultErrorSubscriber<T> @JvmOverloads constructor(errorView: ErrorView?,
                                                          protected val tag : String,
                                                          private val exceptionProcessor: ExceptionProcessor,
                                                          private val showErrorAnyway: Boolean = false) : ErrorSubscriber<T>() {

    /**
     * Held weakly so this subscriber does not keep the view alive once it is gone; errorView can
     * therefore read as null.
     */
    private val errorViewRef: WeakReference<ErrorView?> = WeakReference(errorView)
    protected val errorView: ErrorView?
        get() = errorViewRef.get()

    /**
     * Takes the exception processor from the application core singleton rather than from the
     * caller.
     */
    @Deprecated("use {@link #DefaultErrorSubscriber(ErrorView, String, ExceptionProcessor, boolean)}\n" +
            "      or {@link #DefaultErrorSubscriber(ErrorView, String, ExceptionProcessor)} instead")
    @JvmOverloads
    constructor(errorView: ErrorView?, tag: String = TAG, showErrorAnyway: Boolean = false) : this(errorView, tag, SyvonexApplicationCore.getInstance().component, showErrorAnyway) {}
    override fun onError(error: Throwable?) {
        error?.printStackTrace()
        // Logs under this class's TAG, while the processor receives the caller's tag; a null error
        // is still passed on.
        Log.e(TAG, "$error")
        // errorView may already be null here and is passed to the processor as is.
        exceptionProcessor.handleException(error, errorView, tag, showErrorAnyway)
    }

    companion object {
        private const val TAG = "DefaultErrorSubscriber"
    }

}
