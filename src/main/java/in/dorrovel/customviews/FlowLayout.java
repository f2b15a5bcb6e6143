/*
 * Measuring and layout apply the same row-breaking rule separately. Child widths, including
 * margins, are added up, and a row breaks when the next child would overflow the available width,
 * unless the row is still empty. Because both passes repeat this rule, a change to it must be made
 * in both, or the measured rows and the placed rows will differ. Every child must carry
 * FlowLayoutParams, since both passes cast to it, and the generate methods convert other params so
 * that the cast holds. GONE children take no space.
 */
package in.dorrovel.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children left to right and starts a new row when the next child does not fit the
 * width. A child's vertical gravity places it within its row.
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An unspecified width means no limit, so all children fall on one row.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// width is the widest finished row and height the sum of finished rows; lineWidth and
		// lineHeight track the row in progress.
		int width = 0, height = 0, lineWidth = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			// The used sizes are passed as 0 because rows wrap, so each child may claim the full
			// width less padding and margins.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// lineWidth > 0 keeps a child wider than maxWidth on a row of its own instead of
			// leaving an empty row. Example with maxWidth 100 and children of 60 and 50: 60 fits,
			// then 60 + 50 = 110 > 100, so the 50 starts row two.
			if (lineWidth > 0 && lineWidth + childWidth > maxWidth) {
				width = Math.max(width, lineWidth);
				height += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		// The last row is never closed inside the loop, so it is counted here before the padding
		// is added. resolveSize keeps the result within an AT_MOST limit and takes an EXACTLY size
		// as given.
		width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The available width comes from the bounds the parent actually assigned, minus padding.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int count = getChildCount();
		int lineStart = 0, lineTop = getPaddingTop();
		// Each pass places one row. lineEnd always passes lineStart, because the first non-GONE
		// child always fits an empty row and GONE children are skipped over, so the loop ends.
		while (lineStart < count) {
			// Find the children of this row and its height, then place them.
			int lineEnd = lineStart, lineWidth = 0, lineHeight = 0;
			for (; lineEnd < count; lineEnd++) {
				View child = getChildAt(lineEnd);
				if (child.getVisibility() == GONE)
					continue;
				FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
				int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
				if (lineWidth > 0 && lineWidth + childWidth > maxWidth)
					break;
				lineWidth += childWidth;
				lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
			}
			int x = getPaddingLeft();
			for (int i = lineStart; i < lineEnd; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == GONE)
					continue;
				FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
				// space is the slack a child leaves in the row height. Example: a row of 40 with a
				// child of 24 and no margins gives 16, so centre adds 8 and bottom adds 16.
				int space = lineHeight - child.getMeasuredHeight() - lp.topMargin - lp.bottomMargin;
				int y = lineTop + lp.topMargin;
				// Only the vertical bits of gravity count; x simply advances left to right.
				int vertical = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
				if (vertical == Gravity.CENTER_VERTICAL)
					y += space / 2;
				else if (vertical == Gravity.BOTTOM)
					y += space;
				x += lp.leftMargin;
				child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
				x += child.getMeasuredWidth() + lp.rightMargin;
			}
			// Rows stack with no spacing of their own; any gap between rows comes from the
			// children's margins.
			lineTop += lineHeight;
			lineStart = lineEnd;
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Returning false for other params makes the framework convert them through
		// generateLayoutParams(ViewGroup.LayoutParams).
		return p instanceof FlowLayoutParams;
	}

	@Override
	protected FlowLayoutParams generateDefaultLayoutParams() {
		return new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public FlowLayoutParams generateLayoutParams(AttributeSet attrs) {
		return new FlowLayoutParams(getContext(), attrs);
	}

	@Override
	protected FlowLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Margins are kept when the source has them; plain params get zero margins.
		return p instanceof MarginLayoutParams ? new FlowLayoutParams((MarginLayoutParams) p) : new FlowLayoutParams(p);
	}

	public static class FlowLayoutParams extends MarginLayoutParams {
		/**
		 * Vertical gravity within the row; none keeps the child at the row's top.
		 */
		public int gravity = Gravity.NO_GRAVITY;

		public FlowLayoutParams(int width, int height) {
			super(width, height);
		}

		public FlowLayoutParams(Context context, AttributeSet attrs) {
			// Width, height and margins are read from XML, but gravity is not, so it can only be
			// set in code.
			super(context, attrs);
		}

		public FlowLayoutParams(MarginLayoutParams source) {
			super(source);
		}

		public FlowLayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
