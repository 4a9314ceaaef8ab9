/*
 * Keeps one shared native session engine behind a static instance, and its m_state field gates
 * every session call. OrderInit creates the instance if needed and runs native init. OrderOnPause
 * moves the instance to a paused state. OrderUnInit tears it down and drops the reference, so the
 * next OrderInit starts fresh. SendOrder, ReceiveFormatOrder, Login and Logout reach native code
 * only while the state is 1, and return false otherwise.
 */
package com.pelvaren.sdk.natives;

import android.content.Context;

import com.pelvaren.sdk.api.sub.IDataSwitch;
import com.pelvaren.sdk.link.PacketUtil;
import com.pelvaren.sdk.link.SendPacket;

/**
 * 指令传输控制
 */
public class OrderTrans
{
	/**
	 * Guards creation and initialisation inside OrderInit; pause and teardown lock the instance
	 * itself instead.
	 */
	public static Object m_initLock = new Object();
    public static OrderTrans m_instance = null;
    
    /**
     * 0 means not initialised or init failed, 1 means initialised and 2 means paused; only 1 lets
     * session calls through.
     */
    public int m_state = 0;
    
    static{
        // Every class in this package loads the same library; repeated loads of one name by the
        // same class loader are ignored, so whichever class is touched first does the loading.
        System.loadLibrary("ULinkEngine");
    }
    
	/**
     * MD5 加密
     * @param String msg 待加密的字符串
     * @return
     */
    public static native String MD5(String msg);
    
    public static native String MD5ByByte(byte[] msg);
    
    /**
     * 服务器测试
     * @param String in 测试的字符串
     * @return
     */
    public native String TestServer(String in);
    
    /**
     * 客户端测试
     * @param String in 测试的字符串
     * @return
     */
    public native String TestClient(String in);
    
    private native boolean init(Context ctx, IDataSwitch ds, Class<SendPacket> packetClass);
    private native boolean unInit();
    private native void onPause();
    private native boolean sessionRequest(int orderType, Object obj);
    private native boolean sessionOrder(String content);
    private native boolean connect(Object obj);
    private native boolean disconnect(Object obj);
    
    public static synchronized boolean OrderInit(Context ctx, IDataSwitch ds, Class<SendPacket> packetClass)
    {
        synchronized(OrderTrans.m_initLock)
        {
            if(OrderTrans.m_instance == null)
                OrderTrans.m_instance = new OrderTrans();
            
            // Running init again on an existing instance overwrites the state, so a failed re-init
            // drops a paused or running instance back to 0.
            OrderTrans.m_instance.m_state = OrderTrans.m_instance.init(ctx, ds, packetClass) ? 1 : 0;
            
            return 1 == OrderTrans.m_instance.m_state;
        }
    }
    
    public static synchronized void OrderOnPause()
    {
        if(OrderTrans.m_instance != null && OrderTrans.m_instance.m_state != 0)
        {
            synchronized(OrderTrans.m_instance)
            {
                OrderTrans.m_instance.onPause();
                // After this, session calls return false until OrderInit succeeds again.
                OrderTrans.m_instance.m_state = 2;
            }
        }
    }
    
    public static synchronized void OrderUnInit()
    {
        if(OrderTrans.m_instance != null)
        {
            synchronized(OrderTrans.m_instance)
            {
                // unInit is skipped when init never succeeded, but the state is still forced to 0,
                // so anyone holding the old reference sees session calls fail.
                if(OrderTrans.m_instance.m_state != 0)
                    OrderTrans.m_instance.unInit();
                OrderTrans.m_instance.m_state = 0;
            }
            // Clearing the reference makes getInstance and OrderInit build a new object
            // afterwards.
            OrderTrans.m_instance = null;
        }
    }
    
    public static boolean checkDataType()
    {
        return true;
    }
        
    public static boolean checkDataState()
    {
        return false;
    }
    
    /**
     * Creates the instance without running init, so it stays in state 0 and its session methods
     * return false; natives that ignore m_state, such as TestServer, still run on it.
     */
    public static OrderTrans getInstance()
    {
        if(null == OrderTrans.m_instance)
            OrderTrans.m_instance = new OrderTrans();
        
        return OrderTrans.m_instance;
    }
    
    public boolean SendOrder(int orderType, Object obj)
    {
        synchronized(this)
        {   
            // Pause and uninit change m_state while holding this monitor, so the check and the
            // native call see one consistent state.
            if(this.m_state != 1)
                return false;
            
            return this.sessionRequest(orderType, obj);
        }
    }
    
    public boolean ReceiveFormatOrder(String content)
    {
        synchronized(this)
        {   
            if(this.m_state != 1)
                return false;
            
            return this.sessionOrder(content);
        }
    }
    
    public boolean Login(Object obj)
    {
        synchronized(this)
        {   
            if(this.m_state != 1)
                return false;
            
            return this.connect(obj);
        }
    }
    
    public boolean Logout()
    {
        synchronized(this)
        {   
            if(this.m_state != 1)
                return false;
            
            return this.disconnect(PacketUtil.createOrder(2));
        }
    }
}
