/*
 * A LinearLayoutManager that can size its RecyclerView to its content when a measure spec is not
 * exact: it measures children one at a time along the layout axis and sums their sizes. onMeasure
 * drives the loop, measureChild measures one child into the shared childSize array, and
 * initMeasuredSize seeds that array with defaults; setOrientation clears it so the next measure
 * reseeds it for the new axis. markInsetsDirty reaches a private RecyclerView field by reflection,
 * caches it in a static shared by all instances, and stops trying for good after the first
 * failure. When built from a RecyclerView, it also turns that view's over-scroll effect on or off
 * depending on whether the content fills it.
 */
package in.dorrovel.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;

public class MyLinearLayoutManager extends LinearLayoutManager {

	private static boolean reflectionEnabled = true;
	private static Field insetsDirtyField = null;

	private boolean skipMeasure;
	/**
	 * Width and height of the last measured child, reused for every child; when a child can't be
	 * measured, its previous value is counted again.
	 */
	private final int[] childSize = new int[2];
	private int defaultSize = 100;
	/**
	 * The view's mode as read at construction; onMeasure later overwrites the view's own mode, so
	 * this keeps the starting value for the check.
	 */
	private int overScrollMode = View.OVER_SCROLL_ALWAYS;
	private final Rect decorRect = new Rect();
	private final RecyclerView recyclerView;

	public MyLinearLayoutManager(final Context context) {
		super(context);
		this.recyclerView = null;
	}

	public MyLinearLayoutManager(final Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
		this.recyclerView = null;
	}

	public MyLinearLayoutManager(final RecyclerView recyclerView) {
		super(recyclerView.getContext());
		this.recyclerView = recyclerView;
		overScrollMode = ViewCompat.getOverScrollMode(recyclerView);
	}

	public MyLinearLayoutManager(final RecyclerView recyclerView, int orientation, boolean reverseLayout) {
		super(recyclerView.getContext(), orientation, reverseLayout);
		this.recyclerView = recyclerView;
		overScrollMode = ViewCompat.getOverScrollMode(recyclerView);
	}

	public static int unspecifiedSpec() {
		return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        final boolean widthIsBounded = widthMode != View.MeasureSpec.UNSPECIFIED;
        final boolean heightIsBounded = heightMode != View.MeasureSpec.UNSPECIFIED;
        final boolean widthIsExact = widthMode == View.MeasureSpec.EXACTLY;
        final boolean heightIsExact = heightMode == View.MeasureSpec.EXACTLY;
        int width;
        int height;

        int unspecifiedSpec = MyLinearLayoutManager.unspecifiedSpec();
        // When both directions are exact, the size is already known and the base class measures
        // normally.
        if (!widthIsExact || !heightIsExact) {
			// Vertical layouts sum child heights and take the width of the first child; horizontal
			// layouts sum widths and take the height of the first child.
			final boolean averageChildSizeNeedToBeComputed = getOrientation() == VERTICAL;
			initMeasuredSize(widthSize, heightSize, averageChildSizeNeedToBeComputed);

			int measuredItemWidth = 0;
			int measuredItemHeight = 0;

			int itemCount;
			// Clears the recycler's scrapped and cached views before children are fetched one by
			// one.
			recycler.clear();
			// itemCount comes from the layout state, while N comes from getItemCount; positions at
			// or past the state count aren't measured but still add the stored childSize.
			itemCount = state.getItemCount();

			/*
			 * Measure all remaining known widgets. We can then use the
			 * resulting measured size if it fits inside widthSize.
			 */

			final int N = getItemCount();
			for (int i = 0; i < N; ++i) {
				if (averageChildSizeNeedToBeComputed) {
					if (!skipMeasure) {
						if (i < itemCount) {
							measureChild(recycler, i,  widthSize, unspecifiedSpec, childSize);
						} else {
							skipChild(i);
						}
					}
						measuredItemHeight += childSize[1];
					if (i == 0) {
						measuredItemWidth = childSize[0];
					}
					if (heightIsBounded) {
						// Example: with an AT_MOST height of 300 and children 120 tall, the loop
						// stops after the third child at 360, which the final step trims to 300.
						if (measuredItemHeight >= heightSize) {
							break;
						}
					}
				} else {
					if (!skipMeasure) {
						if (i < itemCount) {
							measureChild(recycler, i, unspecifiedSpec, heightSize, childSize);
						} else {
							skipChild(i);
						}
					}
						measuredItemWidth += childSize[0];
					if (i == 0) {
						measuredItemHeight = childSize[1];
					}
					if (widthIsBounded) {
						if (measuredItemWidth >= widthSize) {
							break;
						}
					}
				}
			}

			// Calculate final dimensions.

			if (widthIsExact) {
				width = widthSize;
			} else {
				// Padding is added to the summed size, and the result is capped at the bound when
				// there is one.
				width = getPaddingLeft() + getPaddingRight() + measuredItemWidth;
				if (widthIsBounded) {
					width = Math.min(width, widthSize);
				}
			}

			if (heightIsExact) {
				height = heightSize;
			} else {
				height = getPaddingTop() + getPaddingBottom() + measuredItemHeight;
				if (heightIsBounded) {
					height = Math.min(height, heightSize);
				}
			}
			setMeasuredDimension(width, height);

			// Over-scroll is adjusted only when this manager holds the view and the view started
			// with over-scroll only-if-content-scrolls.
			if (recyclerView != null && overScrollMode == View.OVER_SCROLL_IF_CONTENT_SCROLLS) {
				// Content fits when the scroll axis is unbounded or the measured size came out
				// below the bound; in that case over-scroll is turned off, otherwise it is turned
				// on.
				final boolean outsideVertical = averageChildSizeNeedToBeComputed && (!heightIsBounded || height < heightSize);
				final boolean outsideHorizontal = !averageChildSizeNeedToBeComputed && (!widthIsBounded || width < widthSize);
				final boolean outside = outsideVertical || outsideHorizontal;
				ViewCompat.setOverScrollMode(recyclerView, outside ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_ALWAYS);
			}
		} else {
        	super.onMeasure(recycler, state, widthSpec, heightSpec);
		}
	}

	private void skipChild(int i) {

	}

	private void initMeasuredSize(int widthSize, int heightSize, boolean averageChildSizeNeedToBeComputed) {
		// Seeds only when both entries are 0, which means the first measure or the first one after
		// an orientation change; a vertical list 400 wide is seeded as 400 by 100.
		if (childSize[0]==0 && childSize[1]==0) {
            if (averageChildSizeNeedToBeComputed) {
                childSize[0] = widthSize;
                childSize[1] = defaultSize;
            } else {
                childSize[0] = defaultSize;
                childSize[1] = heightSize;
            }
		}
	}

	@Override
    public void setOrientation(int orientation) {
        // This can run from the LinearLayoutManager constructor before this class's field
        // initializers have assigned childSize, which is why the null check is there.
        if (childSize != null) {
            if (getOrientation() != orientation) {
                childSize[0] = 0;
                childSize[1] = 0;
            }
        }
        super.setOrientation(orientation);
    }

	private void measureChild(RecyclerView.Recycler recycler, int position,  int
            widthSize, int heightSize, int[] measuredSize) {

		final View view;
        try {
            // An unavailable position leaves measuredSize holding the previous child's size.
            view = recycler.getViewForPosition(position);
        } catch (IndexOutOfBoundsException ignored) {
        	// No view for this position; leave the measured size unchanged
        	return;
        }
		final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)
                view.getLayoutParams();

		final int hPadding = getPaddingLeft() + getPaddingRight();
		final int vPadding = getPaddingTop() + getPaddingBottom();

		final int hMargin = lp.leftMargin + lp.rightMargin;
		final int vMargin = lp.topMargin + lp.bottomMargin;
		// Marking the insets dirty before computing decorations makes them be computed afresh for
		// this child; marking again after measuring does the same for the normal layout pass.
		markInsetsDirty(lp);
		calculateItemDecorationsForChild(view, decorRect);
		final int hDecoration = getRightDecorationWidth(view) + getLeftDecorationWidth(view);
		final int vDecoration = getTopDecorationHeight(view) + getBottomDecorationHeight(view);

		// The child spec leaves out padding, margins and decoration insets from the available
		// size; the scroll axis is passed as scrolling.
		final int wSpec = getChildMeasureSpec(widthSize, hPadding + hMargin +
                        hDecoration, lp.width, canScrollHorizontally());
		final int hSpec = getChildMeasureSpec(heightSize, vPadding + vMargin +
                        vDecoration, lp.height, canScrollVertically());
		view.measure(wSpec, hSpec);

		// Stored sizes include decorations and margins, so summing them gives the full space the
		// children take.
		measuredSize[0] = getDecoratedMeasuredWidth(view) + lp.leftMargin
                + lp.rightMargin;
		measuredSize[1] = getDecoratedMeasuredHeight(view) + lp.bottomMargin
                + lp.topMargin;

		markInsetsDirty(lp);
		// The view goes back to the recycler so later fetches can reuse it.
		recycler.recycleView(view);
	}

	private static void markInsetsDirty(RecyclerView.LayoutParams lp) {
		// The Field lookup is cached in a static, and any failure turns reflection off for every
		// instance.
		if (reflectionEnabled) {
			try {
				if (insetsDirtyField == null) {
					insetsDirtyField = RecyclerView.LayoutParams.class
                            .getDeclaredField("mInsetsDirty");
					insetsDirtyField.setAccessible(true);
				}
				insetsDirtyField.set(lp, true);
			} catch (NoSuchFieldException e) {
				disableReflection();
			} catch (IllegalAccessException e) {
				disableReflection();
			}
		}
	}

	private static void disableReflection() {
		// If reflection fails, don't try again
		reflectionEnabled = false;
	}
}
