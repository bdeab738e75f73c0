package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

/**
 * Main-thread dispatcher and handler creation for Android.
 *
 * API 28 and later create asynchronous handlers with [Handler.createAsync],
 * older versions use the hidden [Handler] constructor with the async flag
 * and fall back to a plain [Handler] when it is missing.
 */
internal object MainHandlers {

    @JvmField
    val main: MainDispatcherBase? = try {
        // The main looper gets an asynchronous handler, whose messages are not held back by
        // synchronization barriers.
        HandlerContext(createHandler(Looper.getMainLooper(), true))
    } catch (throwable: Throwable) {
        // A failure here leaves `main` null instead of failing initialization of this object.
        null
    }

    @Volatile
    private var choreographer: Choreographer? = null


    /**
     * Creates a [Handler] for [looper], asynchronous when [async] is set.
     */
    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (async) {
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT >= 28) {
                // createAsync is static, so it is invoked with a null receiver.
                return Handler::class.java
                    .getDeclaredMethod("createAsync", Looper::class.java)
                    .invoke(null, looper) as Handler
            } else {
                val cons = try {
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                } catch (err: NoSuchMethodException) {
                    // Without the hidden constructor, the handler falls back to a plain
                    // synchronous one.
                    return Handler(looper)
                }
                // The arguments are the looper, no callback, and the async flag set to true.
                return cons.newInstance(looper, null, true)
            }
        }
        return Handler(looper)
    }
}
