/*
 * Draws one outlined circle for each page of a bound ViewPager and fills the circle of the current
 * page. setViewPager registers a listener whose only job is to invalidate on page selection, so
 * every selection triggers a redraw. onDraw and onMeasure both read the page count through
 * getCount, which is 0 until a pager with an adapter is bound. The radius, read from XML with a 3
 * dp default, fixes both the spacing (three radii between centres) and the measured size, so
 * setViewPager also requests a new layout.
 */
package cn.zenteria.widgets.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import cn.zenteria.mobile.isopen.R;

/**
 * ViewPager 的圆点指示器：一页一个圆点，当前页实心
 */
public class CirclePageIndicator extends View {
	private float mRadius;
	private boolean mCentered = true;
	/**
	 * Background fill for every page circle; it defaults to fully transparent, so onDraw skips
	 * this pass unless XML sets a colour with alpha.
	 */
	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;

	private final ViewPager.OnPageChangeListener mListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			invalidate();
		}
	};

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		int pageColor = 0x00000000;
		int fillColor = 0xFFFFFFFF;
		int strokeColor = 0xFFDDDDDD;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.CirclePageIndicator);
			mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius,
					mRadius);
			mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered,
					mCentered);
			pageColor = a.getColor(R.styleable.CirclePageIndicator_pageColor,
					pageColor);
			fillColor = a.getColor(R.styleable.CirclePageIndicator_fillColor,
					fillColor);
			strokeColor = a.getColor(
					R.styleable.CirclePageIndicator_strokeColor, strokeColor);
			a.recycle();
		}
		mPaintPageFill.setStyle(Paint.Style.FILL);
		mPaintPageFill.setColor(pageColor);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(strokeColor);
		// The outline is one dp wide whatever radius is chosen.
		mPaintStroke.setStrokeWidth(density);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(fillColor);
	}

	/** 绑定 ViewPager，跟随其翻页 */
	public void setViewPager(ViewPager view) {
		// Detaching from the previous pager stops it from invalidating this view after a rebind;
		// the new pager is dereferenced right after, so it must not be null.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mListener);
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(mListener);
		requestLayout();
		invalidate();
	}

	/**
	 * Returns 0 when no pager is bound or the pager has no adapter, which makes onDraw draw
	 * nothing and onMeasure fall back to padding only.
	 */
	private int getCount() {
		PagerAdapter adapter = mViewPager == null ? null : mViewPager
				.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// 圆心间距为 3 个半径
		float step = mRadius * 3;
		// left is the x of the first circle's centre, one radius in from the left padding.
		float left = getPaddingLeft() + mRadius;
		if (mCentered) {
			float avail = getWidth() - getPaddingLeft() - getPaddingRight();
			// The row spans count*3r - r: count diameters of 2r plus count-1 gaps of r. With r=3,
			// count=3 and 100 px available the span is 24, so the centre shifts by 38 and 38 px
			// stay free on each side.
			left += (avail - (count * step - mRadius)) / 2;
		}
		// Circles sit at the top padding; there is no vertical centring.
		float cy = getPaddingTop() + mRadius;
		for (int i = 0; i < count; i++) {
			float cx = left + i * step;
			if (mPaintPageFill.getAlpha() > 0) {
				canvas.drawCircle(cx, cy, mRadius, mPaintPageFill);
			}
			canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
		}
		// The current page's fill is drawn after all outlines so it lies on top; count > 0 here
		// guarantees a pager is bound.
		canvas.drawCircle(left + mViewPager.getCurrentItem() * step, cy,
				mRadius, mPaintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// The same span as onDraw plus one pixel, since the int cast truncates. With r=3 and 4
		// pages that gives 36 - 3 + 1 = 34 px plus padding; with no pages the result can go
		// negative, which the Math.max below clamps to 0.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 3
				* mRadius - mRadius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		// resolveSize keeps the desired size unless the parent's spec is exact or caps it lower.
		setMeasuredDimension(resolveSize(Math.max(width, 0), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}
}
