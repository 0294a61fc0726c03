package be.peldania.app.customviews

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Calls onLoadMore with the next page number once the last visible position comes within
 * visibleThreshold of the item count.
 */
class EndlessScrollListener(
    val layoutManager: RecyclerView.LayoutManager,
    var visibleThreshold: Int = 10,
    val onLoadMore: (page: Int, totalItemsCount: Int, view: RecyclerView) -> Unit = { _, _, _ -> }
) : RecyclerView.OnScrollListener() {

    private var currentPage = 0
    private var previousTotalItemCount = 0
    private var loading = false
    private var startingPageIndex = 0

    init {
        when (layoutManager) {
            is GridLayoutManager -> layoutManager.spanCount
            is StaggeredGridLayoutManager -> layoutManager.spanCount
        }
        // Starts in the loading state, so no load is requested until the first batch of items has
        // arrived.
        loading = true
    }


    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val currentTotalItemCount = layoutManager.itemCount

        // For staggered grids the largest last visible position over all spans is used; the other
        // managers give a single position, and 0 is used for any other manager.
        val lastVisibleItem: Int = ((layoutManager as? StaggeredGridLayoutManager)?.let {
            getLastVisibleItem(
                it.findLastVisibleItemPositions(null)
            )
        } ?: (layoutManager as? GridLayoutManager)?.let {
                    it.findLastVisibleItemPosition()
                } )?: (layoutManager as? LinearLayoutManager)?.let {
                    it.findLastVisibleItemPosition()
                } ?: 0


        // If the total item count drops below the previous one, assume the
        // list is invalidated and should be reset back to initial state
        if (currentTotalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex
            this.previousTotalItemCount = currentTotalItemCount
            if (currentTotalItemCount == 0) {
                this.loading = true
            }
        }
        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the total item count.
        if (loading && (currentTotalItemCount > previousTotalItemCount)) {
            loading = false
            previousTotalItemCount = currentTotalItemCount
        }

        // If it isn’t currently loading, we check to see if we have reached the visibleThreshold
        // and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && (lastVisibleItem + visibleThreshold) > currentTotalItemCount) {
            currentPage++
            onLoadMore(currentPage, currentTotalItemCount, view)
            loading = true
        }
    }

    // Returns 0 for an empty array; otherwise the largest entry.
    fun getLastVisibleItem(lastVisibleItemPositions: IntArray): Int {
        var maxSize = 0
        for (i in lastVisibleItemPositions.indices) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i]
            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i]
            }
        }
        return maxSize
    }

    // Call when the list is replaced, so that page counting starts again and waits for the first
    // batch.
    fun resetState() {
        currentPage = startingPageIndex
        previousTotalItemCount = 0
        loading = true
    }

}
