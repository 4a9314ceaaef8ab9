/*
 * Runs a high-priority thread that pulls audio frames from a native buffer and passes them through
 * the SDK voice processor and, when echo handling is on, the echo processor. It then hands the
 * result back to native code with filter. The latest constructed object is kept in the static
 * instance, which the static methods use to push input and output audio and to read processed
 * data. startProcessing must be called once after construction, since it sets up the native
 * buffers before starting the thread. free stops the loop, after which run releases the native
 * state.
 */
package com.pelvaren.sdk.natives;

import android.os.SystemClock;

import com.pelvaren.sdk.core.audio.SdkContext;
import com.pelvaren.sdk.core.audio.config.AudioConfig;
import com.pelvaren.sdk.setting.UserSettings;

public class VoiceTransBufferOut extends Thread {
	/**
	 * Set by the constructor, so a newly built object replaces the previous one for all static
	 * calls; free and release clear it.
	 */
	public static VoiceTransBufferOut instance = null;
	byte[] inputFrame = null;
	byte[] echoFrame = null;
	byte[] outputFrame = null;
	byte[] outputBuffer = null;
	long[] dataLength = new long[1];
	byte[] dataFlag = new byte[1];
	public boolean finished = true;
	int bufferIndex = 0;
	boolean configEcho = true;

	protected volatile boolean running;

	private native void init(int inBuffLen, int outBuffLen);

	private native void unInit();

	private native void offerIn(byte[] wav);

	private native void offerOut(byte[] wav);

	private native void reset();

	private native int pop(byte[] wav, byte[] ewav, byte[] flag);

	private native void filter(byte[] wav, int flag);

	public native int getData(byte[] wav, byte[] pflag);

	public static void resetInstance() {
		if (instance != null) {
			instance.reset();
		}
	}

	private static VoiceWorkEchoClear getEchoProcessor() {
		if (SdkContext.getInstance().echoEnabled) {
			return SdkContext.getInstance().echoClear;
		} else {
			return null;
		}
	}

	/**
	 * Returns the same 4096-byte array on every call that gets data, or null when there is no
	 * instance or getData returns 0.
	 */
	public static byte[] getOutputData() {
		if (instance != null) {
			if (instance.getData(instance.outputBuffer, instance.dataFlag) != 0) {
				return instance.outputBuffer;
			}
		}
		return null;
	}

	public static void pushInput(byte[] wav) {
		if (instance != null)
			instance.offerIn(wav);
	}

	public static void pushOutput(byte[] wav) {
		if (instance != null)
			instance.offerOut(wav);
	}

	public final void startProcessing(int buffSize) {
		// init runs before start, so the native buffers exist before run first calls pop.
		init(buffSize, AudioConfig.getFrameSize());
		this.start();
	}

	public VoiceTransBufferOut() {
		this.outputBuffer = new byte[4096];
		this.running = true;
		bufferIndex = 0;
		instance = this;
		this.setPriority(Thread.MAX_PRIORITY);
	}

	public static void free() {
		if (instance != null) {
			// The thread sees the cleared flag on its next loop pass, but instance is nulled at
			// once, so later static calls do nothing.
			instance.running = false;
		}
		instance = null;
	}

	private void release() {
		// Clears instance only if it still refers to this object, so a newer instance is kept.
		if (instance == this) {
			instance = null;
		}
		unInit();
	}

	@Override
	public void run() {
		try {
			int popLength = 0;
			finished = false;
			inputFrame = new byte[AudioConfig.getFrameSize()];
			echoFrame = new byte[AudioConfig.getFrameSize()];
			byte[] flg = new byte[1];

			boolean moreThread = UserSettings.getInstance().moreThread;

			// The echo config is set once before the loop and set again inside it whenever the
			// moreThread setting changes.
			if (getEchoProcessor() != null) {
				if (moreThread) {
					getEchoProcessor().SetConfig(4);
				} else {
					getEchoProcessor().SetConfig(3);
				}
			}

			byte[] pcmsOut = new byte[AudioConfig.getFrameSize()];
			byte[] pcmsOut3 = new byte[AudioConfig.getFrameSize()];

			while (running) {
				popLength = pop(inputFrame, echoFrame, flg);
				// Only a return of 1 leads to processing the popped frames; any other value sleeps
				// 2 ms before the next try.
				if (popLength == 1) {
					if (getEchoProcessor() != null) {
						if (UserSettings.getInstance().moreThread != moreThread) {
							moreThread = UserSettings.getInstance().moreThread;
							if (moreThread) {
								getEchoProcessor().SetConfig(4);
							} else {
								getEchoProcessor().SetConfig(3);
							}
						}
					}
					SdkContext.getInstance().voiceProcessor.ProcessStep(inputFrame, pcmsOut);
					if (getEchoProcessor() != null) {
						// With echo handling, the echo output pcmsOut3 is filtered, and otherwise
						// the voice output pcmsOut; both use the flag from pop.
						getEchoProcessor().ProcessStep(inputFrame, pcmsOut, echoFrame, pcmsOut3);
						filter(pcmsOut3, flg[0]);
					} else {
						filter(pcmsOut, flg[0]);
					}
				} else {
					SystemClock.sleep(2);
				}

			}
			// After the loop ends, the native state is released and the static instance is cleared
			// if it still refers to this object.
			release();
			finished = true;
		} catch (Exception ex) {
			// Any exception also releases the native state and marks the thread finished.
			release();
			finished = true;
		}
	}

	static {
        // The native library loads when the class is first initialized, before any of its native
        // methods can be called.
        System.loadLibrary("ULinkWork");
	}
}
