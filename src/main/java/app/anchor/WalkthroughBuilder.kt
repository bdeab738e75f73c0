package app.anchor

import android.content.Context
import android.graphics.PointF
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syvonex.walkthrough.BezierArrow
import com.syvonex.walkthrough.HintLayout

/**
 * Collects what a walkthrough shows: the hint layout (mainView) placed in a container, an arrow
 * (secondaryView) from the hint's anchor to the target's anchor, texts and the condition id.
 */
class WalkthroughBuilder(val context: Context) {

    var container: ViewGroup? = null
        private set
    var mainView: HintLayout? = null
        private set
    var secondaryView: BezierArrow? = null
        private set
    var hidesAnchors: Boolean = false
        private set
    val anchors: MutableList<Binding> = mutableListOf()

    var hintAnchor: Binding? = null
        private set
    var isCancelable: Boolean = false
        private set
    var conditionId: String = ""
        private set
    var hintOffset = PointF(0f, 0f)
        private set
    var arrowOffset = PointF(0f, 0f)
        private set
    var dimBackground: Boolean = false
        private set
    var touchPassThrough: Boolean = false
        private set
    var autoAdvance: Boolean = true
        private set
    /**
     * Hint width in dp; 0 keeps the hint's own width.
     */
    var hintWidth: Float = 0f
        private set
    private var title: String? = null
    private var description: String? = null

    fun setCancelable(cancelable: Boolean) = apply { isCancelable = cancelable }

    fun setHintLayout(hintLayout: HintLayout) = apply { mainView = hintLayout }

    fun setContainer(container: ViewGroup) = apply { this.container = container }

    fun setHidesAnchors(hides: Boolean) = apply { hidesAnchors = hides }

    /**
     * Dims the container behind the hint while the walkthrough shows.
     */
    fun setDimBackground(dim: Boolean) = apply { dimBackground = dim }

    /**
     * With true, touches on the dimmed area reach the views below it.
     */
    fun setTouchPassThrough(passThrough: Boolean) = apply { touchPassThrough = passThrough }

    /**
     * With false, a tap on the hint does not confirm it; the walkthrough ends through its
     * conditions.
     */
    fun setAutoAdvance(advance: Boolean) = apply { autoAdvance = advance }

    fun setHintWidth(widthDp: Float) = apply { hintWidth = widthDp }

    /**
     * The arrow starts at this point of the hint view; parentId is the id of the view (the view
     * itself or an ancestor) the position is measured in.
     */
    fun anchorHint(view: View, horizontal: HorizontalAlignment, vertical: VerticalAlignment, parentId: Int) = apply {
        hintAnchor = Binding(view, horizontal, vertical, parentId)
    }

    /**
     * The arrow points at this point of the target view; each call adds one more target.
     */
    fun anchorTarget(view: View, horizontal: HorizontalAlignment, vertical: VerticalAlignment, parentId: Int) = apply {
        anchors.add(Binding(view, horizontal, vertical, parentId))
    }

    fun setTitle(title: String) = apply { this.title = title }

    fun setDescription(description: String) = apply { this.description = description }

    fun setConditionId(id: String) = apply { conditionId = id }

    /**
     * Offsets are fractions of the container's size.
     */
    fun setHintOffset(offset: PointF) = apply { hintOffset = offset }

    fun setArrowOffset(offset: PointF) = apply { arrowOffset = offset }

    /**
     * Fills the hint texts (an empty description is hidden) and makes the arrow, then the view
     * that shows both.
     */
    fun createView(): WalkthroughView {
        mainView?.let { hint ->
            hint.hint.text = title
            setOptionalText(hint.description, description)
        }
        if (secondaryView == null && anchors.isNotEmpty()) {
            secondaryView = BezierArrow(context)
        }
        return WalkthroughView(this)
    }

    private fun setOptionalText(view: TextView, text: String?) {
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
