package core.common

import bg.z_2

/**
 * Lets callers choose between the default and IO dispatchers through a swappable implementation.
 */
interface DispatcherProvider {
    fun getDefaultDispatcher(): z_2
    fun getIoDispatcher(): z_2
}
