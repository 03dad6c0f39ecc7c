/*
 * Mutable pair of text positions, a previous and a current one, with a readable toString.
 */
package com.iflytek.lab.synthesize;

/**
 * 识别事件的结构
 * 
 */
public class RecognizePosition {
	public int lastTextPos;
	public int currTextPos;

	@Override
	public String toString() {
		return "RecognizePosition [lastTextPos=" + lastTextPos + ", currTextPos=" + currTextPos + "]";
	}

}
