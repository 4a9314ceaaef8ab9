/*
 * Defines the packet type codes, the mapping from order-type names to those codes, and helpers
 * that build order maps with owner and tag-data entries. It also gives per-type timeouts in
 * milliseconds.
 */
package com.pelvaren.sdk.link;

import java.util.HashMap;

public class PacketUtil {
	public static final String OrderOwner="OrderOwner";
	protected static final String OrderTagData="OrderTagData";
	
	public static final int NONE=0;
	public static final int Login=1;
	public static final int KeepAlive=2;
	public static final int LoginUpdate=3;
	public static final int Exit=4;
	public static final int KickOff=5;
	public static final int ServerEvent=6;
	public static final int CallInvite=7;
	public static final int CallBye=8;
	public static final int CallRing=9;
	public static final int CallDTMF=10;
	public static final int CallResponse=11;
	public static final int CallAnswer=12;
	public static final int CallFail=13;
	
	public static final int TEST=10000;
	
	/**
	 * count is only the initial capacity of the HashMap; tag data is stored under OrderTagData
	 * only when it is non-null.
	 */
	public static HashMap<Object, Object> createOrder(int count,Object tagData){
		HashMap<Object,Object> list=new HashMap<Object, Object>(count);
		if(tagData!=null)
			setOrderTagData(list, tagData);
		return list;
	}
	public static HashMap<Object, Object> createOrder(int count){
		return createOrder(count,null);
	}
	
	public static void setOrderOwner(HashMap<Object,Object> list,String owner){
		list.put(OrderOwner, owner);
	}
	
	public static void setOrderTagData(HashMap<Object,Object> list,Object tagData){
		list.put(OrderTagData, tagData);
	}
	
	/**
	 * Names match exactly and are case-sensitive; null or unknown names give NONE (0), and "Test"
	 * gives TEST (10000).
	 */
	public static int getPacketType(String orderType){
		int type=NONE;
		if("Login".equals(orderType))
		{
			type=Login;
		}else if("LoginUpdate".equals(orderType)){
			type=LoginUpdate;
		}else if("ServerEvent".equals(orderType)){
			type=ServerEvent;
		}else if("CallInvite".equals(orderType)){
			type=CallInvite;
		}else if("CallBye".equals(orderType)){
			type=CallBye;
		}else if("CallDTMF".equals(orderType)){
			type=CallDTMF;
		}else if("CallRing".equals(orderType)){
			type=CallRing;
		}else if("CallAnswer".equals(orderType)){
			type=CallAnswer;
		}else if("CallFail".equals(orderType)){
			type=CallFail;
		}else if("CallResponse".equals(orderType)){
			type=CallResponse;
		}else if("KeepAlive".equals(orderType)){
			type=KeepAlive;
		}else if("Exit".equals(orderType)){
			type=Exit;
		}else if("KickOff".equals(orderType)){
			type=KickOff;
		}else if("Test".equals(orderType)){
			type=TEST;
		}
		return type;
	}
	
	/**
	 * Returns five call types; CallDTMF and CallFail are not included.
	 */
	public static int[] getCallPacketTypeList(){
		return new int[]{CallBye,CallAnswer,CallInvite,CallResponse,CallRing};
	}
	
	/**
	 * Gives 5000 ms for CallAnswer and 15000 ms for every other type.
	 */
	public static long getTimeOut(int packetType)
	{
		long time=15*1000;
		switch(packetType){
		case CallAnswer:
			time=5*1000;
			break;
		}
		return time;
	}
	
	/**
	 * Gives 15000 ms only for Login, CallResponse and CallInvite; every other type, including
	 * those listed with CallBye, gets 0.
	 */
	public static long getServiceTimerOut(int packetType)
	{
		long time=15*1000;
		switch(packetType){
		case PacketUtil.Login:
		case PacketUtil.CallResponse:
		case PacketUtil.CallInvite:
			break;
		case PacketUtil.CallBye:
		case PacketUtil.CallDTMF:
		default:
			time=0;
			break;
		}
		return time;
	}
	
}
