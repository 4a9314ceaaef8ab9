/*
 * Seeds a question by 小红 in circle 1 and one answer by 小刚, both through the API under as(). Then
 * 小明 is registered, his balance is set to 5, and he opens the question. A 2.5 s press on the
 * record button records a voice answer, which is sent, giving two replies. 小明 then likes 小刚's
 * reply and sends it a flower. The server must show one like and one flower on the first reply,
 * list 小明 as the replier of the second, and give his balance as 4.9.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calleren.myapp.R;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.model.QuoraInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;

import standin.AppJob;
import standin.backend.Store;

/** 征集详情：按住说话录一段回答并发送；给别人的回答点赞、送花 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class QuoraDetailJobTest extends AppJob {
	@Test
	public void voiceAnswerZanFlower() throws Exception {
		long red = seedUser("13900001802", "abc123", "小红");
		long gang = seedUser("13900001803", "abc123", "小刚");
		as(red);
		Store.SetMoney("13900001802", 50);
		QuoraInfo q = new QuoraInfo();
		q.mCircleId = 1;
		q.mUserId = String.valueOf(red);
		q.mContent = "周末去哪儿玩？";
		q.mGiftId = 4;
		assertTrue(HttpInterfaceUri.submitQuora(q).checkServerCmdStatus());
		long qid = HttpInterfaceUri.getCircleQuora(1, 0, 40).getServerJsonInfo().getJSONArray("quoralist").getJSONObject(0).getLong("id");
		as(gang);
		assertTrue(HttpInterfaceUri.sendQuoraReply(1, qid, String.valueOf(gang), 5, photo().getPath(), "0").checkServerCmdStatus());
		as(0);

		registerFromStart("13900001801", "abc123", "小明");
		long me = LoginUserSession.userId;
		Store.SetMoney("13900001801", 5);
		host.tap("widgettview_tabbuttombar_charge").tap("消费记录").waitMs(1500).back().waitMs(300);// 应用取回余额
		host.tap("widgettview_tabbuttombar_call").tap("情感倾诉").waitMs(1500).tap("周末去哪儿玩？").waitMs(1500);

		View talk = host.find("bt_push_to_record");
		// Down and up are separate events at (5, 5) with 2.5 s between them; that gap is how long
		// the press is held.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		host.waitMs(2500);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		host.tap("bt_send").waitMs(2500);
		ListView list = (ListView) host.find("lv_replys");
		assertEquals(host.screen(), 2, list.getAdapter().getCount());

		// Rows are matched by replier name, searching only the list's current children.
		View gangRow = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if ("小刚".equals(((TextView) row.findViewById(R.id.tv_reply_name)).getText().toString()))
				gangRow = row;
		}
		gangRow.findViewById(R.id.tv_reply_zan).performClick();
		gangRow.findViewById(R.id.iv_reply_flower).performClick();
		host.waitMs(1500);
		// Reply 0 is 小刚's and reply 1 is 小明's, in the order they were posted.
		JSONArray replies = HttpInterfaceUri.getQuoraReply(qid).getServerJsonInfo().getJSONArray("replylist");
		assertEquals(1, replies.getJSONObject(0).getInt("zan"));
		assertEquals(1, replies.getJSONObject(0).getInt("flower"));
		assertEquals(me, replies.getJSONObject(1).getLong("replierid"));
		// The like and the flower together lowered the balance from 5 by 0.1 to 4.9, compared
		// within 0.001.
		assertEquals(4.9, Store.Money("13900001801"), 0.001);
	}
}
