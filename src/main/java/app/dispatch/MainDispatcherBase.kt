package app.dispatch

import coroutines.Delay
import coroutines.MainCoroutineDispatcher

/**
 * Base for the main-thread dispatcher: a [MainCoroutineDispatcher] that also implements [Delay].
 */
sealed class MainDispatcherBase : MainCoroutineDispatcher(), Delay
