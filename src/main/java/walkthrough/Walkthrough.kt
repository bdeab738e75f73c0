/*
 * Wraps one walkthrough: its id, a builder for its view and anchors, and the condition a manager
 * watches to decide when to show it. The view is built on the first show and reused afterwards;
 * the click and dismiss callbacks are handed to it at that moment, so they must be assigned before
 * that first show.
 */
package walkthrough

import android.view.View
import app.anchor.WalkthroughBuilder
import app.anchor.WalkthroughView
import conditions.CompositeCondition

open class Walkthrough(
    val id: String,
    val builder: WalkthroughBuilder,
    val walkthroughCondition: CompositeCondition,
) {
    private var view: WalkthroughView? = null

    var onTargetClickListener: ((id: String) -> Unit)? = null
    var onViewDismiss: ((id: String) -> Unit)? = null
    var onConditionChanged: ((walkthroughId: String, id: String) -> Unit)? = null

    /**
     * Set only by show and never back to false, so the manager's onShow callback fires once per
     * instance.
     */
    var isVisible = false
        private set

    var onShow: ((walkthroughId: String) -> Unit)? = null

    fun getView() = view

    /**
     * Detaches the builder's views from its container; nothing happens when the container is null.
     */
    fun removeViews() {
        builder.container?.removeView(builder.mainView)
        if (builder.secondaryView != null) builder.container?.removeView(builder.secondaryView)
    }

    open fun hideViews() {
        view?.hide()
        if (builder.hidesAnchors)
            builder.anchors.forEach {
                it.view.visibility = View.INVISIBLE
            }
    }

    open fun show() {
        if (view == null) {
            view = builder.createView().apply {
                setOnConfirm(onTargetClickListener)
                setOnDismiss(onViewDismiss)
            }
        }

        isVisible = true

        view?.show()

        if (builder.hidesAnchors)
            builder.anchors.forEach {
                it.view.visibility = View.VISIBLE
            }
    }

    override fun toString(): String {
        return "Id: $id. Conditions: $walkthroughCondition. Result: ${walkthroughCondition.isSatisfied()}"
    }
}
