/*
 * Keeps walkthroughs by id and shows one only while no registered view reports that it is showing.
 * Adding registers a listener on the walkthrough's condition: becoming satisfied shows it if
 * nothing is showing, and becoming unsatisfied hides it. Removing detaches that listener and the
 * views.
 */
package walkthrough

import android.util.Log

open class WalkthroughManager {

    companion object {
        protected const val TAG = "WalkthroughManager"
    }

    /**
     * Insertion-ordered, so addWalkthrough shows the first satisfied walkthrough in order of first
     * insertion; replacing an id keeps its old position.
     */
    protected val walkthroughs = mutableMapOf<String, Walkthrough>()

    open fun addWalkthrough(walkthrough: Walkthrough) {
        // A different instance under the same id is torn down first so its listener can no longer
        // show or hide anything; re-adding the same instance skips this.
        walkthroughs[walkthrough.id]?.takeIf { it !== walkthrough }?.let {
            it.removeViews()
            it.walkthroughCondition.setListener(null)
        }
        walkthroughs[walkthrough.id] = walkthrough

        walkthrough.walkthroughCondition.setListener { b: Boolean, id: String ->
            onConditionChanged(walkthrough, b, id)
        }

        val alreadyShowed = findSatisfiedWalkthrough()

        if (alreadyShowed == null) {
            // Example: A (unsatisfied) then B (satisfied) added with nothing showing, so B is
            // shown; if A becomes satisfied later, B is still showing and A stays hidden.
            val canBeShowed = walkthroughs.entries.find { it.value.walkthroughCondition.isSatisfied() }
            Log.d(TAG, "Walkthrough should be visible: $canBeShowed")
            canBeShowed?.let { showWalkthrough(it.value) }
        }
    }

    fun removeWalkthrough(id: String) {
        walkthroughs[id]?.let {
            it.removeViews()
            it.walkthroughCondition.setListener(null)
        }
        walkthroughs.remove(id)
    }

    private fun onConditionChanged(walkthrough: Walkthrough, isSatisfied: Boolean, conditionId: String) {
        Log.d(TAG, "ConditionChanged: $walkthrough Condition $isSatisfied  id = $conditionId")

        if (isSatisfied) {
            val satisfied = findSatisfiedWalkthrough()

            if (satisfied == null) {
                Log.d(TAG, "show: $walkthrough")
                showWalkthrough(walkthrough)
            } else {
                Log.d(TAG, "Already showed: $satisfied")
            }
        } else {
            // The callback runs before hiding, and hiding happens even if this walkthrough was
            // never shown.
            walkthrough.onConditionChanged?.invoke(walkthrough.id, conditionId)
            walkthrough.hideViews()
        }
    }

    private fun findSatisfiedWalkthrough(): MutableMap.MutableEntry<String, Walkthrough>? {
        // Matches on the view's showing state, not the condition; walkthroughs never shown have no
        // view and are skipped.
        val alreadyShowed = walkthroughs.entries.find { it.value.getView()?.isShowing() == true }
        return alreadyShowed
    }

    protected open fun showWalkthrough(walkthrough: Walkthrough) {
        if (!walkthrough.isVisible)
            walkthrough.onShow?.invoke(walkthrough.id)
        walkthrough.show()
    }
}
