/*
 * Using the HTTP API, creates a question with a gift in circle 2 as the asker, whose account is
 * given 50 in money first, and then an answer to it as 小刚. The asker is logged into the app, opens
 * the question and clicks adopt on the only reply. The server must then report the question status
 * as 2 and the reply's adoption as 2.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.calleren.myapp.R;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.model.QuoraInfo;

import org.junit.Test;
import org.robolectric.annotation.Config;

import standin.AppJob;
import standin.backend.Store;

/** 提问人在征集详情里采纳一个应答：问题完结，答主得到手信的收益 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class QuoraAdoptJobTest extends AppJob {
	@Test
	public void adoptAnswer() throws Exception {
		long gang = seedUser("13900002202", "abc123", "小刚");
		long me = seedUser("13900002201", "abc123", "小明");
		as(me);
		Store.SetMoney("13900002201", 50);
		QuoraInfo q = new QuoraInfo();
		q.mCircleId = 2;
		q.mUserId = String.valueOf(me);
		q.mContent = "吉他入门弹什么歌？";
		q.mGiftId = 4;
		assertTrue(HttpInterfaceUri.submitQuora(q).checkServerCmdStatus());
		// The question id is taken from the first entry of the first page of circle 2, offset 0
		// with 40 items.
		long qid = HttpInterfaceUri.getCircleQuora(2, 0, 40).getServerJsonInfo().getJSONArray("quoralist").getJSONObject(0).getLong("id");
		as(gang);
		assertTrue(HttpInterfaceUri.sendQuoraReply(2, qid, String.valueOf(gang), 8, photo().getPath(), "0").checkServerCmdStatus());
		as(0);

		loginFromStart("13900002201", "abc123");
		assertTrue(host.screen(), loggedIn(60000));
		host.tap("音乐达人").waitMs(1500).tap("吉他入门弹什么歌？").waitMs(2000);
		ListView replies = (ListView) host.find("lv_replys");
		assertEquals(host.screen(), 1, replies.getAdapter().getCount());
		// The adopt button is found inside the first rendered row and clicked directly, not tapped
		// by text.
		replies.getChildAt(0).findViewById(R.id.bt_reply_caina).performClick();
		host.waitMs(1500);
		assertEquals(2, HttpInterfaceUri.getQuoraById(qid).getServerJsonInfo().getJSONObject("quora").getInt("status"));
		assertEquals(2, HttpInterfaceUri.getQuoraReply(qid).getServerJsonInfo().getJSONArray("replylist").getJSONObject(0).getInt("adoption"));
	}
}
