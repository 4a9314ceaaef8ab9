/*
 * A seeded user uploads two GIFs with different flags. A new user then checks the titles on the
 * latest, paid and free tabs and downloads the free one, expecting its download count to become 1.
 * It uploads one GIF directly and one through the upload screen, checks that the server lists two
 * of the user's own, deletes the one from the upload screen in the mine tab, and expects one left.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.calleren.myapp.appDb.DB_GifList;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.AppJob;

/** 动图：最新、付费、免费、我的四栏；下载免费的一张；上传自己的 GIF，在“我的”里删掉 */
public class GifJobTest extends AppJob {
	/**
	 * A blank 16×16 RGB image written as GIF to a temp file gives a valid file to upload or pick.
	 */
	static File gif() throws Exception {
		File f = File.createTempFile("dance", ".gif");
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "gif", f);
		return f;
	}

	/**
	 * Reads the download count of the first entry in getOnlineGif's list for the given mode.
	 */
	static int downloads(int mode) throws Exception {
		return HttpInterfaceUri.getOnlineGif(mode, 0, 3).getServerJsonInfo().getJSONArray("list").getJSONObject(0).getInt("download");
	}

	/** 列表里显示的 GIF 标题（每行三个） */
	@SuppressWarnings("unchecked")
	String titles() {
		// Each adapter item is a List of GifInfo for one row of up to three, so flattening yields
		// the titles in display order.
		ListView list = (ListView) host.find("ui_online_listview");
		List<String> t = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			for (DB_GifList.GifInfo g : (List<DB_GifList.GifInfo>) list.getAdapter().getItem(i))
				t.add(g.mTitle);
		return t.toString();
	}

	@Test
	public void tabsDownloadUploadDelete() throws Exception {
		long red = seedUser("13900002102", "abc123", "小红");
		as(red);
		// 跳舞 with flags 0, 0 later appears only under free, and 比心 with 1, 1 only under paid.
		assertTrue(HttpInterfaceUri.uploadUserGif("跳舞", 0, 0, gif().getPath()).checkServerCmdStatus());
		assertTrue(HttpInterfaceUri.uploadUserGif("比心", 1, 1, gif().getPath()).checkServerCmdStatus());
		as(0);

		registerFromStart("13900002101", "abc123", "小明");
		host.tap("widgettview_tabbuttombar_charge").tap("动图").waitMs(2000);
		// 比心 was uploaded second and comes first on the latest tab.
		assertEquals("最新\n" + host.screen(), "[比心, 跳舞]", titles());
		host.tap("付费").waitMs(2000);
		assertEquals("付费\n" + host.screen(), "[比心]", titles());
		assertNull("付费\n" + host.screen(), host.find("跳舞"));
		host.tap("免费").waitMs(2000);
		assertEquals("免费\n" + host.screen(), "[跳舞]", titles());
		// buttonOne is tapped on the free tab, which holds only 跳舞.
		host.tap("buttonOne").waitMs(1500);
		assertEquals(1, downloads(3));

		// 上传：已有一张自己的（删掉另一张后“我的”还有它）；再选一张 GIF，起名，发送
		assertTrue(HttpInterfaceUri.uploadUserGif("鼓掌", 0, 0, gif().getPath()).checkServerCmdStatus());
		host.tap("view_title_switch").waitMs(500);
		host.type("ui_view_upload_gif_name", "挥手").tap("ui_view_upload_gif_choose_button").waitMs(3500).pick(gif());
		host.tap("view_title_default_button").waitMs(2000);
		// Two own GIFs: 鼓掌 uploaded directly and 挥手 sent from the upload screen.
		assertEquals(2, HttpInterfaceUri.getMyGif(0, 3).getServerJsonInfo().getJSONArray("list").length());
		// The upload screen may already have closed after sending; going back only when it is
		// still current keeps the next tap on the GIF list.
		if (host.current().getClass().getSimpleName().equals("UiUploadGif"))
			host.back();
		host.tap("我的").waitMs(2000);
		assertNotNull("我的\n" + host.screen(), host.find("挥手"));
		// Only 挥手 must be gone after this, which the null find below confirms, while the server
		// keeps one.
		host.tap("widget_view_adapter_gif_mine_delete").tap("widgetiew_dialogs_dialogs_button_ok").waitMs(1500);
		assertEquals(1, HttpInterfaceUri.getMyGif(0, 3).getServerJsonInfo().getJSONArray("list").length());
		assertNull("删除后\n" + host.screen(), host.find("挥手"));
	}
}
