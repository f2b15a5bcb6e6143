/*
 * Turns on auto-measure for a grid, so that measuring lays out every item and the height covers
 * all rows. The span count passes through unchanged.
 */
package in.dorrovel.customviews;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid that sizes its RecyclerView to all its rows when the height wraps its content or is
 * unbounded, as inside a NestedScrollView: auto-measure lays out every item while measuring.
 */
public class WrappableGridLayoutManager extends GridLayoutManager {

	public WrappableGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	@Override
	public boolean isAutoMeasureEnabled() {
		return true;
	}
}
