/*
 * A seeded sender uploads an avatar and sends two invitations to the user. The user logs in and
 * opens the list twice, each time checking that the list and the local DB_InvitationRecord table
 * both hold exactly the expected messages. A third invitation added on the server must appear on
 * the next open. The test then likes one and checks creatorZan on the server, deletes it, and
 * accepts another, which must start UiCallMain.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.calleren.myapp.R;
import com.calleren.myapp.appDb.DB_InvitationRecord;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.server.UserInfoServerHelper;
import com.calleren.myapp.model.InvitationInfo;
import com.calleren.myapp.tools.lib.DB_Base;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.junit.Test;

import standin.AppJob;
import standin.backend.Store;

/** 邀约列表：收到的两条邀约，再打开时不重复、新到的一条出现在旁边；给一条点赞后删除，接受另一条开始呼叫 */
public class InvitationListJobTest extends AppJob {
	/**
	 * Set by open and read by row and rows.
	 */
	ListView m_list;

	/** 留言含 text 的那一行（先滚到它） */
	View row(String text) {
		// Adapter positions include header rows, so the search starts after them.
		for (int i = m_list.getHeaderViewsCount(); i < m_list.getCount(); i++)
			if (((DB_InvitationRecord.IRInfo) m_list.getItemAtPosition(i)).message.contains(text)) {
				// getChildAt covers only laid-out rows, so the row is scrolled into view and its
				// position made relative to the first visible one.
				m_list.setSelection(i);
				host.waitMs(300);
				return m_list.getChildAt(i - m_list.getFirstVisiblePosition());
			}
		throw new AssertionError("没有 " + text + "\n" + host.screen());
	}

	/** 邀约条数（列表头不算） */
	int rows() {
		return m_list.getCount() - m_list.getHeaderViewsCount();
	}

	/** 打开邀约：列表与应用自己的表都正好是这些留言，没有存两遍的 */
	void open(int n, String... messages) throws Exception {
		// 界面线程忙时服务器先回话（手机上常有）：打开时占住应用的库，读出的记录等界面空下来才交出，再让界面线程晚一步
		Field lock = DB_Base.class.getDeclaredField("m_privateLock");
		lock.setAccessible(true);
		synchronized (lock.get(null)) {
			host.tap("邀约");
		}
		Thread.sleep(1500);
		host.waitMs(2000);
		m_list = (ListView) host.find("ui_invitation_listview");
		assertEquals(host.screen(), n, rows());
		// The local table count catches a record stored twice even when the list shows it once.
		assertEquals(n, new DB_InvitationRecord().QueryIR().size());
		for (String msg : messages)
			row(msg);
	}

	@Test
	public void zanDeleteAccept() throws Exception {
		long red = seedUser("13900002002", "abc123", "小红");
		long me = seedUser("13900002001", "abc123", "小明");
		as(red);
		assertTrue((Boolean) UserInfoServerHelper.updateUserInfoHeader(photo().getPath(), red).getSender());
		for (String msg : new String[]{"看电影", "打游戏"}) {
			InvitationInfo iv = new InvitationInfo();
			iv.mInviteeId = String.valueOf(me);
			iv.mSubject = "闲聊";
			iv.mMessage = msg;
			assertTrue(HttpInterfaceUri.sendInvitation(iv).checkServerCmdStatus());
		}
		as(0);

		loginFromStart("13900002001", "abc123");
		assertTrue(host.screen(), loggedIn(60000));
		host.tap("widgettview_tabbuttombar_charge");
		open(2, "看电影", "打游戏");
		host.tap("view_title_back_button");
		// Reopening with the same count shows that the second open adds no copies.
		open(2, "看电影", "打游戏");
		// 两条已存下时服务器上又有一条（推送没有到）：再打开时它出现在两条旁边
		Store.Invitation("13900002002", "13900002001", "去爬山");
		host.tap("view_title_back_button");
		open(3, "看电影", "打游戏", "去爬山");

		row("看电影").findViewById(R.id.invitation_item_zan).performClick();
		host.waitMs(1500);
		JSONArray irs = HttpInterfaceUri.getInvitationList(String.valueOf(me)).getServerJsonInfo().getJSONArray("invitationlist");
		// Index 2 of the server list is expected to be 看电影, and its creatorZan must now be 1.
		assertEquals("看电影", irs.getJSONObject(2).getString("message"));
		assertEquals(1, irs.getJSONObject(2).getInt("creatorZan"));

		// Clicking the row's holder view is expected to delete it: both the list and the server
		// drop to two.
		row("看电影").findViewById(R.id.holder).performClick();
		host.waitMs(1500);
		assertEquals(2, rows());
		assertEquals(2, HttpInterfaceUri.getInvitationList(String.valueOf(me)).getServerJsonInfo().getJSONArray("invitationlist").length());

		row("打游戏").findViewById(R.id.invitation_item_accept).performClick();
		// Settling lets the accepted invitation bring up the call screen before the class check.
		host.settle();
		assertEquals(host.screen(), "UiCallMain", host.current().getClass().getSimpleName());
	}
}
