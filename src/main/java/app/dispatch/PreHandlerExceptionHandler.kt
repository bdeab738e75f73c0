package app.dispatch

import android.os.Build
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Installed as the coroutine exception handler, it forwards exceptions to the platform pre-handler
 * on API 26 and 27 only. On other versions it does nothing.
 */
class PreHandlerExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    // Holds `this` until the lookup has run, then the found method or null.
    @Volatile
    private var _preHandler: Any? = this

    private val preHandler: Method?
        get() {
            // Any value other than the `this` sentinel means the lookup already ran. A null result
            // is cached too, so a missing method is not searched for again.
            if (_preHandler !== this) return _preHandler as Method?
            val new = try {
                // It is accepted only if public and static, because it is invoked below with a
                // null receiver.
                Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
                    .takeIf { Modifier.isPublic(it.modifiers) }
                    ?.takeIf { Modifier.isStatic(it.modifiers) }
            } catch (t: Throwable) {
                // Any reflection failure is treated like a missing method, so handleException then
                // does nothing.
                null
            }
            _preHandler = new
            return new
        }

    // On API 26 and 27 the exception is passed to the platform's uncaught exception pre-handler.
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        if (Build.VERSION.SDK_INT in 26..27) preHandler?.invoke(null)
                ?.let { it as? Thread.UncaughtExceptionHandler }
                ?.uncaughtException(Thread.currentThread(), exception)
    }
}
