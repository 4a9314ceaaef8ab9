/*
 * Tests the platform helper library under Robolectric. It covers preferences per file name and
 * SQLiteApi insert, update, query and delete over a subclass that supplies an in-memory database.
 * It also covers DelegateAgent's hop from a worker thread to the main looper, database date
 * formatting, Base64 without a trailing newline, ringtone source switching, tag-string extraction
 * and damaged zip detection. Each test starts with PlatformManager's application set to the
 * Robolectric one.
 */
package com.platform.codes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.DateTimerUtil;
import com.platform.codes.libs.MyBase64;
import com.platform.codes.libs.MyGZip;
import com.platform.codes.libs.MyRingtone;
import com.platform.codes.libs.SQLiteApi;
import com.platform.codes.libs.SharedPreferencesCache;
import com.platform.codes.libs.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlatformLibsTest {

	@Before
	public void setUp() {
		PlatformManager.getManager().ThisApplication = RuntimeEnvironment.getApplication();
	}

	@Test
	public void preferencesStoreAndRemoveByFileName() {
		assertTrue(SharedPreferencesCache.setLongData("cfg", "uid", 42L));
		assertEquals(42L, SharedPreferencesCache.getLongData("cfg", "uid", 0L));
		// Values are kept per file name: the same key under another file returns the default.
		assertEquals(0L, SharedPreferencesCache.getLongData("other", "uid", 0L));
		assertTrue(SharedPreferencesCache.remove("cfg", "uid"));
		// Getting the default of -1 after remove shows the key is gone rather than reset to 0.
		assertEquals(-1L, SharedPreferencesCache.getLongData("cfg", "uid", -1L));
	}

	/** 如应用的 DataBaseForSQLite：打开时建表，交出读写句柄 */
	static class TestDb extends SQLiteApi {
		/**
		 * Null until openThisConntent runs; after that it is one in-memory database shared by
		 * every handle request.
		 */
		SQLiteDatabase db;

		@Override
		public boolean openThisConntent() {
			// Creating only when null keeps the table and its rows across repeated opens.
			if (db == null) {
				db = SQLiteDatabase.create(null);
				db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, name TEXT)");
			}
			return true;
		}

		@Override
		public SQLiteDatabase GetSQLiteHandler(boolean readonly) {
			// The same handle is returned for read-only and writable requests alike.
			return db;
		}
	}

	@Test
	public void sqliteApiInsertQueryUpdateDelete() {
		TestDb api = new TestDb();
		ContentValues v = new ContentValues();
		v.put("name", "张三");
		long id = api.Insert_SQL("t", v);
		assertTrue(id > 0);
		// Reusing the values object replaces its name, so the update writes the new name.
		v.put("name", "李四");
		assertEquals(1, api.Update_SQL("t", v, "_id=?", new String[]{String.valueOf(id)}));
		try (Cursor c = api.query("t", new String[]{"name"}, "_id=?", new String[]{String.valueOf(id)})) {
			assertTrue(c.moveToFirst());
			assertEquals("李四", c.getString(0));
		}
		assertEquals(1, api.Delete_SQL("t", "_id=?", new String[]{String.valueOf(id)}));
		// After the delete the table has no rows even with no filter.
		try (Cursor c = api.query("t", null, null, null)) {
			assertEquals(0, c.getCount());
		}
	}

	@Test
	public void delegateAgentRunsLogicOnWorkerThenUiOnMain() throws Exception {
		CountDownLatch logicDone = new CountDownLatch(1);
		AtomicReference<Thread> logicThread = new AtomicReference<>();
		AtomicReference<Object> uiResult = new AtomicReference<>();
		DelegateAgent agent = new DelegateAgent();
		// One listener gets both calls. The worker call has IsUiDelegateCallBack false, sets the
		// UI arguments to the sender plus -ok and runs the UI delegate. The UI call must arrive on
		// the main thread.
		agent.SetListener_Logic_Thread(e -> {
			if (!e.IsUiDelegateCallBack) {
				logicThread.set(Thread.currentThread());
				e.getUI_DelegateAgent().SetUI_EventArges(new EventArges(e.getSender() + "-ok"));
				e.getUI_DelegateAgent().executeEvent_UI_Thread();
				logicDone.countDown();
			} else {
				assertEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
				uiResult.set(e.getSender());
			}
		}, new EventArges("job"));
		agent.executeEvent_Logic_Thread();
		assertTrue(logicDone.await(5, TimeUnit.SECONDS));
		assertNotSame(Looper.getMainLooper().getThread(), logicThread.get());
		// Robolectric holds main-thread posts until the looper is idled, so uiResult is still null
		// before this; with sender job it then becomes job-ok.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("job-ok", uiResult.get());
	}

	@Test
	public void dateTimerUtilRoundTripsDatabaseFormat() {
		Date d = DateTimerUtil.GetDataBaseDataTime("2024-03-05 07:08:09");
		assertEquals("2024-03-05 07:08:09", DateTimerUtil.GetDataBaseDateTime(d));
		assertTrue(DateTimerUtil.GetFormatDateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Unparseable text yields null instead of throwing.
		assertEquals(null, DateTimerUtil.GetDataBaseDataTime("not a date"));
		// 300000 ms is five minutes, so the earlier time formats as 5 minutes ago.
		assertEquals("5分钟前", DateTimerUtil.FormatTimeDial(new Date(d.getTime() - 300_000), d));
	}

	@Test
	public void myBase64RoundTripWithoutTrailingNewline() {
		// Flag 0 is Base64.DEFAULT, which in android.util.Base64 ends the output with a newline;
		// MyBase64 must leave it off.
		String enc = MyBase64.encodeToString("用户:密码", 0);
		assertFalse(enc.endsWith("\n"));
		assertEquals("用户:密码", MyBase64.decodeStr(enc, Base64.NO_WRAP));
	}

	/** 铃声：后一次 open 换掉前一次的来源；打不开的来源不留下没准备好的播放器 */
	@Test
	public void ringtoneOpensTheLatestSourceAndKeepsNoFailedPlayer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Uri uri = Uri.parse("content://media/ring/1");
		// Each playable source gets a 1000 ms duration and no preparation delay, while gone.mp3
		// throws on setDataSource.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/ring2.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/gone.mp3"), new IOException("文件不在了"));
		MyRingtone ring = new MyRingtone(app);
		ring.open(uri);
		ring.open("/sdcard/ring2.mp3");
		// The second open must switch the player to the path source.
		assertEquals(DataSource.toDataSource("/sdcard/ring2.mp3"), shadowOf(ring.getMediaPlayer()).getDataSource());
		// Whether open rethrows or swallows the IOException, no player may be left behind.
		try {
			ring.open("/sdcard/gone.mp3");
		} catch (IOException expected) {
		}
		assertNull(ring.getMediaPlayer());
	}

	/** 取 URL 参数：结束符在参数名之前也出现时，仍取到参数值 */
	@Test
	public void subXmlTagStringLooksForTheEndAfterTheStart() {
		// The first & is at index 3, before b= at index 4. The end is searched after the start, so
		// it finds the & at index 7 and returns 2.
		assertEquals("2", StringUtil.subXmlTagString("a=1&b=2&c=3", "b=", "&"));
	}

	/** 解压：一项内容损坏（下载出错）时报失败 */
	@Test
	public void upZipFileFailsOnADamagedEntry() throws Exception {
		byte[] text = "hello".getBytes("UTF-8");
		CRC32 crc = new CRC32();
		crc.update(text);
		ZipEntry entry = new ZipEntry("a.txt");
		// STORED keeps the bytes uncompressed, so the content appears literally; size and CRC must
		// be set before writing.
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(text.length);
		entry.setCrc(crc.getValue());
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(buf);
		zip.putNextEntry(entry);
		zip.write(text);
		zip.close();
		byte[] data = buf.toByteArray();
		// ISO-8859-1 maps each byte to one char, so indexOf gives the byte offset.
		String raw = new String(data, "ISO-8859-1");
		// Offset 4 is the last letter of the content, and changing it makes the data no longer
		// match the recorded CRC.
		data[raw.indexOf("hello") + 4] = 'p';
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unzip");
		// upZipFile must report false for the damaged entry.
		assertFalse(MyGZip.upZipFile(new ByteArrayInputStream(data), dir.getPath()));
	}
}
