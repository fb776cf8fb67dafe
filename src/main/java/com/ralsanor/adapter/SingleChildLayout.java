/*
 * A ViewGroup that holds one child at a time, takes its size from the parent's measure specs,
 * stretches the child over its whole area and can be set to take touch events away from the child.
 */
package com.ralsanor.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

class SingleChildLayout extends ViewGroup {

	private View child;
	private boolean interceptTouch = false;

	public SingleChildLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SingleChildLayout(Context context) {
		this(context, null);
	}

	/**
	 * Removes the previous child first, so at most one child is attached.
	 */
	public void setChild(View child) {
		if (this.child != null) {
			this.removeView(this.child);
		}

		this.child = child;
		this.addView(this.child);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a default of 0, an UNSPECIFIED spec gives size 0 and AT_MOST or EXACTLY give the
		// spec's size.
		int w = getDefaultSize(0, widthMeasureSpec);
		int h = getDefaultSize(0, heightMeasureSpec);

		this.setMeasuredDimension(w, h);

		// A non-negative child size yields an EXACTLY spec; e.g. a parent AT_MOST 500 gives w =
		// 500 and the child is measured at exactly 500.
		widthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, w);
		heightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, h);

		// setChild must be called before the first measure or layout.
		this.child.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		this.child.layout(0, 0, r - l, b - t);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// True sends every touch to this view's own onTouchEvent instead of the child.
		return this.interceptTouch;
	}
	
	void setInterceptTouch(boolean interceptTouch) {
		this.interceptTouch = interceptTouch;
	}

}
