/*
 * Base activity for call screens that keeps the display awake. onCreate creates a screen wake lock
 * and the keyguard manager before the superclass runs, then sets keep-screen-on.
 * enterIncomingCallMode wakes the screen for up to ten minutes and disables the keyguard, and
 * onDestroy undoes both. initView wires the calling-back panel, whose close controls hide it and
 * close SensorTools.
 */
package com.calleren.myapp.appUi.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.calleren.myapp.R;
import com.calleren.myapp.tools.SensorTools;

public class UiCallMainBase extends BaseActivity {

    private TelephonyManager m_sysPhoneManager;
    private PowerManager.WakeLock m_wakeLock;
    private KeyguardManager m_keyManager = null;
    private KeyguardManager.KeyguardLock m_keyLock = null;
    RelativeLayout m_callingBackLayout;
    protected boolean m_endAppInComing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initPowerManager();

        super.onCreate(savedInstanceState);

        //进入通话模式,屏幕常量
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        releaseWakeLock();
        super.onDestroy();
    }

    private void initPowerManager() {
        // SCREEN_DIM_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired and
        // keeps it at least dimly lit; the lock is only created here and held later.
        m_wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "calleren:ul_call_view");
        m_keyManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    }

    public void enterIncomingCallMode() {
        // The isHeld check keeps the lock from being acquired twice; wake locks are reference
        // counted by default, and a second acquire would need a second release. 600000 ms is 10
        // minutes, after which the system releases the lock on its own.
        if (!m_wakeLock.isHeld()) {
            //电源锁，来电计时
            m_wakeLock.acquire(600000L);//10分钟
        }
        //禁锁
        if (m_keyLock == null) {
            // The keyguard lock is created once and reused by later calls; disableKeyguard still
            // runs every time.
            m_keyLock = m_keyManager.newKeyguardLock("call_bright");
        }
        m_keyLock.disableKeyguard();
    }

    private void releaseWakeLock() {

        try {
            // The keyguard is re-enabled even when the timeout has already released the wake
            // lock.
            if (m_keyLock != null) {
                m_keyLock.reenableKeyguard();
                m_keyLock = null;
            }
            // The isHeld check avoids calling release on an unheld lock, which throws.
            if (m_wakeLock.isHeld()) {
                m_wakeLock.release();
            }
        } catch (Exception e) {
        }
    }


    public void initView() {
        setBackViewInfo();
    }

    void setBackViewInfo() {
        // Both the tap area and the close button share this listener: they hide the panel and
        // close SensorTools. m_callingBackLayout is assigned below, before any click can reach
        // this listener.
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.ui_view_calling_back_onclick_area:
                case R.id.ui_view_calling_back_close:
                    m_callingBackLayout.setVisibility(View.GONE);
                    SensorTools.close();
                    break;
            }
        };

        findViewById(R.id.ui_view_calling_back_onclick_area).setOnClickListener(listener);
        findViewById(R.id.ui_view_calling_back_close).setOnClickListener(listener);

        m_callingBackLayout = findViewById(R.id.ui_view_calling_back_view);
    }
}
