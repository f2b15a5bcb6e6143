/*
 * An image button that slides down out of view and back by changing its vertical translation, and
 * can do so in response to a NestedScrollView's scroll direction. init seeds the colours, shadow
 * flag and scroll threshold from resources, then readAttributes overrides them from XML; the
 * colour setters only store the new values. show and hide both go through setVisibility, which
 * keeps the shown flag and, before the first layout, waits until just before the next draw to move
 * the button. attachToScrollView installs a ProxyScrollListener whose base class turns raw scroll
 * offsets into up and down calls that show or hide this button.
 */
package in.dorrovel.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;

import in.dorrovel.R;

public class HidingButton extends ImageButton {

	public HidingButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	public HidingButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs);
	}

	public HidingButton(Context context) {
		this(context, null);
	}

	/**
	 * True when the button is at, or moving towards, its resting position; it is set before any
	 * movement, so repeating the same show or hide call does nothing.
	 */
	private boolean shown;
	private int colorNormal;
	private int colorPressed;
	private int colorRipple;
	private int colorDisabled;
	private boolean shadowEnabled;
	private int shadowSize;
	/**
	 * Pixels the scroll must move between two callbacks before it counts; copied into each
	 * listener when attachToScrollView runs.
	 */
	private int scrollThreshold;

	/**
	 * One interpolator is shared by every show and hide animation.
	 */
	private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

	private void init(Context context, AttributeSet attributeSet) {
		shown = true;

		colorNormal = getColor(R.color.material_blue_500);
		// Pressed and ripple colours are derived from the normal colour unless XML attributes
		// supply them.
		colorPressed = darken(colorNormal);
		colorRipple = lighten(colorNormal);
		colorDisabled = getColor(android.R.color.darker_gray);
		shadowEnabled = true;
		scrollThreshold = getResources().getDimensionPixelOffset(R.dimen.fab_scroll_threshold);
		shadowSize = getPixelSize(R.dimen.fab_shadow_size);

		if (attributeSet != null) {
			readAttributes(context, attributeSet);
		}
	}

    private void readAttributes(Context context, AttributeSet attributeSet) {
        // Default style attribute and resource are both 0, so values come only from the XML
        // attributes and the theme.
        TypedArray attr = obtainAttributes(context, attributeSet, R.styleable.FloatingActionButton);
        
        if (attr !=null) {
            try {
                colorNormal = attr.getColor(R.styleable.FloatingActionButton_fab_colorNormal, getColor(R.color.material_blue_500));
                // These defaults are derived from the colorNormal just read, so an XML normal
                // colour also changes the pressed and ripple colours unless those are given too.
                colorPressed = attr.getColor(R.styleable.FloatingActionButton_fab_colorPressed, darken(colorNormal));
                colorRipple = attr.getColor(R.styleable.FloatingActionButton_fab_colorRipple, lighten(colorNormal));
                colorDisabled = attr.getColor(R.styleable.FloatingActionButton_fab_colorDisabled, colorDisabled);
                shadowEnabled = attr.getBoolean(R.styleable.FloatingActionButton_fab_shadow, true);
            } finally {
                // Recycling in finally hands the TypedArray back even if reading an attribute
                // throws.
                attr.recycle();
            }
        }
    }
    
    private TypedArray obtainAttributes(Context context, AttributeSet attributeSet, int[] attrs) {
    	return context.obtainStyledAttributes(attributeSet, attrs, 0, 0);
    }

    private int getColor(int id) {
		return getResources().getColor(id);
	}

	private int getPixelSize(int id) {
		return getResources().getDimensionPixelSize(id);
	}
	
	/**
	 * Returns 0 when the layout params carry no margins; the top margin is added to the hide
	 * distance.
	 */
	private int getMarginTop() {
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		return layoutParams instanceof ViewGroup.MarginLayoutParams?
					((ViewGroup.MarginLayoutParams) layoutParams).topMargin: 0;
	}

	public void setColorNormal(int color) {
		if (color != colorNormal) {
			colorNormal = color;
		}
	}

	public void setColorNormalResId(int colorResId) {
		setColorNormal(getColor(colorResId));
	}

	public int getColorNormal() {
		return colorNormal;
	}

	public void setColorPressed(int color) {
		if (color != colorPressed) {
			colorPressed = color;
		}
	}

	public void setColorPressedResId(int colorResId) {
		setColorPressed(getColor(colorResId));
	}

	public int getColorPressed() {
		return colorPressed;
	}

	public void setColorRipple(int color) {
		if (color != colorRipple) {
			colorRipple = color;
		}
	}
	
	public void setColorRippleResId(int colorResId) {
		setColorRipple(getColor(colorResId));
	}

	public int getColorRipple() {
		return colorRipple;
	}

	public void setShadow(boolean shadow) {
		if (shadow != shadowEnabled) {
			shadowEnabled = shadow;
		}
	}

	public void show() {
		show(true);
	}
	
	public void hide() {
		hide(true);
	}

	public void show(boolean animate) {
		setVisibility(true, animate, false);
	}

	public void hide(boolean animate) {
		setVisibility(false, animate, false);
	}

	/**
	 * force is true only for the delayed call from the pre-draw listener, and it skips both the
	 * unchanged-state check (shown was already updated) and the zero-height check.
	 */
	private void setVisibility(final boolean visible, final boolean animate, boolean force) {
		if (shown != visible || force) {
			shown = visible;
			final int height = getHeight();
			// Height is 0 before the first layout, which would make the hide distance just the top
			// margin, so the move waits until the next pre-draw, when the height is known; if the
			// observer is no longer alive it goes ahead with the current height.
			if (height == 0 && !force) {
				ViewTreeObserver vto = getViewTreeObserver();
				if (vto.isAlive()) {
					vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener () {
						@Override
						public boolean onPreDraw() {
							ViewTreeObserver currentVto = getViewTreeObserver();
							if (currentVto.isAlive()) {
								// The listener removes itself first, so it runs only once.
								currentVto.removeOnPreDrawListener(this);
							}
							setVisibility(visible, animate, true);
							// Returning true lets that draw go ahead.
							return true;
						}
					});
					return;
				}
			}
			int translationY = 0;
			if (visible) {
				translationY = 0;
			} else {
				// Example: a height of 56 px and a top margin of 16 px give translationY 72,
				// moving the button 72 px down.
				translationY = height + getMarginTop();
			}
			if (animate) {
				// Animates over 200 ms from wherever the button currently sits to the target
				// offset.
				com.nineoldandroids.view.ViewPropertyAnimator.animate(this).setInterpolator(interpolator).setDuration(200L).translationY(translationY);
			} else {
				com.nineoldandroids.view.ViewHelper.setTranslationY(this, translationY);
			}
			// Below Honeycomb, clickability follows visibility, so a hidden button doesn't respond
			// to taps.
			if (!isHoneycombOrLater()) {
				setClickable(visible);
			}
		}
	}

	public void attachToScrollView(NestedScrollView scrollView) {
		attachToScrollView(scrollView, null, null);
	}

	/**
	 * Replaces any scroll listener already set on scrollView; fabListener and externalListener may
	 * each be null.
	 */
	public void attachToScrollView(NestedScrollView scrollView, com.melnykov.fab.ScrollDirectionListener fabListener, NestedScrollView.OnScrollChangeListener externalListener) {
		ProxyScrollListener proxyScrollListener = new ProxyScrollListener();
		proxyScrollListener.setFabListener(fabListener);
		proxyScrollListener.setScrollListener(externalListener);
		proxyScrollListener.setThreshold(scrollThreshold);

		scrollView.setOnScrollChangeListener(proxyScrollListener);
	}

	private boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Utility method to darken the given color. Used to compute the pressed color of the button.
	 *
	 * @param color a color value.
	 */
	private static int darken(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Only the HSV value is scaled, by 0.9: for example 0.8 becomes 0.72, while hue and
		// saturation are unchanged.
		hsv[2] *= 0.9f;
		return Color.HSVToColor(hsv);
	}

	/**
	 * Utility method to lighten the given color. Used to compute the ripple color of the button.
	 *
	 * @param color a color value.
	 */
	private static int lighten(int color) {
		float[] hsv = new float[3];

		Color.colorToHSV(color, hsv);
		// The HSV value is scaled by 1.1, for example 0.5 becomes 0.55.
		hsv[2] = hsv[2]*1.1f;

		return Color.HSVToColor(hsv);
	}
	
	/**
	 * Direction callbacks move this button first and then notify the optional external direction
	 * listener; raw scroll changes go to the optional external scroll listener before direction
	 * detection runs.
	 */
	private class ProxyScrollListener extends ScrollDirectionListener {

		private com.melnykov.fab.ScrollDirectionListener fabListener;
		private NestedScrollView.OnScrollChangeListener scrollListener;

		private void setFabListener(com.melnykov.fab.ScrollDirectionListener fabListener) {
			this.fabListener = fabListener;
		}

		public void setScrollListener(NestedScrollView.OnScrollChangeListener scrollListener) {
			this.scrollListener = scrollListener;
		}

		@Override
		public void onScrollUp() {
			show();

			if (fabListener != null) {
				fabListener.onScrollUp();
			}
		}

		@Override
		public void onScrollDown() {
			hide();

			if (fabListener != null) {
				fabListener.onScrollDown();
			}
		}

		@Override
		public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldX, int oldY) {
			if (scrollListener != null) {
				scrollListener.onScrollChange(scrollView, scrollX, scrollY, oldX, oldY);
			}

			// The base class compares offsets and may call onScrollUp or onScrollDown.
			super.onScrollChange(scrollView, scrollX, scrollY, oldX, oldY);
		}
	}

	abstract class ScrollDirectionListener implements NestedScrollView.OnScrollChangeListener {

		/**
		 * Starts at 0, so the first callback compares against the top of the content.
		 */
		private int previousScrollY;
		private int threshold;

		@Override
		public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldX, int oldY) {
			// Example with threshold 4: going from 100 to 110 is a gap of 10, so onScrollDown
			// fires; going from 100 to 103 fires nothing. previousScrollY is updated either way,
			// so a run of steps that are each within the threshold never fires.
			boolean scrollDirectionChanged = Math.abs(scrollY - previousScrollY) > threshold;

			if (scrollDirectionChanged) {
				if (scrollY > previousScrollY) {
					onScrollDown();
				} else {
					onScrollUp();
				}
			}
			previousScrollY = scrollY;
		}

		public void setThreshold(int threshold) {
			this.threshold = threshold;
		}

		abstract void onScrollDown();

		abstract void onScrollUp();
	}
}
