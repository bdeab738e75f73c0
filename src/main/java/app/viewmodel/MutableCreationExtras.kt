/*
 * CreationExtras that copies the given extras when constructed and lets callers add or overwrite
 * keys afterwards.
 */
package app.viewmodel

import androidx.lifecycle.viewmodel.CreationExtras

class MutableCreationExtras(initialExtras: CreationExtras = Empty): CreationExtras() {
    init {
        map.putAll(initialExtras.map)
    }
    fun <T> put(key: Key<T>, t: T) {
        map[key] = t
    }
}
