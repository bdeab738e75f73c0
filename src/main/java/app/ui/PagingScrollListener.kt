/*
 * Abstract paging trigger for a RecyclerView. Subclasses implement loadPage, which receives page
 * numbers counting up from 1. A page loads on a forward scroll once the items beyond the visible
 * ones are within visibleItemsToStartLoading of the first visible position. A page also loads when
 * a drag starts on a list whose items all fit on screen and whose item count has changed.
 */
package app.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class PagingScrollListener(
        private val visibleItemsToStartLoading: Int = 10,
        private val isVerticalScroll: Boolean = true
) : RecyclerView.OnScrollListener() {

    private var previousTotalItemCount = 0
    /**
     * Starts true and only resetLoading clears it, so subclasses must call resetLoading when a
     * page arrives or scroll-driven loading stays off.
     */
    private var loading = true
    private var page = 0

    abstract fun loadPage(currentPage: Int)

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val totalItemCount = recyclerView.layoutManager?.itemCount
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                && totalItemCount != previousTotalItemCount) {
            val childCount = recyclerView.childCount
            // Every item is a visible child here, so scrolling alone cannot reach the threshold.
            if (totalItemCount == childCount) {
                previousTotalItemCount = totalItemCount
                loadNextPage()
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

            // Forward means a positive dy for vertical lists and a positive dx for horizontal
            // ones; scrolling back never loads.
            if (scrollDelta(dx, dy) > 0) {
                // Example: with a threshold of 5, 30 items, 6 visible and first visible at 19, 24
                // <= 24 loads the next page.
                if (!loading && totalItemCount - visibleItemCount <= firstVisibleItemPosition + visibleItemsToStartLoading) {
                    previousTotalItemCount = totalItemCount
                    loadNextPage()
                }
            }
        }
    }

    fun resetLoading() {
        loading = false
    }

    private fun loadNextPage() {
        // Pre-increment, so the first load is page 1, and the page counter is never reset.
        loadPage(++page)
        loading = true
    }

    private fun scrollDelta(dx: Int, dy: Int): Int = if (isVerticalScroll) dy else dx
}
