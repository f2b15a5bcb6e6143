/*
 * Moves a FloatingActionButton vertically in step with an AppBarLayout's position.
 * CoordinatorLayout calls onDependentViewChanged each time the app bar moves, and the translation
 * is recomputed from the bar's y value.
 */
package in.dorrovel.helper;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

@SuppressWarnings({"ConstantConditions", "unused"})
public class ScrollingFABBehavior extends CoordinatorLayout.Behavior {

    // The app bar y offset, in pixels, at which the button has moved by its full height plus
    // bottom margin.
    private int scrollRange = 30;

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // The cast assumes the behavior is attached to a FloatingActionButton. Any other view
        // throws ClassCastException here.
        return isDependentOnAppBar(parent, (FloatingActionButton) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return updateFabTranslation(parent, (FloatingActionButton) child, dependency);
    }

    public ScrollingFABBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDependentOnAppBar(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    public boolean updateFabTranslation(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            // Example: bottom margin 16, height 56, app bar y -15 gives -(72) × (-15 / 30) = +36
            // px, half-way down. At y -30 it moves 72 px, and further scrolling keeps scaling past
            // that.
            child.setTranslationY(-(((CoordinatorLayout.LayoutParams) child.getLayoutParams()).bottomMargin + child.getHeight())
                    * (dependency.getY() / scrollRange));
        }

        // Returns true even for other dependencies, telling CoordinatorLayout that the child
        // changed.
        return true;
    }
}
