/*
 * Hides a FloatingActionButton while a nested scrolling child moves its content forward and shows
 * it again when the content moves back. It works through CoordinatorLayout's nested-scroll
 * callbacks.
 */
package in.dorrovel.helper;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

@SuppressWarnings({"ConstantConditions", "unused"})
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    // The Context and AttributeSet constructor is the one CoordinatorLayout uses when the behavior
    // is named in layout XML.
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        Log.i("Fab", "Entry");
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton fab, View directTargetChild, View target, int nestedScrollAxes) {
        Log.i("Fab", "Entry1");
        // Accepting every purely vertical scroll makes CoordinatorLayout deliver the following
        // onNestedScroll calls to this behavior.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, fab, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton fab, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, fab, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        Log.i("Fab", "Entry2" + dyConsumed);
        // Positive dyConsumed means the content was scrolled toward its end. The visibility checks
        // keep hide and show from being called again while the button is already in that state.
        if (dyConsumed > 0 && fab.getVisibility() == View.VISIBLE) {
            Log.i("Fab hide", "check");
            fab.hide();
            Log.i("Fab hide", "true");
        } else if (dyConsumed < 0 && fab.getVisibility() != View.VISIBLE) {
            Log.i("Fab show", "check");
            fab.show();
            Log.i("Fab show", "true");
        }
    }
}
