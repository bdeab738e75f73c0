/*
 * Keeps weak references to observers, so registering does not keep an observer alive. Cleared
 * references are pruned during both notifying and removal.
 */
package core.common

import java.lang.ref.WeakReference

open class ConfigurationObservable {
    private val observers: MutableList<WeakReference<ConfigurationObserver>> = ArrayList()

    protected fun notifyObservers() {
        val iter = observers.iterator()
        while (iter.hasNext()) {
            val ref = iter.next()
            val observer = ref.get()
            observer?.onConfigurationChanged()
            if (observer == null) {
                iter.remove()
            }
        }
    }

    /**
     * No duplicate check is made. An observer added twice is notified twice and needs two
     * removeObserver calls.
     */
    fun addObserver(observer: ConfigurationObserver) {
        observers.add(WeakReference(observer))
    }

    fun removeObserver(observer: ConfigurationObserver) {
        val iter = observers.iterator()
        while (iter.hasNext()) {
            val existingObserver = iter.next().get()
            if (existingObserver != null) {
                // Matches with equals and stops at the first match.
                if (observer == existingObserver) {
                    iter.remove()
                    return
                }
            } else {
                iter.remove()
            }
        }
    }
}
