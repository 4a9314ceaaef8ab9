/*
 * Integer codes for call-screen Handler messages, offset from g_baseIndex 506. ACTIVITY_FINISH is
 * 506, SHARE_SCREEN_ISSUE_FAILED is 519, and NONE (-1) stands outside the range.
 */
package com.calleren.myapp.call;

public class CallingTypeEnum {
    public static final int NONE = -1;	//无
    public static final int g_baseIndex = 506;
    public static final int ACTIVITY_FINISH = g_baseIndex;
    public static final int NETWORK_ERROR = g_baseIndex + 1;
    public static final int SET_CALL_STATE = g_baseIndex+2;
    public static final int SET_CALL_FINISH = g_baseIndex+3;
    public static final int SET_CALL_CONTENT = g_baseIndex+4;
    public static final int USER_BIND_FAIL = g_baseIndex+5;
    public static final int RESET_ACIVITY_UI = g_baseIndex+6;
    public static final int SET_USER_PICTURE = g_baseIndex+7;
    public static final int SET_USER_NAME = g_baseIndex+8;

    public static final int SHOW_CHOKE = g_baseIndex+9;
    public static final int HIDE_CHOKE = g_baseIndex+10;

    public static final int SHARE_SCREEN_ISSUE = g_baseIndex+11;
    public static final int SHARE_SCREEN_STOP = g_baseIndex+12;
    public static final int SHARE_SCREEN_ISSUE_FAILED = g_baseIndex+13;

    /**
     * This resolves to 523. CallSwitchManager's timer posts it with the "HH:MM:SS" text as the
     * message object.
     */
    public static final int UPLOAD_CALL_TIMER_TIP = g_baseIndex+17;
}
