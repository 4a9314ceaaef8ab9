/*
 * Seeds 45 users so the online list holds one full page of 40 plus 5 more. The test scrolls to the
 * last row and fakes a pull-up gesture on the refresh view; after that, the adapter must hold all
 * 45.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import standin.AppJob;

/** 在线页分页：一页 40 人，拉到底再上拉，载入下一页 */
public class OnlinePagingJobTest extends AppJob {
	/**
	 * Builds a single-pointer MotionEvent at x = 50 and the given y, dispatches it to the view and
	 * recycles it. Every event uses downTime 0.
	 */
	static void touch(View v, int action, float y) {
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 50, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void secondPageOnPullUp() throws Exception {
		for (int i = 0; i < 45; i++)
			seedUser(String.valueOf(13900003000L + i), "abc123", "用户" + i);
		registerFromStart("13900002999", "abc123", "小明");
		host.tap("widgettview_tabbuttombar_contact").waitMs(2500);
		ListView list = (ListView) host.find("ui_online_listview");
		assertEquals(40, list.getAdapter().getCount());

		list.setSelection(39);
		host.waitMs(300);
		View refresher = host.find("ui_online_listview_refesh");
		// 手指在列表里按下，向上拉
		touch(refresher, MotionEvent.ACTION_DOWN, 300);
		// Moves run from y 280 down to -300 in steps of 20, which is 30 events: a 600-pixel upward
		// drag from the press at 300, ending above the view.
		for (int y = 280; y >= -300; y -= 20)
			touch(refresher, MotionEvent.ACTION_MOVE, y);
		touch(refresher, MotionEvent.ACTION_UP, -300);
		host.waitMs(2500);
		assertEquals(host.screen(), 45, list.getAdapter().getCount());
	}
}
