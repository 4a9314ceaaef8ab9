/*
 * Keeps the state of one call in a process-wide instance that getInstance creates on demand and
 * resetSwitchInstance drops. The attached JSON sets the peer's name, background and auto-answer
 * flag. addCallLog writes the call record once per call and reuses its id on retries.
 * startCallTimer counts elapsed time and posts "HH:MM:SS" text to the registered Handler, and the
 * static UpdateDialEndTimer closes the call and invitation records and broadcasts the changes.
 * tryCall sends a push and, five seconds later, dials again, but only if this object is still the
 * shared instance.
 */
package com.calleren.myapp.call;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import com.platform.codes.libs.DateTimerUtil;
import com.allebex.ulss.api.YLYService;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.AppUserData;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_CallDetailRecord;
import com.calleren.myapp.appDb.DB_InvitationRecord;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appDb.DB_RemoteDataBackup;
import com.calleren.myapp.appDb.DB_UserHeader;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.lib.OperateJson;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 呼叫机管理
 */
public class CallSwitchManager {
    public Handler m_myHandler = null;

    public boolean m_CallIsNewResponse = true;
    public boolean m_callInfoSet = false;
    public long m_loginUserId = 0;
    public String m_callNameStr = "";
    public boolean mIsOutgoingCall = true;     //是否是主动呼叫
    public boolean mAutoAccept = false;        //是否是自动应答
    public boolean m_callSuccess = false;       //是否请求成功
    public long m_callLogId = 0;

    public String m_callId = "";
    public String m_attData = null;
    public JSONObject m_callUserInfo = null;

    private int m_tryCallCount = 0;

    public String mSource = "";
    public DB_InvitationRecord.IRInfo mIri = null;

    public String m_callBG = "";

    /**
     * If attData is null or does not parse, the earlier parsed fields stay as they were. If
     * parsing succeeds but nickName or callBG is missing, the current value is kept as the
     * fallback.
     */
    public void setAttData(String attData) {
        m_attData = attData;
        if (attData != null) {
            m_callUserInfo = OperateJson.ReadJsonString(attData);
            if (m_callUserInfo != null) {
                mAutoAccept = checkAutoAccept(m_callUserInfo);
                m_callNameStr = OperateJson.getString(m_callUserInfo, "nickName", m_callNameStr);
                m_callBG = OperateJson.getString(m_callUserInfo, "callBG", m_callBG);
            }
        }
    }

    public String getUserHeaderUrl() {
        if (m_callUserInfo != null) {
            return OperateJson.getString(m_callUserInfo, "avatar", "");
        } else {
            return "";
        }
    }

    /**
     * Auto-accept holds only when "match" is exactly the string "1"; a missing key defaults to
     * "0". createCallAttData writes the flag as "1" or "0", so the value survives a round trip.
     */
    public static boolean checkAutoAccept(JSONObject attJsonItem) {
        if (attJsonItem != null) {
            String str = OperateJson.getString(attJsonItem, "match", "0");
            if ("1".equals(str)) {
                return true;
            }
        }
        return false;
    }



    /**
     * 设置CallBackHandler对象指针
     * @param handler
     */
    public void SetCallBackHandler(Handler handler)
    {
        m_myHandler = handler;
    }

    static CallSwitchManager g_SwitchInstance;

    public static void resetSwitchInstance() {
        g_SwitchInstance = null;
    }

    /**
     * 获取交换机实例
     * @return
     */
    public static CallSwitchManager getInstance() {
        return getInstance(true);
    }

    /**
     * Passing false never creates an instance and may return null. tryCall uses it to check
     * whether this object is still current.
     */
    public static CallSwitchManager getInstance(boolean isCreate) {
        if (isCreate) {
            if (g_SwitchInstance == null) {
                g_SwitchInstance = new CallSwitchManager();
            }
        }
        return g_SwitchInstance;
    }

    public DB_CallDetailRecord.CdrInfo addCallLog() {
        DB_CallDetailRecord.CdrInfo cdrItem = new DB_CallDetailRecord.CdrInfo();
        cdrItem.isStranger = true;
        cdrItem.friendID = m_loginUserId;
        cdrItem.friendNickname = m_callNameStr;
        cdrItem.startTime = DateTimerUtil.GetDateTimeStamp();
        cdrItem.stopTime = 0;
        // Outgoing calls are stored as type 0 and incoming calls as type 1.
        cdrItem.callType = mIsOutgoingCall ? 0 : 1;

        // 首次呼叫时写入通话记录，重试时沿用已有记录
        if (m_tryCallCount == 0) {
            // On the first attempt the record is inserted and the latest backup row's cdrAdd count
            // grows by one. The record's callId is then kept in m_callLogId and a 507 broadcast
            // goes out. Later attempts reuse that id, so a retried call stays one record.
            DB_CallDetailRecord.InsertOldCall(cdrItem);
            DB_RemoteDataBackup.RDBItem rdb = DB_RemoteDataBackup.getLastRdb();
            rdb.cdrAdd += 1;
            DB_RemoteDataBackup.UpdateRdb(rdb.id, rdb);

            m_callLogId = cdrItem.callId;
            Intent intent = new Intent();
            intent.setAction(BRExt.gMainDiscoveryAction);
            intent.putExtra("nofince", 507);
            BRExt.SendBroadcast(AppSetting.ThisApplication, intent);
        } else {
            cdrItem.callId = m_callLogId;
        }

        if (mIri != null) {
            // The invitation start time is re-stamped on every call here, retries included, so the
            // minimum-length check in UpdateDialEndTimer measures from the latest attempt.
            mIri.startTime = DateTimerUtil.GetFormatDateTime();
        }

        return cdrItem;
    }

    /**
     * Returns the stop timestamp only when the call connected (m_callSuccess, set by
     * startCallTimer), a log id exists, and the record update succeeds; otherwise it returns 0. A
     * call that never connected but has a log id only rewrites the invitation record with its
     * current times and status and broadcasts 510; its call record is left unchanged.
     */
    public static long UpdateDialEndTimer() {

        if (g_SwitchInstance != null && g_SwitchInstance.m_callSuccess) {
            if (g_SwitchInstance.m_callLogId > 0) {
                long stoptime = DateTimerUtil.GetDateTimeStamp();
                if (null != g_SwitchInstance.mIri) {
                    g_SwitchInstance.mIri.stopTime = DateTimerUtil.GetFormatDateTime();
                    // 通话时长达到最短时长则状态为5，否则为4
                    long lenInHour = stoptime - DateTimerUtil.GetDataBaseDataTime(g_SwitchInstance.mIri.startTime).getTime();

                    // minTime is scaled by 60000 and compared with the stamp difference. For
                    // example, a minTime of 3 needs a difference of at least 180000 to reach
                    // status 5.
                    if (lenInHour >= g_SwitchInstance.mIri.minTime*60000L) {
                        g_SwitchInstance.mIri.status = 5;
                    } else {
                        g_SwitchInstance.mIri.status = 4;
                    }
                    DB_InvitationRecord.UpdateInvitationCallTimeAndStatus(g_SwitchInstance.mIri.serverIrId,g_SwitchInstance.mIri.startTime, g_SwitchInstance.mIri.stopTime, g_SwitchInstance.mIri.status);
                    Intent intent = new Intent(BRExt.gMainDiscoveryAction);
                    intent.putExtra("nofince", 510);
                    intent.putExtra("iri", g_SwitchInstance.mIri);
                    BRExt.SendBroadcast(AppSetting.ThisApplication, intent);
                }
                // The 508 broadcast goes out before the database update, whatever that update
                // returns.
                Intent intent = new Intent(BRExt.gMainDiscoveryAction);
                intent.putExtra("nofince", 508);
                intent.putExtra("cid", g_SwitchInstance.m_callLogId);
                intent.putExtra("time", stoptime);
                BRExt.SendBroadcast(AppSetting.ThisApplication, intent);

                if (DB_CallDetailRecord.updatePhoneCallEndTimer(g_SwitchInstance.m_callLogId, stoptime)) {
                    return stoptime;
                }
            }

        } else if (g_SwitchInstance != null && g_SwitchInstance.m_callLogId > 0) {
            if (null != g_SwitchInstance.mIri) {
                DB_InvitationRecord.UpdateInvitationCallTimeAndStatus(g_SwitchInstance.mIri.serverIrId,g_SwitchInstance.mIri.startTime, g_SwitchInstance.mIri.stopTime, g_SwitchInstance.mIri.status);
                Intent intent = new Intent(BRExt.gMainDiscoveryAction);
                intent.putExtra("nofince", 510);
                intent.putExtra("iri", g_SwitchInstance.mIri);
                BRExt.SendBroadcast(AppSetting.ThisApplication, intent);
            }
        }
        return 0;
    }

    /**
     * Boolean flag that makes startCallTimer run at most once until endCallTimer sets it back to
     * false.
     */
    Object m_callTimeLock = false;
    private int hour = 0, minute = 0, second = 0;
    private String stHour = "", stMinute = "", stSecond = "";
    Timer m_timer = null;
    TimerTask m_taskTimer;

    public void startCallTimer() {
        synchronized (m_callTimeLock) {
            if ((Boolean) m_callTimeLock) {
                return;
            }
            m_callTimeLock = true;
        }

        // Marks the call as connected, which lets UpdateDialEndTimer write the stop time.
        m_callSuccess = true;

        second = minute = hour = 0;
        stSecond = stMinute = stHour = "00";

        m_timer = new Timer("uls_call_time");

        m_taskTimer = new TimerTask() {

            @Override
            public void run() {
                try {
                    // The task first runs with no delay, so the first text posted is "00:00:01".
                    // After "00:00:59", second reaches 60, wraps to 0 and bumps minute, giving
                    // "00:01:00". Hours are only zero-padded below 10 and keep growing.
                    second++;
                    if (second >= 60) {
                        second = 0;
                        minute++;
                    }
                    if (second < 10) stSecond = "0" + second;
                    else stSecond = "" + second;

                    if (minute >= 60) {
                        minute = 0;
                        hour++;
                    }
                    if (minute < 10) stMinute = "0" + minute;
                    else stMinute = "" + minute;

                    if (hour < 10) stHour = "0" + hour;
                    else stHour = "" + hour;

                    // Without a handler the counting goes on, but nothing is posted.
                    if (m_myHandler != null)
                        m_myHandler.sendMessage(m_myHandler.obtainMessage(CallingTypeEnum.UPLOAD_CALL_TIMER_TIP, stHour + ":" + stMinute + ":" + stSecond));
                } catch (Exception e) {
                    // Any exception in a tick cancels the whole timer.
                    endCallTimer();
                }
            }
        };

        m_timer.schedule(m_taskTimer, 0, 1000);
    }

    public void endCallTimer() {
        try {
            // Clearing the flag first lets a later startCallTimer begin a new count. Cancelling
            // the timer stops any further ticks.
            m_callTimeLock = false;
            if (m_timer != null) {
                m_timer.cancel();
                m_timer = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Incoming calls may always retry, but an outgoing call may retry only before tryCall has run
     * once.
     */
    public boolean checkCanTryCall() {
        if (!mIsOutgoingCall || m_tryCallCount <= 0) {
            return true;
        }
        return false;
    }

    public void tryCall(final Context context) {
        // The target id is captured before the thread starts, and the counter rises at once, so
        // checkCanTryCall turns false straight away.
        final long callId = m_loginUserId;
        m_tryCallCount++;
        new Thread(() -> {
            RequestCallBackInfo callBackInfo = HttpInterfaceUri.voipPush(callId);
            // Both the transport status and the server command status must succeed before dialing.
            if (callBackInfo.RequestStatus && callBackInfo.checkServerCmdStatus()) {
                SystemClock.sleep(5000);
                // The check after the 5-second sleep skips the dial if the instance was reset or
                // replaced in the meantime.
                if (getInstance(false) == CallSwitchManager.this) {
                    dial(context);
                }
            } else {
                // A failed push closes the log and drops the shared instance, if it is still this call.
                if (getInstance(false) == CallSwitchManager.this) {
                    UpdateDialEndTimer();
                    resetSwitchInstance();
                }
            }
        }).start();
    }

    public void dial(final Context context) {
        // The caller's own name, photo, auto-accept flag and call background become the attached
        // data, which the receiver reads back through setAttData.
        String name = DB_MyUsers.getNickname(LoginUserSession.userId);
        String photo = DB_UserHeader.getUserHeaderSmallPicUrl(LoginUserSession.userId);
        String attData = createCallAttData(name, photo, mAutoAccept, AppUserData.getCallGif());

        // When the link is down, the link is restarted and no invite is sent in this call.
        if (YLYService.Companion.getInstance().isLinkOk()) {
            YLYService.Companion.getInstance().sendCallInvite(String.valueOf(m_loginUserId), String.valueOf(m_loginUserId), "", attData);
        } else {
            YLYService.Companion.getInstance().reStartLink(false);
        }
    }

    /**
     * A JSONException is swallowed, so the output holds whatever keys were put before the failure.
     * A null photo removes the "avatar" key under org.json's put, so getUserHeaderUrl on the
     * receiving side then returns "".
     */
    public static String createCallAttData(String name, String photo, boolean match, String bgUrl) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", LoginUserSession.getUserId());
            json.put("match", match ? "1" :  "0");
            json.put("nickName", name == null ? "" :  name);
            json.put("avatar", photo);
            json.put("callBG", bgUrl == null ? "" :  bgUrl);
        } catch (JSONException e) {}
        return json.toString();
    }
}
