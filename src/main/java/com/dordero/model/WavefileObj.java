/*
 * One phrase-to-file pair plus the position where the phrase was found in a text; index stays
 * 100000 until a match sets it.
 */
package com.dordero.model;

import java.io.Serializable;

public class WavefileObj implements Serializable{
	
	private static final long serialVersionUID = 79879L;
	
	public String ttsContent = "";
	public String waveFileName = "";
	public int index = 100000;
    
	
	public WavefileObj() {
		this.ttsContent = "";
		this.waveFileName = "";
		this.index = 100000;
	}
	
	public WavefileObj(String ttsContent, String waveFileName) {
		this.ttsContent = ttsContent;
		this.waveFileName = waveFileName;
		this.index = 100000;
	}
	
	/**
	 * Compares index and both strings, treating two nulls as equal, so copies of one table entry
	 * found at different positions are not equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WavefileObj other = (WavefileObj) obj;
		if (index != other.index)
			return false;
		if (ttsContent == null) {
			if (other.ttsContent != null)
				return false;
		} else if (!ttsContent.equals(other.ttsContent))
			return false;
		if (waveFileName == null) {
			if (other.waveFileName != null)
				return false;
		} else if (!waveFileName.equals(other.waveFileName))
			return false;
		return true;
	}
}
