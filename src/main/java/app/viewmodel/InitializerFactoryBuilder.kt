/*
 * Collects ViewModel initializers and builds an InitializerFactory from them. The KClass-typed add
 * ties each initializer's return type to its class.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

class InitializerFactoryBuilder {
    private val initializers = mutableListOf<ViewModelInitializer<*>>()

    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: (CreationExtras) -> T) {
        initializers.add(
            ViewModelInitializer(
                clazz = clazz.java,
                initializer = initializer
            )
        )
    }

    fun build(): ViewModelProvider.Factory {
        // The factory gets a copied array, so initializers added later do not reach factories that
        // are already built.
        return InitializerFactory(*initializers.toTypedArray())
    }
}
