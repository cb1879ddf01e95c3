/*
 * Keeps a single text-to-speech speaker whose background worker thread speaks queued texts.
 * Callers either speak at once or post text to a one-item queue. The worker polls that queue every
 * 100 ms, speaks what it finds, and sets a busy flag while doing so. The calling and mute flags
 * make talk drop text instead of speaking it.
 */
package com.iflytek.tts.TtsService;

import android.util.Log;

import com.dordero.tts.BaiduTTS;

import java.util.PriorityQueue;
import java.util.Queue;

public class TtsSpeaker implements Runnable{
	private static final String TAG = "TtsSpeaker";
	private boolean hasInited = false;	
	private boolean bStop;
	private static TtsSpeaker instance = null;
	private boolean mBusy = false;
	private boolean mIsCalling = false;
	private boolean bMute = false;

	
	/**
	 * After each post this holds at most one pending text, because postToWorkQueue clears the
	 * queue before offering.
	 */
	private Queue<String> voiceQueue = new PriorityQueue<String>();
	
    public final static int CHINESE = 8;
    public final static int YUEYU = 11;

	/**
	 * init ttsspeaker with param configFile; always succeeds
	 */
	public boolean init(final String configFile) {
		return true;
	}

	/**
	 * get the instance of TtsSpeaker
	 */
	public static TtsSpeaker getInstance() {
		// The constructor starts the worker thread, so only the first call that creates the
		// instance spawns it.
		if (instance == null) {
			synchronized (TtsSpeaker.class) {
				if (instance == null) {
					instance = new TtsSpeaker();
				}
			}
		}
		return instance;
	}

	private TtsSpeaker() {
		final Thread thread = new Thread(this, TAG);
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	private void sleep(final int time) {
		try {
			Thread.sleep(time);
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * speak a text through BaiduTTS, adjusting pronunciation of some characters and roman numerals
	 */
	public void talk(final String text) {
		BaiduTTS.speak(text.replace("华", "滑").replace("都", "督").replace("陂", "陂[=pi2]")
							.replace("翟", "翟[=di2]").replace("莘", "莘[=xin1]").replace(" I,", " 1,")
							.replace(" II,", " 2,").replace(" III,", " 3,").replace(" IV,", " 4,")
							.replace(" V,", " 5,").replace(" VI,", " 6,").replace(" VII,", " 7,")
							.replace(" VIII,", " 8,").replace(" IX,", " 9,").replace(" X,", " 十,"));
	}	
	
	public void postToWorkQueue(final String text)
	{
		if (text == null || text.length() == 0)
			return;
		
		synchronized (voiceQueue)
		{
			// Clearing first means a newer text discards any text not yet spoken, rather than
			// waiting behind it.
			voiceQueue.clear();
			voiceQueue.offer(text);
		}
	}
	
	/**
	 * speak a text directly (bSyc) or through the work queue
	 */
	public void talk(final String text, final boolean bSyc)
	{
		// During a call or while muted the text is dropped entirely; nothing is kept for later.
		if (text == null || text.length() == 0 || isCalling())
			return;
		if(bMute)
			return;

		if (bSyc)
		{
			AudioData.palyAudioTrack();
			try {
				if (this.hasInited) {
					Tts.JniSpeak(text);
				}
			} catch (final Exception e) {
			}

		}
		else
		{
			postToWorkQueue(text);
		}
	}
	
	private boolean HaveUnHandlerEvent()
	{
		return (!voiceQueue.isEmpty());
	}

	private void HandlePostEvent()
	{
		// One pass speaks at most five texts before control returns to the run loop.
		int nSize = 5;
		String strMsg = null;
		while(!voiceQueue.isEmpty() && nSize > 0)
		{
			synchronized (voiceQueue)
			{
				strMsg = voiceQueue.poll();	
			}

			// Speaks synchronously on the worker thread, so the calling and mute checks in talk
			// run again for each text.
			talk(strMsg, true);
			nSize--;	
		}
	}
	
	public void run()
	{	
		while (!bStop)
		{
			if(HaveUnHandlerEvent())
			{
				setBusy(true);	
				HandlePostEvent();
				sleep(100);
			}
			else
			{
				// The busy flag clears only after a full 100 ms idle sleep.
				sleep(100);
				setBusy(false);	
			}	
		}
		
	}

	/**
	 * set the state of work thread
	 */
	public synchronized void setBusy(final boolean busy) {
		// Only a change from busy to idle stops the audio track; repeated idle calls do nothing.
		if (mBusy && !busy) {
			AudioData.stopAudioTrack();
		}
		mBusy = busy;
	}

	/**
	 * whether the work thread is busy
	 */
	public synchronized boolean isBusy() {
		return mBusy;
	}

	/**
	 * stop the work thread
	 */
	public void stop() {
		// The worker loop sees this flag only at its next check, after its current batch and
		// sleep.
		bStop = true;
		BaiduTTS.stop();
	}

	/**
	 * stop current talking voice
	 */
	public void stopCurrentVoice() {
		BaiduTTS.stop();
	}
	
	/**
	 * set the TTS language
	 */
	public void setLanguage(final int nLang)
	{
		if((nLang == CHINESE || nLang == YUEYU)){
			if (this.hasInited)
				Tts.JniSetLanguage(nLang);
		}else{
			// Any language value other than the two constants is rejected here.
			Log.e("TTS","set Language param error");
		}
	}

	
	public void setCalling(boolean bCalling) {
		this.mIsCalling = bCalling;
	}

	/**
	 * 判断是否在通话中
	 */
	private boolean isCalling() {
		return mIsCalling;
	}


	/**
	 * 设置播报的静音开关
	 * @param isMute
     */
	public void setTTSMute(boolean isMute) {
		bMute=isMute;
		// Turning mute on also cuts off the voice currently speaking.
		if(bMute){
			stopCurrentVoice();
		}
	}
}
