/*
 * Plays the incoming-call ring and vibration. playCallRing rings when the user's ring-tone setting
 * is on, and vibrates in a loop when the vibrate setting is on or the ring model is 1. stop halts
 * both.
 */
package com.calleren.myapp.call;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import com.platform.codes.libs.MyRingtone;
import com.allebex.ulss.api.YLYService;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.AppUserData;
import com.calleren.myapp.tools.MyRingAudio;
import com.calleren.myapp.tools.lib.AppLogs;

/**
 * 来电提示音
 */
public class PhoneNotificationAudio {

	private final Context m_context;

	MyRingtone m_player;
	public boolean PlayStatus = false;
	boolean m_LoopingPlay = false;

	Vibrator m_playCallVibrator;

	public PhoneNotificationAudio(Context paramContext) {
		this.m_context = paramContext;
	}

	public void playCallRing() {
		playCallRing(false);
	}

	/**
	 * When isCallBack is true, ring type 2 is chosen instead of 1.
	 */
	public void playCallRing(boolean isCallBack) {
		if(AppUserData.getRingTone() ){
			playRing(isCallBack ? 2 : 1);

		}

		int ringModel = MyRingAudio.instance().getRingModel();
		if(AppUserData.getRingVibrate() || ringModel==1){
			try {
				if (m_playCallVibrator == null) {
					m_playCallVibrator = (Vibrator) AppSetting.ThisApplication.getSystemService(Context.VIBRATOR_SERVICE);
				}
				if (m_playCallVibrator != null) {
					// Vibrator patterns alternate off and on durations: wait 650, vibrate 900,
					// twice. The repeat index 0 loops the pattern until cancel is called.
					long[] arrayOfLong = new long[]
							{ 650L, 900L, 650L, 900L };
					m_playCallVibrator.vibrate(arrayOfLong, 0);
				}
			} catch (Exception e) {

			}
		}
	}

	public void playRing(int paramInt) {
		startRbt(paramInt);
	}

	private void startRbt(int paramInt) {
		PlayStatus = false;
		m_LoopingPlay = false;

		// Each start first cancels any vibration and stops the previous player, so two sounds
		// never overlap.
		stopCallRing();

		if (m_player != null) {
			try {
				m_player.stop();
				m_player = null;
			} catch (Exception e) {
				AppLogs.PrintException(e);
			}
		}

		// Type 2 keeps 1 as the resource value passed to getPlaySoundUri. Any type other than 1 to
		// 3 returns after the old sound has already been stopped, leaving silence.
		int ideuri = 1;
		switch (paramInt) {
            case 1:
                m_LoopingPlay = true;
                ideuri = R.raw.ring;
                break;
            case 2:
                m_LoopingPlay = true;
                break;
            case 3:
                m_LoopingPlay = true;
                ideuri = R.raw.callback_ring;

                break;
            default:
                return;
        }

		try {

			// No ring starts while a call is active, and stop() also cancels the vibration.
			if(YLYService.Companion.getInstance().isOnCall()){
				stop();
			}else{
				m_player = MyRingtone.getRingtone(m_context, MyRingAudio.getPlaySoundUri(ideuri), AudioManager.STREAM_VOICE_CALL);
				m_player.setLoop(m_LoopingPlay);
				m_player.play();
            }

		} catch (Exception e) {
			stop();
			AppLogs.PrintException(e);
		}
	}

	public void stop() {
		PlayStatus = false;
		try {
			if (m_player != null) {
				m_player.stop();
			}
			m_player = null;
		} catch (Exception e) {
		}

		stopCallRing();
	}

	void stopCallRing() {
		try {
			if (m_playCallVibrator != null) {
				try {
					m_playCallVibrator.cancel();
				} catch (Exception e) {
				}
				m_playCallVibrator = null;
			}
		} catch (Exception e) {
		}
	}
}
