/*
 * Base fragment that takes the shared factory and exception logger from the application core in
 * onCreate, then logs view and start/stop lifecycle steps under a tag the subclass supplies. On
 * view teardown it releases any binding and empties the view cache, so nothing from the old layout
 * is kept.
 */
package app.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import di.CommonFactory
import app.util.ExceptionLogger
import butterknife.Unbinder
import com.syvonex.player.core.SyvonexApplicationCore

abstract class BaseFragment : Fragment() {

    val viewCache = mutableMapOf<Int, View>()
    protected var unbinder: Unbinder? = null
    protected lateinit var fragmentTag: String

    protected lateinit var commonFactory: CommonFactory
    protected lateinit var exceptionLogger: ExceptionLogger

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run first, because exceptionLogger is lateinit and onCreateView already logs
        // through it.
        commonFactory = SyvonexApplicationCore.getInstance().commonFactory
        exceptionLogger = commonFactory.exceptionLogger
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The tag is read here and again in onStart, so provideFragmentTag must work before the
        // view exists; onStop and onDestroyView reuse the last value.
        fragmentTag = provideFragmentTag()
        exceptionLogger.logDebug(fragmentTag, "onCreateView")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        exceptionLogger.logDebug(fragmentTag, "onDestroyView")

        unbinder?.unbind()
        unbinder = null
        clearViews()
    }

    override fun onStart() {
        super.onStart()
        fragmentTag = provideFragmentTag()
        exceptionLogger.logDebug(fragmentTag, "onStart")
    }

    override fun onStop() {
        super.onStop()
        exceptionLogger.logDebug(fragmentTag, "onStop")
    }

    abstract fun provideFragmentTag(): String

    fun clearViews() {
        viewCache.clear()
    }
}
