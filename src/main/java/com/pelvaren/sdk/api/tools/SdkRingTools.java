/*
 * Plays a ringtone from a Uri through MyRingtone, optionally looping, and stops it. Only one
 * player is held at a time, and play releases any earlier one before it creates the next.
 */
package com.pelvaren.sdk.api.tools;

import android.content.Context;
import android.media.ToneGenerator;
import android.net.Uri;

import com.pelvaren.sdk.lib.MyRingtone;
import com.pelvaren.sdk.work.LogInfoSwitch;

public class SdkRingTools {
    public Context m_context = null;

    public MyRingtone m_player;
    public boolean PlayStatus = false;
    public boolean m_LoopingPlay = false;
    public ToneGenerator m_toneGenerator;

    public SdkRingTools(Context context) {
        m_context = context;
    }

    /**
     * The status flag is cleared and the loop choice recorded before the current player is
     * stopped, so a new ringtone never overlaps the old one. If creating or starting the new
     * player throws, stop() discards it.
     */
    public void play(Uri uri, boolean isLoop) {
        PlayStatus = false;
        m_LoopingPlay = isLoop;

        stop();

        if (m_player != null) {
            try {
                m_player.stop();
                m_player = null;
            } catch (Exception e) {
                LogInfoSwitch.printException(e);
            }
        }
        try {
            m_player = MyRingtone.getRingtone(m_context, uri, 0);
            m_player.setLoop(m_LoopingPlay);
            m_player.play();
        } catch (Exception e) {
            stop();
            LogInfoSwitch.printException(e);
        }
    }

    /**
     * Exceptions from stopping are swallowed.
     */
    public void stop() {
        PlayStatus = false;
        try {
            if (m_player != null)
                m_player.stop();
            m_player = null;
        } catch (Exception e) {
        }
    }

}
