// Stand-in for the iFlytek TTS audio output (com.iflytek.tts.TtsService), not on Maven Central: no-ops and the stream type.
package com.iflytek.tts.TtsService;

import android.media.AudioManager;

public class AudioData {

	public static int mStreamType = AudioManager.STREAM_MUSIC;

	public static void palyAudioTrack() {
	}

	public static void stopAudioTrack() {
	}
}
