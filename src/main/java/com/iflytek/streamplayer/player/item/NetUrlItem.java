/*
 * Holds a direct network URL with an optional numeric id and format code, set through constructors
 * or setters; setFormat returns this so calls can be chained. The item supports audio caching, and
 * whether segmented download is used depends only on whether it was given a Context.
 */
package com.iflytek.streamplayer.player.item;

import android.content.Context;

import com.iflytek.streamplayer.player.PlayableItem;
import com.iflytek.streamplayer.player.PlayerType;
import com.iflytek.streamplayer.player.UrlMusicItem;
import com.iflytek.streamplayer.utility.IFlytekLog;

public class NetUrlItem extends UrlMusicItem {

	private String mUrl = null;
	private int mFormat = 0;
	/**
	 * Stays -1 until set; isTheSame compares it together with the URL, so the same URL under two
	 * different ids counts as two items.
	 */
	private int mId = -1;
	private Context mContext = null;

	public NetUrlItem(Context context) {
		this.mContext = context;
	}
	
	public NetUrlItem(String url, Context context) {

		this.mUrl = url;

		IFlytekLog.e("kuyin", "play audio url:" + this.mUrl);

		this.mContext = context;
	}

	public NetUrlItem(String url, int id, Context context) {

		this.mUrl = url;
		this.mId = id;
		this.mContext = context;
	}

	public NetUrlItem setFormat(int format) {
		this.mFormat = format;

		return this;
	}
	
	@Override
	public int getFormat() {
		return this.mFormat;
	}

	public void setItemId(int id) {
		this.mId = id;
	}

	public int getItemId() {
		return this.mId;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	@Override
	public PlayerType getPlayerID() {
		return PlayerType.TypeNetMusic;
	}

	@Override
	public boolean isDependonNetwork() {
		return true;
	}

	@Override
	public String getUrl() {
		return mUrl;
	}

	@Override
	public PlayableItemType getItemType() {
		return PlayableItemType.Type_Url;
	}

	@Override
	protected boolean isTheSame(PlayableItem item) {
		boolean ret = item != null && item instanceof NetUrlItem;

		if (ret) {
			NetUrlItem useItem = (NetUrlItem) item;
			ret = (mId == useItem.mId) &&
					(null != mUrl && mUrl.equalsIgnoreCase(useItem.mUrl));
		}

		return ret;
	}

	@Override
	public boolean isSupportAudioCache() {
		return true;
	}

	@Override
	public boolean useSegmentedDownload() {
		// Segmented download is chosen only when the item was built with a null Context.
		return this.mContext == null;
	}
}
