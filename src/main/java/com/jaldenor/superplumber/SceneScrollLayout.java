/*
 * Lays its children out as a horizontal row of fixed-size pages, 250 by 280 dp with a 60 dp gap,
 * with page 0 centered, and moves between pages by scrolling its own content. A drag scrolls by
 * hand. On release, the fling speed picks the previous, next or nearest page, and snapToScreen
 * animates there through the Scroller, which computeScroll advances on each frame. snapToScreen
 * also reports the new index to the listener, and the dp sizes become pixels using
 * SceneActivity.density when the view is constructed.
 */
package com.jaldenor.superplumber;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class SceneScrollLayout extends ViewGroup {

	private static final String TAG = "ScrollLayout";
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private OnItemSelectedListener selectListener;

	private int currentScreen;
	private int startScreen = 0;

	private float downX;
	private float downY;
	/**
	 * 0 while idle and 1 while a drag or scroll animation is in progress; it decides whether
	 * touches are taken from the pages.
	 */
	private int touchState = 0;
	private int touchSlop;

	// Page sizes and fling threshold in pixels, scaled by the screen density.
	private final int minFlingVelocity = (int) (380 * SceneActivity.density);
	private final int pageWidth = (int) (250 * SceneActivity.density);
	private final int pageHeight = (int) (280 * SceneActivity.density);
	private final int pageGap = (int) (60 * SceneActivity.density);

	public SceneScrollLayout(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public SceneScrollLayout(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		scroller = new Scroller(context);
		currentScreen = startScreen;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * Rounds to the nearest page slot: with density 2 a slot is 500 + 120 = 620 px, so scrollX 900
	 * gives (900 + 310) / 620 = 1 and scrollX 950 gives 2.
	 */
	public void snapToNearestScreen() {
		final int screenWidth = pageWidth + pageGap;
		int whichScreen = (getScrollX() + (screenWidth / 2)) / (screenWidth);
		snapToScreen(whichScreen);
	}

	public void snapToScreen(int whichScreen) {
		// Clamped to the existing pages; with no children, max(0, -1) makes it 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (getScrollX() != (whichScreen * getWidth())) {
			final int delta = (pageWidth + pageGap) * whichScreen - getScrollX();
			// The duration is 2 ms per pixel, so one 620 px slot takes 1240 ms; currentScreen and
			// the listener change when the animation starts, not when it ends.
			scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			currentScreen = whichScreen;
			if (selectListener != null) {
				selectListener.onItemSelected(currentScreen);
			}
			invalidate(); // Redraw the layout
		}
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame moves to its current position and requests the next
		// frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	public int getCurScreen() {
		return currentScreen;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean shouldIntercept = false;
		final int action = event.getAction();

		// Once a drag is in progress every move is intercepted, so the pages get ACTION_CANCEL and
		// this view's onTouchEvent takes over.
		if ((action == MotionEvent.ACTION_MOVE) && (touchState != 0)) {
			shouldIntercept = true;
		} else {
			float x = event.getX();
			float y = event.getY();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					downX = x;
					downY = y;
					// A touch while a snap is still animating is taken at once, so onTouchEvent
					// can stop the animation.
					touchState = scroller.isFinished() ? 0 : 1;
				break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					touchState = 0;
				break;
				case MotionEvent.ACTION_MOVE:
					int xDiff = (int) Math.abs(downX - x);
					// Only horizontal movement beyond the touch slop starts a drag; vertical
					// movement never does.
					if (xDiff > touchSlop) {
						touchState = 1;
					}
				break;
			}

			shouldIntercept = (touchState != 0);
		}

		return shouldIntercept;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		if (changed) {
			// Starting at half the spare width centers page 0 at scroll 0, and each later page
			// sits one pageWidth + pageGap further on, matching the slot size used by the snap
			// methods. GONE children take no slot, which shifts the pages after them.
			int childLeft = (getWidth() - pageWidth) / 2;
			int childTop = (getHeight() - pageHeight) / 2;
			final int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				final View childView = getChildAt(i);
				if (childView.getVisibility() != View.GONE) {
					final int childWidth = pageWidth;
					childView.layout(childLeft, childTop, (childLeft + childWidth), (childTop + pageHeight));
					childLeft += childWidth + pageGap;
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.EXACTLY) {
			throw new IllegalStateException(TAG + " only canmCurScreen run at EXACTLY mode!");
		}

		if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
			throw new IllegalStateException(TAG + " only can run at EXACTLY mode!");
		}

		// The children are measured to at most the page size
		final int count = getChildCount();
		int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.AT_MOST);
		int childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(pageHeight, View.MeasureSpec.AT_MOST);
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(childWidthMeasureSpec, childHeightMeasureSpec);
		}

		// Scroll to the current page
		scrollTo(currentScreen * (pageWidth + pageGap), 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				downX = x;
			break;
			case MotionEvent.ACTION_MOVE:
				// downX doubles as the last x, so each move scrolls by the distance since the
				// previous event, and a finger moving left gives a positive delta towards later
				// pages. After an intercepted drag, the first move also covers the distance from
				// the down event recorded in onInterceptTouchEvent.
				int deltaX = (int) (downX - x);
				downX = x;
				scrollBy(deltaX, 0);
			break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				final VelocityTracker velocityTracker = this.velocityTracker;
				// Velocity is in pixels per second, and positive means the finger moved right.
				// With density 2 the threshold is 760 px/s, so a faster right swipe goes back one
				// page and a faster left swipe goes forward one.
				velocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) velocityTracker.getXVelocity();

				if ((velocityX > minFlingVelocity) && (currentScreen > 0)) {
					snapToScreen(currentScreen - 1);
				} else if ((velocityX < -minFlingVelocity) && (currentScreen < (getChildCount() - 1))) {
					snapToScreen(currentScreen + 1);
				} else {
					snapToNearestScreen();
				}

				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
				touchState = 0;
			break;
		}

		return true;
	}

	public void setCurScreen(int screen) {
		// Stored before snapping so that onMeasure scrolls to this page even when snapToScreen
		// makes no change.
		currentScreen = screen;
		snapToScreen(screen);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener selectListeneriListener) {
		this.selectListener = selectListeneriListener;
	}
}
