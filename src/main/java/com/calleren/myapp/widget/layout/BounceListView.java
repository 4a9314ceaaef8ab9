/*
 * A ListView that, on every touch event, runs a gesture detector, reports the outcome to an
 * optional listener and then replays a one-second slide from its clipped top offset back to rest.
 * Static accessors let other classes read and set bounceX, bounceY and the touching flag, and the
 * gesture listener is built with this view.
 */
package com.calleren.myapp.widget.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import unnamed.OnActionListener;
import unnamed.BounceGestureListener;

public class BounceListView extends ListView {
	private int bounceX;
	private int bounceY;
	public OnActionListener listener;
	public int touchState;
	private boolean touching = false;
	private Context context;

	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchState = 0;
		this.context = context;
		// A cache color hint of 0 lets rows be drawn over a transparent background while
		// scrolling.
		setCacheColorHint(0);
	}

	public BounceListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchState = 0;
		this.context = context;
		setCacheColorHint(0);
	}

	GestureDetector gestureDetector = new GestureDetector(new BounceGestureListener(
			this));

	public static void setBounceY(BounceListView widget, int boundY) {
		widget.bounceY = boundY;
	}

	public static boolean isTouching(BounceListView widget) {
		return widget.touching;
	}

	public static int getBounceY(BounceListView widget) {
		return widget.bounceY;
	}

	public static void setBounceX(BounceListView widget, int boundX) {
		widget.bounceX = boundX;
	}

	public static int getBounceX(BounceListView widget) {
		return widget.bounceX;
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		// touchState is cleared for each event, so the listener below gets 0 only when the
		// detector's callbacks set it to 1 during this event, otherwise 1.
		touchState = 0;
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (touching) {
				touching = false;
			}
		}
		if (gestureDetector.onTouchEvent(event)) {
			if (listener != null) {
				listener.onAction(touchState == 1 ? 0 : 1, BounceListView.this);
			}
			touching = true;
		} else {
			touching = false;
		}
		Rect rect = new Rect();
		// rect.top is above 0 when the top of the list is clipped; with 40 px clipped, the
		// animation starts 40 px up and slides to 0 over 1000 ms, then the scroll offset is reset.
		BounceListView.this.getLocalVisibleRect(rect);
		TranslateAnimation ta = new TranslateAnimation(0, 0, -rect.top, 0);
		ta.setDuration(1000);
		BounceListView.this.startAnimation(ta);
		BounceListView.this.scrollTo(0, 0);
		return super.dispatchTouchEvent(event);
	}

}
