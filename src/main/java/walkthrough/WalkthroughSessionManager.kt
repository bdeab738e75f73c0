/*
 * Limits a session to one walkthrough id: the first walkthrough shown fixes currentWalkthroughId,
 * after which adds and shows for any other id are ignored and every other registered walkthrough
 * is dropped from the map.
 */
package walkthrough

import android.util.Log

class WalkthroughSessionManager : WalkthroughManager() {

    private var currentWalkthroughId: String? = null

    override fun addWalkthrough(walkthrough: Walkthrough) {
        if (currentWalkthroughId != null && walkthrough.id != currentWalkthroughId) {
            Log.d(TAG, "Walkthrough is already showed in this session. There is no reason to add another one: $walkthrough")
            return
        }

        super.addWalkthrough(walkthrough)
    }

    override fun showWalkthrough(walkthrough: Walkthrough) {
        if (currentWalkthroughId != null && walkthrough.id != currentWalkthroughId) {
            Log.d(TAG, "Walkthrough is already showed in this session. There is no reason to show another one: $walkthrough")
            return
        }

        // Set only here, so walkthroughs added before any show still compete normally through the
        // base add logic.
        currentWalkthroughId = walkthrough.id
        showExclusively(walkthrough)
        super.showWalkthrough(walkthrough)
    }

    private fun showExclusively(walkthrough: Walkthrough) {
        val walkthroughsToBeRemoved = walkthroughs.values
            .filter { it.id != walkthrough.id }
        // Detaching listeners stops dropped walkthroughs' conditions from calling back into this
        // manager.
        walkthroughsToBeRemoved.forEach { it.walkthroughCondition.setListener(null) }
        walkthroughs.clear()
        walkthroughs[walkthrough.id] = walkthrough
    }
}
