/*
 * Lays its children side by side, each one page wide, and scrolls across them horizontally.
 * onInterceptTouchEvent takes a gesture away from the children once the finger moves sideways past
 * the touch slop. onTouchEvent then drags the pages with the finger. On release, snapToScreen
 * picks a page from the fling velocity or from the nearest page edge and starts the Scroller.
 * computeScroll then steps the scroll position on each frame. Every snap reports the chosen page
 * index to the listener.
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

// The level menu's pager: each page of levels is as wide as the layout.
public class MenuScrollLayout extends ViewGroup {

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private OnItemSelectedListener selectListener;

	private int currentScreen;
	private float downX;
	/**
	 * 0 leaves touches to the children; any other value means this layout claims the gesture.
	 */
	private int touchState = 0;
	private int touchSlop;
	private int minFlingVelocity;

	public MenuScrollLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 380 density-independent pixels per second, converted to screen pixels.
		minFlingVelocity = (int) (380 * context.getResources().getDisplayMetrics().density);
	}

	public void snapToScreen(int whichScreen) {
		// Clamps the index to the children, for example 9 with 5 children becomes 4. With no
		// children the range collapses to page 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		final int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The animation lasts 2 ms per pixel: with a width of 480, going from page 0 to page 2
			// takes 960 px and 1920 ms.
			scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		}
		// The page and the listener call are set even when no scroll is needed.
		currentScreen = whichScreen;
		if (selectListener != null) {
			selectListener.onItemSelected(currentScreen);
		}
		invalidate(); // Redraw the layout
	}

	@Override
	public void computeScroll() {
		// Runs from the draw pass; each postInvalidate asks for another frame until the Scroller
		// finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				// A touch that lands while a snap is still animating is claimed at once.
				touchState = scroller.isFinished() ? 0 : 1;
			break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(downX - event.getX()) > touchSlop) {
					touchState = 1;
				}
			break;
			default:
				touchState = 0;
		}
		return touchState != 0;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			final View childView = getChildAt(i);
			// Child i spans from i times the width to (i + 1) times the width.
			childView.layout(childLeft, 0, childLeft + getWidth(), getHeight());
			childLeft += getWidth();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Scroll to the current page
		scrollTo(currentScreen * View.MeasureSpec.getSize(widthMeasureSpec), 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		final float x = event.getX();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				downX = x;
			break;
			case MotionEvent.ACTION_MOVE:
				// The content follows the finger: a move from x 300 to x 280 scrolls 20 px to the
				// right.
				scrollBy((int) (downX - x), 0);
				downX = x;
			break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				velocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) velocityTracker.getXVelocity();
				// A positive velocity means the finger moved right, which goes back a page.
				if ((velocityX > minFlingVelocity) && (currentScreen > 0)) {
					snapToScreen(currentScreen - 1);
				} else if ((velocityX < -minFlingVelocity) && (currentScreen < (getChildCount() - 1))) {
					snapToScreen(currentScreen + 1);
				} else {
					// The nearest page: with width 480, scrollX 700 gives 940 / 480 = page 1 and
					// scrollX 740 gives page 2. max(1, ...) avoids a division by zero before
					// layout.
					snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
				}
				// The tracker is released after each gesture, and the next touch obtains a new
				// one.
				velocityTracker.recycle();
				velocityTracker = null;
				touchState = 0;
			break;
		}
		return true;
	}

	public void setCurScreen(int screen) {
		snapToScreen(screen);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener selectListener) {
		this.selectListener = selectListener;
	}
}
