package com.dordero.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * The app's voice output, spoken by the device's text-to-speech engine (android.speech.tts). The
 * engine is created on the first speak with the Context given to setContext, which the
 * application gives when it starts. Speaking does not wait: a new text replaces the one being
 * spoken, and a text given before the engine is ready is spoken once it is.
 */
public class BaiduTTS {

	private static Context sContext = null;
	private static TextToSpeech sTts = null;
	private static boolean sReady = false;
	private static String sPending = null;

	/** Keeps the application Context the engine is created with. */
	public static synchronized void setContext(Context context) {
		sContext = context.getApplicationContext();
	}

	/**
	 * Speaks text. Pronunciation hints such as "陂[=pi2]" (added by TtsSpeaker for another engine)
	 * are left out.
	 */
	public static synchronized void speak(String text) {
		if (text == null) {
			return;
		}
		// Strips every bracketed "[=...]" hint. A text that was only hints and spaces is then
		// dropped.
		text = text.replaceAll("\\[=[^\\]]*\\]", "");
		if (text.trim().length() == 0) {
			return;
		}
		// The engine is created once, on first use. Before setContext has been called, texts are
		// dropped and no engine is created.
		if (sTts == null) {
			if (sContext == null) {
				return;
			}
			sTts = new TextToSpeech(sContext, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					onEngineInit(status);
				}
			});
		}
		// Only the newest text waits for the engine; an earlier pending text is replaced, not
		// queued.
		if (!sReady) {
			sPending = text;
			return;
		}
		sTts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	}

	/** Stops the speech under way and drops a text still waiting for the engine. */
	public static synchronized void stop() {
		sPending = null;
		if (sTts != null && sReady) {
			sTts.stop();
		}
	}

	private static synchronized void onEngineInit(int status) {
		// If the engine fails to start, sReady stays false. Later texts then only replace sPending
		// and are never spoken.
		if (status != TextToSpeech.SUCCESS || sTts == null) {
			return;
		}
		sReady = true;
		sTts.setLanguage(Locale.CHINA);
		if (sPending != null) {
			sTts.speak(sPending, TextToSpeech.QUEUE_FLUSH, null);
			sPending = null;
		}
	}
}
