/*
 * Asks the subclass for the next page when the last few items of a RecyclerView come into view.
 * The loading flag stops further requests until the adapter's item count grows past the count seen
 * at the last load. Pages are counted from 1, so the first call asks for page 2.
 */
package in.dorrovel.helper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import in.dorrovel.customviews.WrappableGridLayoutManager;

@SuppressWarnings({"DefaultFileTemplate", "unused"})
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = EndlessScrollListener.class.getSimpleName();
    private int previousTotal = 0;
    private boolean loading = true;
    // The number of items left below the visible area that triggers a load.
    private int visibleThreshold = 3;
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    private int currentPage = 1;
    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public EndlessScrollListener(WrappableGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // In a grid the threshold is counted in rows. With 2 spans it becomes 6 items.
        this.visibleThreshold = this.visibleThreshold * layoutManager.getSpanCount();
    }



    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();


        if (loading) {
            // loading clears only when the count grows. If a page adds no items, loading stays
            // true and no more pages are requested until resetState.
            if (totalItemCount > previousTotal) {
                // The list has now loaded
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example: 20 items, 5 visible, first visible at 12, threshold 3. Then 20 - 5 = 15 ≤ 12 +
        // 3 = 15, so page 2 is requested.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached


            visibleThreshold = 3;

            currentPage++;
            onLoadMore(currentPage);

            loading = true;


        }
    }

    public abstract void onLoadMore(int page);

    // Call this when the list is cleared. Otherwise previousTotal stays high, and a shorter new
    // list would never count as loaded.
    public void resetState() {
        this.loading = true;
        this.currentPage = 1;
        this.totalItemCount = 0;
        this.previousTotal = 0;
    }
}
