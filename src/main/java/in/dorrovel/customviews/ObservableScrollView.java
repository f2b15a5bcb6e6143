/*
 * A ScrollView that passes each scroll-position change, after its own handling, to one optional
 * listener; setting a listener replaces the previous one, and null stops forwarding.
 */
package in.dorrovel.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that notifies its OnScrollChangedListener of scroll position changes
 */
public class ObservableScrollView extends ScrollView {

	public interface OnScrollChangedListener {
		/**
		 * l and t are the new horizontal and vertical scroll offsets, and oldL and oldT the
		 * previous ones.
		 */
		public void onScrollChanged(ScrollView who, int l, int t, int oldL, int oldT);
	}

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private OnScrollChangedListener listener;
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The base class handles the scroll before the listener hears of it.
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			listener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.listener = listener;
	}
}
