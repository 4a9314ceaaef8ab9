package com.calleren.myapp.appDb;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.tools.lib.DB_Base;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CallRecordBackupTest {

	@After
	public void tearDown() {
		DB_Base.closeDbHelper();
		LoginUserSession.userName = "";
	}

	/** 通话记录打包成 cdrs.csv，清空后从文件恢复 */
	@Test
	public void callRecordsPackedToCsvAndRestored() {
		LoginUserSession.userName = "13800000003";
		DB_CallDetailRecord.CdrInfo cdr = new DB_CallDetailRecord.CdrInfo();
		cdr.friendID = 20001L;
		cdr.friendNickname = "小明";
		cdr.callType = 1;
		cdr.createTime = new Date(1700000000000L);
		cdr.startTime = 1700000000000L;
		cdr.stopTime = 1700000065000L;
		DB_CallDetailRecord.insertCDR(cdr);

		DB_CallDetailRecord.packData(AppSetting.ThisApplication);
		DB_CallDetailRecord.DeleteOldCall();
		assertEquals(0, new DB_CallDetailRecord().QueryOldCall().size());
		DB_CallDetailRecord.restoreData(AppSetting.ThisApplication.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath() + "/");

		ArrayList<DB_CallDetailRecord.CdrInfo> list = new DB_CallDetailRecord().QueryOldCall();
		assertEquals(1, list.size());
		DB_CallDetailRecord.CdrInfo back = list.get(0);
		assertEquals(20001L, (long) back.friendID);
		assertEquals("小明", back.friendNickname);
		assertEquals(1, back.callType);
		assertEquals(65000L, back.stopTime - back.startTime);
		assertEquals(1700000000000L, back.createTime.getTime());
	}
}
