/*
 * Turns on RecyclerView auto-measure for a linear list, so that measuring lays out every item and
 * a wrapping view takes the size of its full content. The constructor passes its arguments through
 * unchanged.
 */
package in.dorrovel.customviews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A list that sizes its RecyclerView to all its items along a wrapping or unbounded dimension,
 * as inside a NestedScrollView: auto-measure lays out every item while measuring.
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {

	public WrapLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	@Override
	public boolean isAutoMeasureEnabled() {
		return true;
	}
}
