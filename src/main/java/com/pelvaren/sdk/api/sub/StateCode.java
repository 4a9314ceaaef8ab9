/*
 * Int constants for status and error codes, several of them reusing HTTP status numbers such as
 * 200, 404 and 500.
 */
package com.pelvaren.sdk.api.sub;

public class StateCode {
	/**
	 * These are plain ints rather than an enum, so comparisons use == and any unlisted int can
	 * still be passed where a code is expected. All values are distinct, so a code maps back to at
	 * most one name; no constant takes 714.
	 */
	public final static int 
		OK = 200, 
		LoginOk_Unauthorized = 88, 
		Unauthorized = 401,
		MoneyPay = 402,
		Forbidden = 403, 
		NotFound = 404,
		Call_Refuse = 406, 
		NotModified = 304, 
		Call_MediaNotSupported = 415,
		Call_NotAcceptable = 604, 
		Request_TimeOut = 408, 
		Call_UserBusy = 486, 
		Call_UserCancel = 487,
		Server_Error = 500, 
		Server_TimeOut = 504, 
		Server_NotSupported = 505, 
		Server_Busy = 600,
		SDK_ContextEmpty = 950,
		SDK_ClientLogintError = 951, 
		CALL_MultNotCreate = 952, 
		Server_NotLink = 953,
		Client_link_error = 954,
		SDK_Send_PacketCancel = 955,
		SDK_Error = 956, 
		LoginErroMax = 957,
		Call_Ring = 723, 
		KickOff = 722, 
		INIT_DEVID_EMPTY = 701,
		INIT_APPID_EMPTY = 702, 
		INIT_CLIENTID_EMPTY = 703, 
		INIT_CLIENTPWD_EMPTY = 704,
		INIT_NOT_SUCCESS = 705, 
		INIT_ERROR = 706, 
		INIT_SIG_EMPTY = 707,
		SDK_ClientTryConnent = 708,
		SDK_ClientTryConnentError = 709, 
		NETWORK_ERROR = 710,
		NETWORK_IO_ERROR = 711, 
		SDK_ServerHostException = 712, 
		Unknown = 713, 
		SDK_Send_PacketError = 715;
	
}
