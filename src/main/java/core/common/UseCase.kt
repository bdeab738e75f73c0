/*
 * Runs a piece of background work and hands its Outcome back on a UI dispatcher. Subclasses
 * implement runUseCase, and callers start it with execute and get the result through a callback.
 * runUseCase runs on bgThread inside the Deferred kept in job, while a second coroutine on
 * uiThread awaits that Deferred. executeCall and parseErrorBody let runUseCase turn a Retrofit
 * call's success, HTTP error or thrown exception into one Outcome.
 */
package core.common

import android.util.Log
import com.google.gson.Gson
import com.syvonex.core.model.Failure
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response
import video.quality.EntityMapper
import errorhandling.ErrorDetails
import video.quality.MediaEntity

abstract class UseCase<out Type>(
    private val uiThread: CoroutineDispatcher,
    private val bgThread: CoroutineDispatcher
) : Request {
    companion object {
        private const val TAG = "UseCase"
    }

    private var job: Deferred<Outcome<Type, Failure>>? = null

    protected abstract suspend fun runUseCase(): Outcome<Type, Failure>

    fun execute(onResult: (result: Outcome<Type, Failure>) -> Unit): Request {
        if (job != null)
            Log.e(TAG, "UseCase can't be invoked second time")

        try {
            // The catch below only sees errors raised while starting the coroutines; a throw
            // inside runUseCase surfaces at await in the UI coroutine instead.
            job = GlobalScope.async(bgThread) { runUseCase() }
            GlobalScope.launch(uiThread) { onResult(job!!.await()) }

        } catch (ex: Throwable) {
            if (job == null || job!!.isCancelled == false) {
                GlobalScope.launch(uiThread) {
                    onResult(Outcome.Failure(Failure.UnknownFailure(ex)))
                }
            }
        }
        return this
    }

    protected fun <T> parseErrorBody(rawResponse: Response<T>): ErrorDetails {
        val jsonMapper = Gson()
        val mediaEntity = jsonMapper.fromJson(rawResponse.errorBody()?.charStream(), MediaEntity::class.java)
        return EntityMapper.map(mediaEntity)
    }

    /**
     * Blocks until the call finishes, so it belongs inside runUseCase on bgThread. A null body
     * still reaches transform, a non-2xx response becomes HttpErrorFailure with its parsed body,
     * and any throw, transform's included, becomes UnknownFailure.
     */
    protected fun <T, R> executeCall(call: Call<T>, transform: (T?) -> R): Outcome<R, Failure> {
        return try {
            val response = call.execute()
            if (response.isSuccessful) {
                Outcome.Success(transform(response.body()))

            } else {
                val httpError = HttpException(response)
                val error = parseErrorBody(response)
                Outcome.Failure(Failure.HttpErrorFailure(httpError, error))
            }

        } catch (ex: Throwable) {
            Outcome.Failure(Failure.UnknownFailure(ex))
        }
    }
}
