/*
 * Resolves an audio format by MIME type or numeric codec id from a fixed table of two entries,
 * each pairing its names with a decoder generator and a file parser. A caller looks an entry up
 * once, then asks it for a new decoder and for its shared parser. The factory is a lazily created
 * singleton.
 */
package com.iflytek.streamplayer.player.streamplayer;

import com.iflytek.codec.BaseAudioDecoder;

/**
 * 音频解码工厂
 */
public class AudioFormatFactory {

	//***************************************************************************************************************************//

	private static AudioFormatFactory mInstance = null;

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static final AudioFormatFactory getInstance() {

		if ( null == mInstance ) {
			mInstance = new AudioFormatFactory();
		}

		return mInstance;
	}

	//***************************************************************************************************************************//

	private AudioFormatFactory() {}

	//***************************************************************************************************************************//

	private AudioFormatItem[] mItems = new AudioFormatItem[] {
			//解码ID				支持    音频名称									  					 				 解码引擎					 						文件格式信息
			new AudioFormatItem(1, true, new String[]{"mp3", 		  "audio/mpeg", "audio/mp3"}, 		 new MP3DecoderGenerator(),        new MP3FileParser()),
			new AudioFormatItem(3, true, new String[]{"aac", 		  "audio/aac"}, 	 				 new FaadAdtsDecoderGenerator(),   new ADTSFileParser()),
	};

	/**
	 * Scans in table order and returns the first supported entry whose names contain the MIME type
	 * ignoring case, e.g. "AUDIO/MP3" finds codec 1; a null or unknown type gives null.
	 */
	public final AudioFormatItem getFormatInfo(String mimeType) {

		for (int i = 0; i < mItems.length; ++i) {

			AudioFormatItem item = mItems[i];

			if (item.isCompatible(mimeType)) {

				return item;
			}
		}

		return null;
	}

	/**
	 * Matches on codec id, e.g. 3 returns the aac entry; only entries flagged as supported are
	 * returned, and an unknown id gives null.
	 */
	public final AudioFormatItem findFormatInfo(int codeID) {

		for (AudioFormatItem item : mItems) {

			if (item.isSupport() && item.getFormat() == codeID) {

				return item;
			}
		}

		return null;
	}

	public final static class AudioFormatItem {

		private final BaseAudioParser    	mParser;
		private final boolean				mIsSupport;
		private final BaseDecoderGenerator 	mGenerator;

		private final int 					mFormat;
		private final String[]              mName;

		public AudioFormatItem(int format, boolean isSupport, String[] names, BaseDecoderGenerator generator, BaseAudioParser parser) {

			this.mFormat = format;
			this.mIsSupport = isSupport;
			this.mName = names;
			this.mGenerator = generator;
			this.mParser = parser;
		}

		public boolean isSupport() {

			return mIsSupport;
		}

		public final boolean isCompatible(String MimeType) {

			boolean ret = false;

			if (isSupport() && MimeType != null && mName != null) {

				for (int i = 0; i < mName.length; ++i) {

					if ( mName[i].equalsIgnoreCase(MimeType) ) {
						ret = true;
						break;
					}
				}
			}

			return ret;
		}

		public int getFormat() {

			return mFormat;
		}

		/**
		 * Each call asks the generator for a decoder, while getParser hands back the one parser
		 * instance stored in the entry.
		 */
		public BaseAudioDecoder generate() {

			return mGenerator.newDecoder();
		}

		public BaseAudioParser getParser() {

			return mParser;
		}
	}
}
