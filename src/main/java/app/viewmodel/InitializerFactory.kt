/*
 * ViewModel factory that creates a model by matching the requested class against a fixed set of
 * initializers. It calls the matching initializers with the creation extras.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class InitializerFactory(private vararg val initializers: ViewModelInitializer<*>) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // every matching initializer is invoked; the last result wins
        var viewModel: T? = null
        for (f in initializers) {
            // Matching uses exact class equality, so a subclass needs its own initializer.
            if (f.clazz == modelClass)
                viewModel = f.initializer.invoke(extras) as? T
        }
        return viewModel ?:
            throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }
}
