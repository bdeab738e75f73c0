/*
 * Reports successive page numbers to an optional callback as a RecyclerView nears its end. While
 * scrolling down, a page is requested once the items beyond the visible ones are within ten of the
 * first visible position. A page is also requested when a drag starts on a list whose items all
 * fit on screen. Scroll requests stay blocked after each one until resetLoading is called.
 */
package app.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class InfinitePageScrollListener(
    private val listener: ((pageNumber: Int) -> Unit)?
) : RecyclerView.OnScrollListener() {

    private var totalItemCount = 0
    /**
     * Starts true, so no scroll-triggered page is requested until the owner first calls
     * resetLoading.
     */
    private var loading = true
    private var pageCount = 0

    private fun notifyNextPage() {
        // Pre-increment, so the first page reported is 1; the counter is never reset.
        val pageNumber: Int = ++pageCount
        listener?.invoke(pageNumber)
        loading = true
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val totalItemCount = recyclerView.layoutManager?.itemCount
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING
            && totalItemCount != this.totalItemCount
        ) {
            val childCount = recyclerView.childCount
            // Fires only when every item is laid out as a child. The drag path ignores loading and
            // relies on the item count having changed instead.
            if (totalItemCount == childCount) {
                this.totalItemCount = totalItemCount
                notifyNextPage()
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        if (recyclerView.layoutManager is LinearLayoutManager) {
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val visibleItemCount = recyclerView.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

            if (dy > 0) {
                // Example: 50 items, 8 visible and first visible at 32 give 42 <= 42, so the next
                // page is requested.
                if (!loading && totalItemCount - visibleItemCount <= firstVisibleItemPosition + CLUBS_VISIBLE_ITEM_THRESHOLD) {
                    this.totalItemCount = totalItemCount
                    notifyNextPage()
                }
            }
        }
    }

    fun resetLoading() {
        loading = false
    }

    companion object {
        private const val CLUBS_VISIBLE_ITEM_THRESHOLD = 10
    }
}
