package com.iflytek.lab.synthesize;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;

/**
 * This class contains helper method to calculate word position.
 */
public class TextPositionHelper {

	private String mSpeechText;

	private int mLastEndPos = -1;

	private SparseIntArray mIndexLookUpMap = new SparseIntArray();

	private static final String TAG = "TextPositionHelper";

	private static final String DEFAULT_CHARSET = "GB2312";

	private int mLastCed;

	private int mByteLength;

	public synchronized void setSpeechText(String speechText) {
		Logging.d(TAG, "setSpeechText() speechText = " + speechText);

		mSpeechText = speechText;
		mIndexLookUpMap.clear();

		mLastEndPos = -1;
		mLastCed = 0;
		mByteLength = 0;
	}

	/**
	 * Builds a map that points from an array index with the largest ced character index matching it.
	 *
	 * Since the ced starts from 1, we deliberately put the index to the next ced to be consistent.
	 */
	private void buildCedIndexMap(String charset) {
		Logging.d(TAG, "buildCedIndexMap() charset = " + charset);

		if (TextUtils.isEmpty(mSpeechText)) {
			Logging.d(TAG, "buildCedIndexMap() mSpeechText is empty, return");
			return;
		}

		try {
			char[] array = mSpeechText.toCharArray();
			byte[] bytes = null;

			int accuArrayPos = 0;
			int perCharLen = 0;
			for (int i = 0; i < array.length; i++) {
				// Each char is encoded on its own, so a surrogate pair yields two entries rather
				// than one character's true byte count.
				bytes = String.valueOf(array[i]).getBytes(charset);
				perCharLen = bytes.length;

				// Maps the cumulative byte offset after this char to its index. With two-byte
				// chars "ab" as offsets 1..4, keys 1,2 map to 0 and 3,4 map to 1; offset 0 is
				// never a key.
				mIndexLookUpMap.put(accuArrayPos + perCharLen, i);
				for (int j = accuArrayPos + perCharLen - 1; j > accuArrayPos; j--) {
					mIndexLookUpMap.put(j, i);
				}

				accuArrayPos += perCharLen;
			}
		} catch (Exception e) {
			// A failed encoding leaves no partial map; calculatePos then returns null and the next
			// call tries the build again.
			mIndexLookUpMap.clear();
			Logging.d(TAG, "buildCedIndexMap()", e);
		}
	}

	/**
	 * Calculates the new recognized string position given a new ced and encoding scheme.
	 *
	 * @param ced the byte offset reached in the speech text
	 * @param charset the encoding the ced is counted in
	 * @return If the index is not found or {@code ced} is not passed in encoding with
	 * {@code charset}, this method will return null, otherwise the position shall be
	 * returned.
	 */
	public RecognizePosition calculatePos(int ced, String charset) {
		Logging.d(TAG, "calculatePos ced = " + ced + ", charset = " + charset);
		RecognizePosition recognizePos = null;

		// The ced is still not available for some reason. Negative and zero ced are not acceptable.
		if (ced <= 0) {
			Logging.d(TAG, "calculatePos() ced is illegal, return");
			return recognizePos;
		}

		// Resets last ced and end text position.
		if (ced < mLastCed) {
			Logging.d(TAG, "calculatePos() ced is less than last, reset ced");
			mLastCed = 0;
			mLastEndPos = -1;
		}

		mLastCed = ced;

		// Falls back to the default charset when none is given.
		if (TextUtils.isEmpty(charset)) {
			charset = DEFAULT_CHARSET;
		}

		// Builds index map if needed.
		if (mIndexLookUpMap.size() == 0) {
			buildCedIndexMap(charset);
		}

		// Finds character index from the pre-built index map.
		int charIndex = mIndexLookUpMap.get(ced, -1);
		if (charIndex < 0) {
			Logging.d(TAG, "calculatePos() char index not found");
			return recognizePos;
		}

		// Generates new position.
		recognizePos = new RecognizePosition();
		// Each result covers the chars after the previous end up to and including charIndex.
		recognizePos.lastTextPos = mLastEndPos + 1;
		recognizePos.currTextPos = charIndex;

		if (Logging.isEnabled()) {
			String currentSentence = null;
			try {
				currentSentence = mSpeechText.substring(recognizePos.lastTextPos,
						recognizePos.currTextPos + 1);

				Logging.d(TAG, "calculatePos() current sentence = " + currentSentence);
			} catch (Exception e) {
				Logging.d(TAG, "calculatePos()", e);
			}
		}

		// Updates text pointer.
		mLastEndPos = charIndex;
		return recognizePos;
	}

	public int getByteLength(String charset) {
		if (TextUtils.isEmpty(charset)) {
			charset = DEFAULT_CHARSET;
		}

		// Cached after the first non-zero result, so a later charset is ignored until
		// setSpeechText resets it.
		if (mByteLength <= 0) {
			mByteLength = StringUtils.getByteLengthOpt(mSpeechText, charset);
		}

		return mByteLength;
	}
}
