/*
 * A thread named "my_t" unless given a name, with public slots for two tags, a Handler and an int
 * result.
 */
package com.calleren.myapp.tools.lib;

import android.os.Handler;

public class MyThread extends Thread{
    public Object Tag1;
    public Object Tag2;
    public Handler m_Handler=null;
    public int m_HanderResult=0;

    public MyThread(){
        super.setName("my_t");
    }

    public MyThread(String name){
       super.setName(name);
    }
}
