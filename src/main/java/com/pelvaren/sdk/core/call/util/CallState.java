/*
 * Guards writes to the shared CallManager.g_CallState, so a requested state is applied only when
 * the current state or the call count allows it.
 */
package com.pelvaren.sdk.core.call.util;

import com.pelvaren.sdk.core.call.CallManager;

public class CallState
{
	public final static int	IDLE	= 0;	// 空闲状态
	public final static int	Invite	= 1;	// 呼叫状态
	public final static int	RING	= 2;	// 响铃状态
	public final static int	TALK	= 3;	// 通话状态
	public final static int	HUNGUP	= 4;	// 挂机状态

	/**
	 * 根据当前状态, 设置新的状态
	 */
	public static void callStateCheckAndSet(int _quickSetCallState)
	{
		switch (_quickSetCallState)
		{
			case TALK:
			{
				if (_quickSetCallState != CallManager.g_CallState)
				{
					CallManager.g_CallState = _quickSetCallState;
				}
			}
			break;
			case Invite:
			{
				// A new invite is taken only from IDLE or HUNGUP; during RING or TALK the state is
				// left unchanged.
				if (CallManager.g_CallState == IDLE || CallManager.g_CallState == HUNGUP)
				{
					CallManager.g_CallState = _quickSetCallState;
				}
			}
				break;
			case IDLE:
			case HUNGUP:
			{
				// With more than one call counted, IDLE and HUNGUP are not applied, so ending one
				// call keeps the shared state the other calls use.
				if (CallManager.getInstance().getCallCount(false) > 1)
				{
					break;
				}
				CallManager.g_CallState = _quickSetCallState;
			}
			break;

			// RING falls here and is never set by this method.
			default:
				break;
		}
	}
}
