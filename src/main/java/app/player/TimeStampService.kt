/*
 * Fetches timestamps through an API object built by the injected service creator, and runs each
 * request as a use case on the IO and default dispatchers. An observer registered at construction
 * rebuilds that API object whenever the configuration notifier reports a change. destroy
 * unregisters the observer and clears the API. That both marks the service as destroyed and sends
 * later requests to objectDestroyed with their completion.
 */
package app.player

import android.content.Context
import app.timestamp.TimeStamp
import com.syvonex.core.model.Failure
import core.common.DefaultDispatcherProvider
import core.common.DispatcherProvider
import core.common.Outcome
import core.common.Request
import stream.timestamp.TimeStampData

class TimeStampService @JvmOverloads constructor(
    context: Context,
    private val httpService: app.network.ServiceCreator = app.network.ServiceFactory(context),
    private val coroutineDispatcher: DispatcherProvider = DefaultDispatcherProvider()
) : com.syvonex.core.BaseRequestHandler("TimeStampService") {
    override var messageObjectDestroyed: String = context.getString(com.syvonex.player.sdk.ResourceIds.error_message_timestamp_service_destroyed)

    private var timeStampApi: app.clip.api.TimestampApi? = httpService.createService(
        app.clip.api.TimestampApi::class.java)

    private val configChangeListener = object: core.common.ConfigurationObserver {
        override fun onConfigurationChanged() {
            timeStampApi = httpService.createService(
                app.clip.api.TimestampApi::class.java)
        }
    }

    init {
        core.common.AppConfigurationNotifier.addObserver(configChangeListener)
    }

    fun requestTimeStamp(timeStampData: TimeStampData, completion: (Outcome<TimeStamp, Failure>) -> Unit): Request {
        // Read once into a local, so the null check and the use see the same object even if a
        // configuration change or destroy replaces the field in between.
        val api = timeStampApi
        return if (api != null) {
            timestamp.TimeStampUseCase(
                coroutineDispatcher.getIoDispatcher(),
                coroutineDispatcher.getDefaultDispatcher(),
                api,
                timeStampData
            )
                .execute(completion)
        } else objectDestroyed(completion)
    }

    override fun destroy() {
        core.common.AppConfigurationNotifier.removeObserver(configChangeListener)
        timeStampApi = null
    }

    /**
     * Nothing else tracks destruction; a null API is the only signal, so destroy must clear it.
     */
    override val isDestroyed: Boolean
        get() = timeStampApi == null
}
