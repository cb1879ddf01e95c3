// Stand-in for the iFlytek TTS engine (com.iflytek.tts.TtsService), not on Maven Central: plain no-ops, no native library.
package com.iflytek.tts.TtsService;

public class Tts {

	public static void JniSpeak(String text) {
	}

	public static void JniSetLanguage(int language) {
	}
}
