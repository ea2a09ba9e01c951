/*
 * Turns pages automatically using a Handler bound to the thread that built the view. updateRunning
 * cancels any pending flip and schedules a new one only when autoStart is on, the view is attached
 * and the adapter has more than one page. It runs on attach, detach, adapter change and
 * setAutoStart, and each flip reschedules itself, so at most one flip is ever queued.
 */
package cn.zenteria.widgets.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import cn.zenteria.mobile.isopen.R;

/**
 * 可自动翻页的 ViewPager
 * flipInterval 翻页间隔(毫秒)，autoStart 是否自动翻页，fillingLoop 翻到最后一页后是否回到第一页
 */
public class ViewPagerEx extends ViewPager {
	private int mFlipInterval = 3000;
	private boolean mAutoStart = false;
	private boolean mFillingLoop = true;
	private boolean mAttached = false;
	private final Handler mHandler = new Handler();

	private final Runnable mFlipRunnable = new Runnable() {
		@Override
		public void run() {
			if (!canFlip()) {
				return;
			}
			int next = getCurrentItem() + 1;
			// With three pages, next is 3 after page 2; with fillingLoop it wraps to 0, otherwise
			// flipping stops and nothing is rescheduled.
			if (next >= getAdapter().getCount()) {
				if (!mFillingLoop) {
					return;
				}
				next = 0;
			}
			setCurrentItem(next);
			mHandler.postDelayed(this, mFlipInterval);
		}
	};

	public ViewPagerEx(Context context) {
		this(context, null);
	}

	public ViewPagerEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.ViewPagerEx);
			mFlipInterval = a.getInt(R.styleable.ViewPagerEx_flipInterval,
					mFlipInterval);
			mAutoStart = a.getBoolean(R.styleable.ViewPagerEx_autoStart,
					mAutoStart);
			mFillingLoop = a.getBoolean(R.styleable.ViewPagerEx_fillingLoop,
					mFillingLoop);
			a.recycle();
		}
	}

	/** 开始/停止自动翻页 */
	public void setAutoStart(boolean autoStart) {
		mAutoStart = autoStart;
		updateRunning();
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		updateRunning();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttached = true;
		updateRunning();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cleared before updateRunning, so the pending flip is removed and never runs on a
		// detached view.
		mAttached = false;
		updateRunning();
		super.onDetachedFromWindow();
	}

	private boolean canFlip() {
		PagerAdapter adapter = getAdapter();
		return mAutoStart && mAttached && adapter != null
				&& adapter.getCount() > 1;
	}

	/** 重新计时：条件满足时 flipInterval 后翻下一页 */
	private void updateRunning() {
		mHandler.removeCallbacks(mFlipRunnable);
		if (canFlip()) {
			mHandler.postDelayed(mFlipRunnable, mFlipInterval);
		}
	}
}
