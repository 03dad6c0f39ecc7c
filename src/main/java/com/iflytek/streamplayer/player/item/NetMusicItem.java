/*
 * Represents a network track known by an id rather than a URL. getUrl returns null and the request
 * methods are empty, so in this class the id is used only by isTheSame. The item reports a network
 * dependency and the network item type.
 */
package com.iflytek.streamplayer.player.item;

import android.content.Context;

import com.iflytek.streamplayer.player.PlayableItem;
import com.iflytek.streamplayer.player.PlayerType;
import com.iflytek.streamplayer.player.UrlMusicItem;

public class NetMusicItem extends UrlMusicItem {

	private String mId = null;
	
	public NetMusicItem(String id) {
		this.mId = id;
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
		return null;
	}

	@Override
	public void requestUrl(Context context, RequestUrlListener listener) {
	}
	
	@Override
	public void cancelReqeust() {
	}

	@Override
	public PlayableItemType getItemType() {
		return PlayableItemType.Type_Network;
	}

	@Override
	protected boolean isTheSame(PlayableItem item) {
		boolean ret = item != null && item instanceof NetMusicItem;
		
		String id = mId;
		
		if (ret) {
			// Two items match only when both are NetMusicItem and this id is non-null and equal to
			// the other's id ignoring case.
			ret = id != null && item != null && id.equalsIgnoreCase(((NetMusicItem) item).mId);
		}
		
		return ret;
	}
}
