package core.common

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Each call returns the Dispatchers dispatcher directly; nothing is cached here.
 * The use cases take getIoDispatcher as their uiThread (results) and getDefaultDispatcher for the work.
 */
class DefaultDispatcherProvider: DispatcherProvider {
    override fun getDefaultDispatcher(): CoroutineDispatcher = Dispatchers.Default
    override fun getIoDispatcher(): CoroutineDispatcher = Dispatchers.Main
}
