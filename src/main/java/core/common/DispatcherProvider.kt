/*
 * Supplies two coroutine dispatchers through an interface, so implementations can be swapped.
 */
package core.common

import kotlinx.coroutines.CoroutineDispatcher

interface DispatcherProvider {
    fun getDefaultDispatcher(): CoroutineDispatcher
    fun getIoDispatcher(): CoroutineDispatcher
}
