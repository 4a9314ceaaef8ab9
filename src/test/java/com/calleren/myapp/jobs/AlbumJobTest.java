/*
 * Registers a user, opens the album from the profile card, uploads a picked photo through the add
 * cell and waits for both the backend and the grid to count it. It then seeds 16 more photos on
 * the server, reopens the album to get a full grid, deletes one and checks the grid count after
 * the deletion.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import org.junit.Test;

import standin.AppJob;
import standin.backend.Store;

/** 相册：我的资料里点相册，点加号从相册选一张照片，裁剪后上传，服务器存下照片，相册里多了这张；删掉一张照片，加号只有一个 */
public class AlbumJobTest extends AppJob {
	@Test
	public void uploadAlbumPhoto() throws Exception {
		registerFromStart("13900100141", "abc123", "相册");
		host.tap("widgettview_tabbuttombar_bottom_more").tap("ui_tab_more_user_header_layout").tap("ui_user_card_photo_layout");
		GridView grid = (GridView) host.waitFor("user_photo_gridview", 15000);
		// The count includes the add cell, so success below means exactly one more cell than now.
		int before = grid.getCount();
		// Cell 0 is the add cell; the 3 s wait lets the chooser open before pick() supplies the
		// photo.
		host.tapItem("user_photo_gridview", 0).tap("从相册选择").waitMs(3000).pick(photo());
		host.tap("setting_child_ok");
		assertTrue(host.screen(), host.waitUntil(() -> Store.Photos("13900100141") == 1, 30000));
		assertTrue(host.screen(), host.waitUntil(() -> host.find("user_photo_gridview") instanceof GridView && ((GridView) host.find("user_photo_gridview")).getCount() == before + 1, 30000));

		// 17 张照片加上加号共 18 格；删掉一张后是 16 张加一个加号
		Store.AddPhotos("13900100141", 16);
		// Leaving and reopening the album makes the grid reload the photos seeded on the server.
		host.back().tap("ui_user_card_photo_layout");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("user_photo_gridview") instanceof GridView && ((GridView) host.find("user_photo_gridview")).getCount() == 18, 30000));
		// Cell 1 is a photo rather than the add cell, so its menu offers deletion.
		host.tapItem("user_photo_gridview", 1).tap("删除照片");
		assertTrue(host.screen(), host.waitUntil(() -> Store.Photos("13900100141") == 16, 30000));
		// The backend already holds 16, so this pause only gives the grid time to redraw; the
		// count below is read once with no retry.
		host.waitMs(1000);
		assertEquals("删掉照片后多出一个加号", 17, ((GridView) host.find("user_photo_gridview")).getCount());
	}
}
