/*
 * Plays stored voice clips for known phrases found in a text. The constructor loads a table of
 * phrases ("Voice") and their WAV file names ("Wave") from wavefiles.json in the AudioRecorder
 * folder under Start.RUNDIR. waveSpeaker finds every place each phrase occurs in the text and
 * sorts those matches by position. A background thread then writes each match's PCM data into one
 * shared static AudioTrack and starts playback. mIsTalking stays set from matching until playback
 * ends, so calls made in that time are ignored.
 */
package com.dordero.model;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Environment;

import com.dordero.naviframe.Start;
import com.iflytek.tts.TtsService.AudioData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaveFileHandle {
	
    /**
     * Name of the phrase table file, read from the AudioRecorder folder under Start.RUNDIR.
     */
    private static final String TTSJSON_FILE = "wavefiles.json";
    private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
    
    /**
     * Eager singleton, so load runs once when the class is first used and the table is not re-read
     * later.
     */
    private static WaveFileHandle instance = new WaveFileHandle();
	/**
	 * Created once by creatAudio from the first clip played and shared by every later call, so
	 * every clip is written with the first clip's sample rate, channel count and bit depth.
	 */
	private static AudioTrack mAudio = null;
	
    /**
     * mListWaveObj holds the phrase table from JSON; mListSpeakerObj holds one call's matches with
     * their positions, rebuilt by waveSpeaker and read by the talk thread.
     */
    public ArrayList<WavefileObj> mListWaveObj = new ArrayList<WavefileObj>();
    public ArrayList<WavefileObj> mListSpeakerObj = new ArrayList<WavefileObj>();
    public boolean mIsTalking = false;
	
    public static WaveFileHandle getInstance() {
    	return instance;
    }
    
    private WaveFileHandle() {
    	load();
    }
    
    /**
     * The folder is created if absent and the list is cleared first. A missing or unreadable file
     * leaves the table empty because the outer catch swallows the error. If JSON parsing fails
     * partway, the entries added before the failure stay in the table.
     */
    private void load() {
    	String filepath = Start.RUNDIR;
    	File file = new File(filepath, AUDIO_RECORDER_FOLDER);
    	if (!file.exists())
    		file.mkdirs();
    	
    	mListWaveObj.clear();
    	try
		{
			File f = new File(file.getAbsolutePath() + "/" + TTSJSON_FILE);
			FileInputStream fi = new FileInputStream(f);
			// The whole file is read in a single read call sized by available().
			int length = fi.available();
			byte[] buffer = new byte[length];
			fi.read(buffer);		
			String res = EncodingUtils.getString(buffer, "UTF-8");
			fi.close();
			
			try {
				// Begin parse json
				JSONObject jroot = new JSONObject(res);
				// Expects a root object whose "Wave files" array holds objects, each with a
				// "Voice" string and a "Wave" string.
				JSONArray jobjs = jroot.getJSONArray("Wave files");
				int len = jobjs.length();
				for (int i = 0; i < len; i++) {
					JSONObject jobj = jobjs.getJSONObject(i); 					
					String ttsContent = jobj.getString("Voice");
					String waveFileName = jobj.getString("Wave");
					mListWaveObj.add(new WavefileObj(ttsContent, waveFileName));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} catch (Exception e) {}
    }
        
    public void waveSpeaker(String text) {
		if (!mIsTalking) {
			mIsTalking = true;
			
			// Null text, text shorter than two characters, or an empty table clears the flag and
			// returns without playing.
			if (text == null || text.length() < 2 || mListWaveObj.size() < 1) {
				mIsTalking = false;
				return;
			}
			
			// Two passes collapse runs of up to four commas into one: ",,,," becomes ",," and then
			// ",". Periods are turned into commas only afterwards, so "a..b" ends as "a,,b".
			String s = text.replace(",,", ",");
			s = s.replace(",,", ",");
			s = s.replace(".", ",");
			mListSpeakerObj.clear();			
			for (WavefileObj wo : mListWaveObj) {
				int index = 0;
				while (true) {
					// The search restarts one character past each hit, so overlapping hits count:
					// phrase "aa" in "aaa" matches at 0 and 1.
					index = s.indexOf(wo.ttsContent, index);
					if (index < 0)
						break;
					
					// Each hit gets its own copy so setting index never changes the table entry.
					WavefileObj wo2 = new WavefileObj(wo.ttsContent, wo.waveFileName);
					wo2.index = index;
					mListSpeakerObj.add(wo2);
					index++;
				}
			}
			
			if (mListSpeakerObj.size() > 0) {
				// Sorting puts clips in text order. Collections.sort is stable, so hits at the
				// same position keep their table order.
				Collections.sort(mListSpeakerObj, speakerResultFunc);			
				// Playback runs off the caller's thread, and the flag is cleared only after talk
				// returns.
				new Thread() {
	    			public void run() {
	    				talk();
	    				mIsTalking = false;
	    			}
				}.start();
			} else {
				mIsTalking = false;
			}
		}
    }
    
    /**
     * Clips are read from the AudioRecorder folder under external storage. The loop stops at the
     * first clip file that is missing or if the track cannot be created. Each clip is read with
     * one read of up to 3 MiB, and its data is written from byte 44 onward.
     */
    private void talk() {
    	String filepath = Environment.getExternalStorageDirectory().getPath();
    	File file = new File(filepath, AUDIO_RECORDER_FOLDER);
    	if (!file.exists())
    		return;
	
    	for (WavefileObj wo  : mListSpeakerObj) {
    		File fileWave = new File(file.getAbsolutePath() + "/" + wo.waveFileName);
    		if (!fileWave.exists())
    			break;
    		
    		if (mAudio == null) {
    			if (!creatAudio(fileWave.getAbsolutePath()))
    				break;
    		}
    		
    		try {
    			
				FileInputStream in = new FileInputStream(fileWave.getAbsolutePath());
				byte[] tempBuffer = new byte[ 3 * 1024 * 1024];
				if (in.read(tempBuffer)!=-1) {
					// little-endian PCM data length from the WAV header
					int len = 0;
					// PCM data length from header bytes 40 to 43, little-endian. Bytes 00 7D 00 00
					// give len = 0, 0, 125, then 125*256+0 = 32000.
					len=tempBuffer[43] & 0xff;
					len=len*256+(tempBuffer[42] & 0xff);
					len=len*256+(tempBuffer[41] & 0xff);
					len=len*256+(tempBuffer[40] & 0xff);
					
					mAudio.write(tempBuffer, 44, len);       					
				}
				
				in.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	
    	try {    		
        	// Playback is started after all clips have been written.
        	mAudio.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    
	/**
	 * Reads the WAV header: channels from bytes 22–23, sample rate from 24–27 (little-endian), and
	 * bits per sample from 34–35. Only 8 and 16 bits set an encoding; other values leave it 0.
	 * Returns false if reading or building the track throws.
	 */
	boolean creatAudio(String strWavFile) {		
		if (null != mAudio) {
			return true;
		}
		
		try {
			FileInputStream fis = new FileInputStream(strWavFile);
			byte[] buffer = new byte[1024 * 1024];
			fis.read(buffer);
			
			int sampleRate = 0;
			int nChannel = 0;
			int encodePcmbit = 0;
			nChannel = buffer[23];
			nChannel = nChannel * 256 + buffer[22];
			sampleRate = buffer[27] & 0xff;
			// Example: 16000 Hz is 0x3E80, stored as bytes 80 3E 00 00, giving 0, 0, 0x3E, then
			// 0x3E*256+0x80 = 16000.
			sampleRate = sampleRate * 256 + (buffer[26] & 0xff);
			sampleRate = sampleRate * 256 + (buffer[25] & 0xff);
			sampleRate = sampleRate * 256 + (buffer[24] & 0xff);
			int bits = buffer[35];
			bits = bits * 256 + buffer[34];
			if (bits == 8) {
				encodePcmbit = AudioFormat.ENCODING_PCM_8BIT;
			}
			else if (bits == 16) {
				encodePcmbit = AudioFormat.ENCODING_PCM_16BIT;
			}
			
			// Play Audio
            mAudio = new AudioTrack(AudioData.mStreamType, sampleRate,
            									nChannel == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO,
            									encodePcmbit, 8000, AudioTrack.MODE_STREAM);
            
            // Two zero bytes are queued and play is started here, so the track is already running
            // when talk writes clips.
            byte[] data = new byte[2];
            mAudio.write(data, 0, 2);
            mAudio.play();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

    
    /**
     * Orders matches by ascending text position; the subtraction cannot overflow because positions
     * are non-negative string indexes.
     */
    private static final Comparator<WavefileObj> speakerResultFunc 
    												= new Comparator<WavefileObj>() {
    	@Override
    	public int compare(WavefileObj object1, WavefileObj object2) {
    		return object1.index - object2.index;
    	}
    };
}
