/*
 * Holds one outgoing message: its bytes, its type, owner and tag, and the sequence number,
 * timestamps, timeouts and status that ClientSend uses to queue and track it.
 */
package com.pelvaren.sdk.link;

import com.pelvaren.sdk.api.sub.IDataSet;
import com.pelvaren.sdk.natives.OrderTrans;

public class SendPacket implements IDataSet {
	
	public byte[] m_message;
	public long m_seq=0;
	public Object m_tagData=null;
	public String m_owner="";
	public int m_packetType=PacketUtil.NONE;
	public long m_sendTime=0;
	public long m_timeOut=0;
	/**
	 * Zero means ClientSend reports success right after the write and never queues the packet for
	 * a reply.
	 */
	public long m_receverTimeOut=0;
	public String m_comm=null;
	public boolean m_switchWait=false;
	/**
	 * Starts at 0, which ClientSend treats as the toSend state.
	 */
	public short m_packetStatus=0;

	@Override
	public void set(int type,byte[] message,String comm,String owner,Object tagData){
		m_message=message;
		m_comm=comm;
		m_packetType=type;
		this.m_tagData=tagData;
		m_owner=owner;
	}
	
	@Override
	public String toString(){
		// Returns an empty string unless OrderTrans.checkDataState is true; the message bytes are
		// decoded with the platform default charset.
		if(OrderTrans.checkDataState()){
			StringBuilder builder=new StringBuilder();
			builder.append("comm: ").append(new String(m_message));
			if(OrderTrans.checkDataType()){
				builder.append("type: ").append(m_packetType);
				builder.append("\n\ndebug: ").append(m_comm);
			}
			return builder.toString();
		}else
			return "";
	}
	
}
