package core.common

import bg.q0_2
import bg.z_2

/**
 * Each call returns the q0_2 dispatcher directly; nothing is cached here.
 */
class DefaultDispatcherProvider: DispatcherProvider {
    override fun getDefaultDispatcher(): z_2 = q0_2.b()
    override fun getIoDispatcher(): z_2 = q0_2.c()
}
