/*
 * Queues outgoing packets and writes them to a TCP output stream on a send thread, while a second
 * check thread drops packets that are finished or have waited too long. addMeessageQueue puts a
 * packet in the wait list and wakes both threads. The send thread takes packets from the head,
 * writes them, and moves any packet that expects a reply into the receive list with status Wait.
 * waitPacketSuccess marks matching waiting packets as Success so the check thread removes them,
 * and timeouts are reported through SendPacketError to the session or call layer. init must supply
 * the socket and stream before start.
 */
package com.pelvaren.sdk.link;

import android.os.SystemClock;

import com.pelvaren.sdk.core.call.CallManager;
import com.pelvaren.sdk.lib.ListHashMap;
import com.pelvaren.sdk.lib.StringUtil;
import com.pelvaren.sdk.lib.ThreadKeep;
import com.pelvaren.sdk.work.AppAlarmManager;
import com.pelvaren.sdk.work.AppPowerManager;
import com.pelvaren.sdk.work.LogInfoSwitch;
import com.pelvaren.sdk.work.SdkSessionUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Map;

public class ClientSend {
	/**
	 * Lifecycle states held in SendPacket.m_packetStatus. checkSendPacketStatus treats None,
	 * Timeout and Success as finished, and toSend and Wait as live until their timeouts pass.
	 */
	private static final short PACKET_STATUS_None = -1;
	private static final short PACKET_STATUS_toSend = 0;
	private static final short PACKET_STATUS_Wait = 1;
	private static final short PACKET_STATUS_Timeout = 2;
	private static final short PACKET_STATUS_Success = 3;
	
	public ThreadKeep m_checkThread=null;
	public ThreadKeep m_sendThread=null;
	public Socket m_tcpSocket = null;
	public OutputStream m_outStream = null;	
	public Object m_sendThreadCreate=Boolean.FALSE;
	public Object m_checkThreadCreate=Boolean.FALSE;	
	/**
	 * Gates the inner send loop in sendPacketRun; pause clears it and start or
	 * checkSendThreadIsRuning sets it again.
	 */
	public Boolean m_sendKeepStatus=true;
	/**
	 * Monitor the send thread waits on while the wait list is empty; every producer notifies it.
	 */
	public Object m_sendThreadLock=new Object();
	/**
	 * Gates the check loop in runCheckPacketState, the same way m_sendKeepStatus gates sending.
	 */
	public boolean m_checkKeepStatus=false;
	public Object m_checkListLock=new Object();
	/**
	 * Packets not yet written, keyed by sequence number; the send thread always takes index 0, so
	 * list order is send order.
	 */
	public ListHashMap<Long, SendPacket> m_waitPackList=new ListHashMap<Long, SendPacket>(5);		
	/**
	 * Packets already written that still wait for a server reply, keyed by sequence number.
	 */
	public ListHashMap<Long, SendPacket> m_receverPackList=new ListHashMap<Long, SendPacket>(5);
	
	/**
	 * Without the flag the packet is put at the front, so it is sent before anything already
	 * queued.
	 */
	public void addMeessageQueue(SendPacket sendPacket){
		addMeessageQueue(sendPacket,false);
	}
		
	public void addMeessageQueue(SendPacket sendPacket,boolean append)
	{
		synchronized(m_waitPackList){
			if(append)
				m_waitPackList.add(sendPacket.m_seq, sendPacket);
			else
				m_waitPackList.insert(0, sendPacket.m_seq, sendPacket);
		}
		// Both threads are woken because either may be idle in wait() with empty lists.
		synchronized(m_sendThreadLock){
			m_sendThreadLock.notify();
		}			
		synchronized(m_checkListLock){
			m_checkListLock.notify();
		}
		pringPutSentListLog(sendPacket.m_seq, true);
	}
	
	/**
	 * Removes the collected keys from one list under that list's lock, then clears the caller's
	 * list so the check loop can reuse it on its next pass.
	 */
	private void RemoveDeprecatedPacket(ArrayList<Long> list,boolean wait)
	{
		if(list!=null){
			try{
				if(wait){
					synchronized(m_waitPackList){
						for(Long key:list) 
							m_waitPackList.remove(key);
					}
				}else{
					synchronized(m_receverPackList){
						for(Long key:list) 
							m_receverPackList.remove(key);	
					}
				}
			}catch(Exception e){
				LogInfoSwitch.printException(e);
			}
			list.clear();
		}
	}
		
	/**
	 * Each round collects finished packets first from the wait list, then from the receive list,
	 * and removes each batch. It blocks on m_checkListLock only when both lists are empty;
	 * otherwise it sleeps 400 ms, so timeouts are checked about every 400 ms plus scan time.
	 */
	private void runCheckPacketState(){

		try{
			ArrayList<Long> list=new ArrayList<Long>(10);
			int size=0;
			while(m_checkKeepStatus&&m_checkThread.ThreadKeepRunning){
				// Size is read once; if the list shrinks during the scan, getIndex fails and the
				// break ends this scan until the next round.
				size=m_waitPackList.size();
				if(size>0){
					for(int n=0;n<size;n++){
						try{
							SendPacket item=m_waitPackList.getIndex(n);
							if(item!=null&&checkSendPacketStatus(item))
								list.add(item.m_seq);
						}catch (Exception e) {
							break;
						}
						if(!m_checkKeepStatus||!m_checkThread.ThreadKeepRunning)break;
						
					}
				}
				
				if(list.size()>0)
					RemoveDeprecatedPacket(list,true);
				size=m_receverPackList.size();
				if(size>0){				
					for(int n=0;n<size;n++){
						try{
							SendPacket item=m_receverPackList.getIndex(n);
							if(item!=null&&checkSendPacketStatus(item))
								list.add(item.m_seq);
							
						}catch (Exception e) {
							break;
						}
						if(!m_checkThread.ThreadKeepRunning)break;
					}
				}
				
				if(list.size()>0)
					RemoveDeprecatedPacket(list,false);
				
				boolean idle=false;
				synchronized(m_checkListLock){
					// The emptiness test runs while holding the lock that producers notify on, so
					// a packet added before the test is seen, and one added afterwards wakes the
					// wait.
					if(m_checkKeepStatus&&m_waitPackList.size()<=0&&m_receverPackList.size()<=0){
						idle=true;
						m_checkListLock.wait();
					}
				}
				if(!idle)
					SystemClock.sleep(400);
			}

		}catch (Exception e) {
			LogInfoSwitch.printException(e);
		}
	}
	
	/**
	 * true starts or wakes the send thread, false the check thread. An existing thread is only
	 * notified and reused. Each thread's outer loop runs its inner loop, then waits for a notify
	 * once that loop returns because its flag was cleared.
	 */
	private void startSend(boolean send){
		if(send){
			m_sendKeepStatus=Boolean.valueOf(true);
			if(m_sendThread!=null){
				synchronized(m_sendThreadLock){
					m_sendThreadLock.notify();
					return;
				}
			}

			m_sendThread=new ThreadKeep(){
				public void run(){
					super.run();
					while(m_sendThread.ThreadKeepRunning){
						sendPacketRun();
						if(m_sendThread.ThreadKeepRunning)
							synchronized(m_sendThreadLock){
								try {
									m_sendThreadLock.wait();
								} catch (Exception e) {
									LogInfoSwitch.printException(e);
								}									
							}
					}
				}
			};
			m_sendThread.start();
		}else{
			m_checkKeepStatus=true;
			if(m_checkThread!=null){
				synchronized(m_checkListLock){
					m_checkListLock.notify();
					return;
				}
			}
			
			m_checkThread=new ThreadKeep(){
				public void run(){
					super.run();
					while(m_checkThread.ThreadKeepRunning){
						runCheckPacketState();
						
						if(m_checkThread.ThreadKeepRunning)
							synchronized(m_checkListLock){
								try {
									m_checkListLock.wait();
								} catch (Exception e) {
									LogInfoSwitch.printException(e);
								}
							}
					}
				}
			};
			m_checkThread.start();
		}
	}
	
	/**
	 * Returns 0 for a null or empty message, 1 after the bytes are written and flushed, and -1
	 * when the socket is not connected or the write throws. If init was never called, the null
	 * socket throws and the last catch also gives -1.
	 */
	public int SendMessage(SendPacket sendPacket){
		
		if(sendPacket.m_message==null||sendPacket.m_message.length<=0) return 0;
		try{
			if (m_tcpSocket.isConnected()) {
				m_outStream.write(sendPacket.m_message, 0, sendPacket.m_message.length);
				m_outStream.flush();

				pringSendLog(sendPacket.m_seq);

				LogInfoSwitch.write(28, sendPacket.toString());

				return 1;
			} else {
				return -1;
			}
		} catch (SocketException e) {
			LogInfoSwitch.printException(e);
			return -1;
		} catch (IOException e) {
			LogInfoSwitch.printException(e);
			return -1;
		}catch (Exception e) {
			LogInfoSwitch.printException(e);
			return -1;
		}
	}
	
	/**
	 * Maps the failure type to a code: 1 gives 504, 2 gives 500, 3 gives 715, 4 gives 955, and any
	 * other value keeps 500. For login packets already written, where m_switchWait is set, 504 is
	 * reported instead. Example: a timed-out Login with no retry running gives loginEnd(951, 504).
	 * Call packets pass their tag and owner to CallManager.
	 */
	public void SendPacketError(SendPacket item,boolean wait,int type){
		int code=500;
		switch(type){
		case 1:
			code=504;
			break;
		case 2:
			code=500;
			break;
		case 3:
			code=715;
			break;
		case 4:
			code=955;
			break;
		}
		int currentCode=code;
		String tag=null;
		switch(item.m_packetType){
		case PacketUtil.Login:
			if(!SdkSessionUtil.checkTryLoginIng()){
				SdkSessionUtil.loginEnd(951, (item.m_switchWait)?504:code);
				break;
			}
			// while a retry login is running, report through the retry path
		case PacketUtil.LoginUpdate:
			SdkSessionUtil.tryLoginEnd(709, (item.m_switchWait)?504:code,wait);
			break;
		case PacketUtil.KeepAlive:
			break;
		case PacketUtil.Exit:
			break;
			
		case PacketUtil.CallInvite:
			if(item.m_tagData!=null) tag=(String)item.m_tagData;
			CallManager.getInstance().ReceiveErrorInvite(tag, item.m_owner,currentCode);
			break;
		case PacketUtil.CallBye:
			break;
		case PacketUtil.CallAnswer:
			break;
		case PacketUtil.CallFail:
			break;
		case PacketUtil.CallResponse:
			if(item.m_tagData!=null) tag=(String)item.m_tagData;
			CallManager.getInstance().ReceiveErrorResponse(tag, item.m_owner,currentCode);
			break;
		case PacketUtil.CallRing:
			if(item.m_tagData!=null) tag=(String)item.m_tagData;
			CallManager.getInstance().ReceiveErrorRing(tag, item.m_owner,currentCode);
			break;
		case PacketUtil.CallDTMF:
			break;
		}
	}
	
	/**
	 * Only LoginUpdate has a success action: it ends the retry login with 200, zeroes the last
	 * keep-alive time, creates alert 1 and calls setPowerManger(false). Login and all other types
	 * do nothing here.
	 */
	public void SendPacketSuccess(SendPacket item,boolean wait){
		switch(item.m_packetType){
		case PacketUtil.Login:
			break;
		case PacketUtil.LoginUpdate:
			SdkSessionUtil.tryLoginEnd(200, true);	
			AppAlarmManager.getInstance().m_lastKeepAlive=0;
			AppAlarmManager.createAlert(1);
			AppPowerManager.getInstance().setPowerManger(false);
			break;
		case PacketUtil.KeepAlive:
			break;
		case PacketUtil.Exit:
			break;
			
		case PacketUtil.CallInvite:
			break;
		case PacketUtil.CallBye:
			break;
		case PacketUtil.CallAnswer:
			break;
		case PacketUtil.CallFail:
			break;
		case PacketUtil.CallResponse:
			break;
		case PacketUtil.CallRing:
			break;
		case PacketUtil.CallDTMF:
			break;
		}
	}
	
	public void TryConnectionNofication(){
		ClientManager.getInstance().ResetClientManager(false,false);
	}
	
	/**
	 * Drains both lists through getWaitPackList, which empties them. With all set, every drained
	 * packet fails with the given type. Otherwise failures are reported only during a retry login,
	 * and only for the first Login or LoginUpdate found in each list; in the receive list it must
	 * also be in state Wait. Every other drained packet is discarded without a report.
	 */
	public void linkErrorPacketListToSave(boolean all,int type){
		
		ListHashMap<Long, SendPacket> list=getWaitPackList(true);
		if(list!=null){
			if(all){
				for(Map.Entry<Long, SendPacket> item : list.entrySet()){
					SendPacketError(item.getValue(), all,type);
				}
			}else if(SdkSessionUtil.checkTryLoginIng()){
				for(Map.Entry<Long, SendPacket> item : list.entrySet()){
					if(item.getValue().m_packetType==PacketUtil.Login||item.getValue().m_packetType==PacketUtil.LoginUpdate)
						SendPacketError(item.getValue(), all,type);
					else 
						continue;
					break;
				}
			}
			list.clear();
		}
		list=getWaitPackList(false);
		if(list!=null){
			if(all){
				for(Map.Entry<Long, SendPacket> item : list.entrySet()){
					SendPacketError(item.getValue(), all,type);
				}
			}else if(SdkSessionUtil.checkTryLoginIng()){
				for(Map.Entry<Long, SendPacket> item : list.entrySet()){
					if(item.getValue().m_packetType==PacketUtil.Login||item.getValue().m_packetType==PacketUtil.LoginUpdate){
						if(item.getValue().m_packetStatus==PACKET_STATUS_Wait)
							SendPacketError(item.getValue(), all,type);
					}
					else 
						continue;
					break;
				}
			}
			list.clear();
		}		
	}

	/**
	 * For a -1 result the link is treated as broken: the client is paused, every queued packet
	 * fails with type 2 and a connection reset is requested. A packet with a zero reply timeout
	 * succeeds right after the write; any other written packet moves to the receive list.
	 */
	public void sendPacketRun(){
		try {
			while(m_sendKeepStatus&&m_sendThread.ThreadKeepRunning){
				SendPacket item=getWaitPackListItem();
				if(item!=null){
					int sendCode=SendMessage(item);
					if(sendCode==-1){
						
						LogInfoSwitch.write(29, item.toString());	
						LogInfoSwitch.printWarn(8);

						ClientManager.getInstance().ClientPause(true, 0);
						linkErrorPacketListToSave(true,2);
						TryConnectionNofication();
					}else{
						if(sendCode==0){
							SendPacketError(item, true,3);
						}else if(item.m_receverTimeOut==0)
							SendPacketSuccess(item, true);
						else{
							item.m_switchWait=true;
							item.m_packetStatus=PACKET_STATUS_Wait;
							// The send time is reset here, so the reply timeout counts from the
							// write rather than from queuing.
							item.m_sendTime=System.currentTimeMillis();
							addReceverPacketToQueue(item);
						}
					}
				}
				
				if(m_sendKeepStatus&&item==null) 
					synchronized(m_sendThreadLock){
						// Size is checked again under the lock, so a packet queued after
						// getWaitPackListItem returned null is not missed.
						if(m_waitPackList.size()<=0)
							m_sendThreadLock.wait();
					}
			}
		
		} catch (Exception e) {
			LogInfoSwitch.printException(e);
		}
	}
	
	/**
	 * These log helpers swallow every exception, so logging cannot break the send or check loops.
	 */
	public void pringSendLog(long seq){
		try{
			LogInfoSwitch.printWarn(7, seq);
		}catch(Exception e){
			
		}
	}
		
	public void pringPutSentListLog(long seq,boolean success){
		try{
			if(success) LogInfoSwitch.printWarn(5, seq);
			else LogInfoSwitch.printWarn(6, seq);
		}catch(Exception e){
			
		}		
	}
	
	public void pringPutReceverErrorLog(long seq){
		try{
			LogInfoSwitch.printWarn(4, seq);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Only acts when the loop flag is cleared; the flag is set and the thread woken under the same
	 * lock the thread waits on.
	 */
	public void checkSendThreadIsRuning(boolean send){
		if(send){
			if(!m_sendKeepStatus.booleanValue()){
				synchronized(m_sendThreadLock){
					m_sendKeepStatus=Boolean.valueOf(true);
					m_sendThreadLock.notify();
				}
			}
		}else if(!m_checkKeepStatus){
			synchronized(m_checkListLock){
				m_checkKeepStatus=true;
				m_checkListLock.notify();
			}
		}
	}
	
	/**
	 * Returns true when the packet is finished and should be removed. Example: a packet written at
	 * t=1000 with a 15000 ms reply timeout expires once the clock reaches 16000; it is then marked
	 * Timeout and fails with type 1. A Wait packet with a zero reply timeout is removed without
	 * any report.
	 */
	public boolean checkSendPacketStatus(SendPacket item){
		switch(item.m_packetStatus){
		
		case PACKET_STATUS_None:
			SendPacketError(item,true,2);
			return true;
		case PACKET_STATUS_Wait:
			if(item.m_receverTimeOut==0) return true;
			if((System.currentTimeMillis()-item.m_sendTime)>=item.m_receverTimeOut){
				item.m_packetStatus=PACKET_STATUS_Timeout;
				SendPacketError(item,true,1);
				pringPutReceverErrorLog(item.m_seq);
				return true;
			}
			break;
		case PACKET_STATUS_toSend:
			if((System.currentTimeMillis()-item.m_sendTime)>=item.m_timeOut){
				item.m_packetStatus=PACKET_STATUS_Timeout;
				SendPacketError(item,true,1);
				return true;
			}
			break;
		case PACKET_STATUS_Timeout:
		case PACKET_STATUS_Success:
			return true;			
		}
		return false;
	}
	
	/**
	 * Makes sure both threads exist and are flagged to run, creating or waking each one through
	 * startSend.
	 */
	public void start(){
		if(!m_sendKeepStatus||m_sendThread==null) startSend(true);
		else checkSendThreadIsRuning(true);
		if(!m_checkKeepStatus) startSend(false);
		else checkSendThreadIsRuning(false);
	}
	
	/**
	 * Only clears the flags; each loop exits at its next check, and the threads stay parked on
	 * their locks until start notifies them.
	 */
	public void pause(){
		m_sendKeepStatus=false;
		m_checkKeepStatus=false;
	}
	
	/**
	 * After the flags are cleared and stopKeep is called, both locks are notified so any thread
	 * parked in wait() wakes and sees the stopped state.
	 */
	public void stop(){
		m_sendKeepStatus=Boolean.valueOf(false);
		m_checkKeepStatus=false;
		if(m_checkThread!=null)m_checkThread.stopKeep();
		if(m_sendThread!=null)m_sendThread.stopKeep();
		try{
			synchronized(m_checkListLock){
				m_checkListLock.notify();
			}
		}catch (Exception e) {}
		try{
			synchronized(m_sendThreadLock){
				m_sendThreadLock.notify();
			}
		}catch (Exception e) {}
	}
	
	/**
	 * Notifying the check lock wakes an idle check loop so it starts timing this packet's reply.
	 */
	public void addReceverPacketToQueue(SendPacket item){
		
		LogInfoSwitch.printWarn(2, item.m_seq);
		
		synchronized(m_receverPackList){
			m_receverPackList.add(item.m_seq, item);
		}
		synchronized(m_checkListLock){
			m_checkListLock.notify();
		}
				
		pringPutSentListLog(item.m_seq, false);		
	}
	
	/**
	 * Marks as Success each written packet whose type is in types; the check thread removes it on
	 * its next pass without reporting anything. With one type it compares directly; with several
	 * it builds a list and uses contains.
	 */
	public void waitPacketSuccess(String comm,int... types){
		
		java.util.Iterator<Map.Entry<Long, SendPacket>> it=null;
		synchronized(m_receverPackList){
			if(m_receverPackList.size()>0){
				try {
					if(types.length==1){
						it=m_receverPackList.entrySet().iterator();
						while(it.hasNext()){
							Map.Entry<Long, SendPacket> item=it.next();
	
							if(item.getValue().m_switchWait&&types[0]==item.getValue().m_packetType)
								item.getValue().m_packetStatus=PACKET_STATUS_Success;
						}
					}else{
						ArrayList<Integer> packtList=StringUtil.FormatIntegerArray(types);
						it=m_receverPackList.entrySet().iterator();
						while(it.hasNext()){
							Map.Entry<Long, SendPacket> item=it.next();
							if(item.getValue().m_switchWait&&packtList.contains(item.getValue().m_packetType))
								item.getValue().m_packetStatus=PACKET_STATUS_Success;
						}
					}
				}catch (Exception e) {
					LogInfoSwitch.printException(e);
				}
			}
		}		
	}

	/**
	 * True if any packet that was written and is awaiting a reply has the given type.
	 */
	public boolean checkPacketOnWait(String comm,int type){
		
		synchronized(m_receverPackList){
			if(m_receverPackList.size()>0){
				try {
					java.util.Iterator<Map.Entry<Long, SendPacket>> it=null;
					it=m_receverPackList.entrySet().iterator();
					while(it.hasNext()){
						Map.Entry<Long, SendPacket> item=it.next();
						if(item.getValue().m_switchWait&&type==item.getValue().m_packetType)
							return true;
					}
				}catch (Exception e) {
					LogInfoSwitch.printException(e);
				}
			}
		}		
		return false;
	}
	
	/**
	 * Returns a copy of the chosen list and empties the original under its lock, so the caller
	 * owns the copy. Returns null when the list is empty, so callers must null-check.
	 */
	public ListHashMap<Long, SendPacket> getWaitPackList(boolean wait){

		if(wait){
			synchronized(m_waitPackList){
				if(m_waitPackList.size()>0){
					ListHashMap<Long, SendPacket> array=new ListHashMap<Long, SendPacket>(m_waitPackList.size());
					array.addAll(m_waitPackList);
					m_waitPackList.clear();			
					return array;
				}
			}			
		}else{
			synchronized(m_receverPackList){
				if(m_receverPackList.size()>0){
					ListHashMap<Long, SendPacket> array=new ListHashMap<Long, SendPacket>(m_receverPackList.size());
					array.addAll(m_receverPackList);
					m_receverPackList.clear();			
					return array;
				}
			}	
		}
		return null;
	}
	
	/**
	 * Takes the head of the queue; sendPacketRun treats a null result as an empty queue.
	 */
	public SendPacket getWaitPackListItem(){

		synchronized(m_waitPackList){
			return m_waitPackList.removeIndex(0);
		}
	}
	
	/**
	 * Drops every pending packet from both lists without any error report.
	 */
	public void clearPacket(){
		try{
			synchronized(m_waitPackList){
				m_waitPackList.clear();
			}
			synchronized(m_receverPackList){
				m_receverPackList.clear();
			}		
		}catch (Exception e) {
		}

	}
	
	/**
	 * Must be called before start, because SendMessage reads both fields on every write.
	 */
	public void init(Socket socket,OutputStream outStream){
		m_tcpSocket = socket;
		m_outStream = outStream;
	}
	
}
