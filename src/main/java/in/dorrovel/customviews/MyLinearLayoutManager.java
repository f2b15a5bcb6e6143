package in.dorrovel.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ai;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;

public class MyLinearLayoutManager extends LinearLayoutManager {

	private static boolean reflectionEnabled = true;
	private static Field insetsDirtyField = null;

	private boolean skipMeasure;
	private final int[] childSize = new int[2];
	private int defaultSize = 100;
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
		overScrollMode = ai.a(recyclerView);
	}

	public MyLinearLayoutManager(final RecyclerView recyclerView, int orientation, boolean reverseLayout) {
		super(recyclerView.getContext(), orientation, reverseLayout);
		this.recyclerView = recyclerView;
		overScrollMode = ai.a(recyclerView);
	}

	public static int unspecifiedSpec() {
		return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	}

	@Override
	public void a(RecyclerView.n recycler, RecyclerView.r state, int widthSpec, int heightSpec) {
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
        if (!widthIsExact || !heightIsExact) {
			final boolean averageChildSizeNeedToBeComputed = g() == 1;
			initMeasuredSize(widthSize, heightSize, averageChildSizeNeedToBeComputed);

			int measuredItemWidth = 0;
			int measuredItemHeight = 0;

			int itemCount;
			recycler.a();
			itemCount = state.e();

			/*
			 * Measure all remaining known widgets. We can then use the
			 * resulting measured size if it fits inside widthSize.
			 */

			final int N = E();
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
				width = z() + B() + measuredItemWidth;
				if (widthIsBounded) {
					width = Math.min(width, widthSize);
				}
			}

			if (heightIsExact) {
				height = heightSize;
			} else {
				height = A() + C() + measuredItemHeight;
				if (heightIsBounded) {
					height = Math.min(height, heightSize);
				}
			}
			d(width, height);

			if (recyclerView != null && overScrollMode == View.OVER_SCROLL_IF_CONTENT_SCROLLS) {
				final boolean outsideVertical = averageChildSizeNeedToBeComputed && (!heightIsBounded || height < heightSize);
				final boolean outsideHorizontal = !averageChildSizeNeedToBeComputed && (!widthIsBounded || width < widthSize);
				final boolean outside = outsideVertical || outsideHorizontal;
				ai.c(recyclerView, outside ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_ALWAYS);
			}
		} else {
        	super.a(recycler, state, widthSpec, heightSpec);
		}
	}

	private void skipChild(int i) {

	}

	private void initMeasuredSize(int widthSize, int heightSize, boolean averageChildSizeNeedToBeComputed) {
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
    public void b(int orientation) {
        if (childSize != null) {
            if (g() != orientation) {
                childSize[0] = 0;
                childSize[1] = 0;
            }
        }
        super.b(orientation);
    }

	private void measureChild(RecyclerView.n recycler, int position,  int
            widthSize, int heightSize, int[] measuedSize) {

		final View view;
        try {
            view = recycler.c(position);
        } catch (IndexOutOfBoundsException ignored) {
        	// No view for this position; leave the measured size unchanged
        	return;
        }
		final RecyclerView.i lp = (RecyclerView.i)
                view.getLayoutParams();

		final int hPadding = z() + B();
		final int vPadding = A() + C();

		final int hMargin = lp.leftMargin + lp.rightMargin;
		final int vMargin = lp.topMargin + lp.bottomMargin;
		markInsetsDirty(lp);
		a(view, decorRect);
		final int hDecoration = o(view) + n(view);
		final int vDecoration = l(view) + m(view);

		final int wSpec = a(widthSize, hPadding + hMargin +
                        hDecoration, lp.width, e());
		final int hSpec = a(heightSize, vPadding + vMargin +
                        vDecoration, lp.height, f());
		view.measure(wSpec, hSpec);

		measuedSize[0] = f(view) + lp.leftMargin
                + lp.rightMargin;
		measuedSize[1] = g(view) + lp.bottomMargin
                + lp.topMargin;

		markInsetsDirty(lp);
		recycler.a(view);
	}

	private static void markInsetsDirty(RecyclerView.i lp) {
		if (reflectionEnabled) {
			try {
				if (insetsDirtyField == null) {
					insetsDirtyField = RecyclerView.i.class
                            .getDeclaredField("c");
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
