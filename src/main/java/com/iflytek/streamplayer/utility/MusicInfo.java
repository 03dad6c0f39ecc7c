package com.iflytek.streamplayer.utility;

import java.io.Serializable;

/**
 * 歌曲信息
 */
public class MusicInfo implements Serializable
{
	public MusicInfo()
	{
		// Only the picture flag is set here, and it starts false. The other fields keep Java
		// defaults: null for strings and 0 for numbers.
		mHasPic = false;
	}

	private static final long	serialVersionUID	= 1L;
	/**
	 * 歌曲标题
	 */
	public String				mTitle;

	/**
	 * 艺人
	 */
	public String				mAuthor;

	/**
	 * 专辑
	 */
	public String				mAlbum;

	/**
	 * 流派
	 */
	public String				mGenre;

	/**
	 * 版权
	 */
	public String				mCopyRight;

	/**
	 * 评论
	 */
	public String				mComment;

	/**
	 * 歌曲数据路径
	 */
	public String				mSongUrl;

	/**
	 * 歌曲文件大小
	 */
	public String				mFileSize;

	/**
	 * 歌曲时长
	 */
	public long					mDuration;

	/**
	 * 歌曲编号
	 */
	public int					mTrack;

	/**
	 * 是否包含图片数据
	 */
	public boolean				mHasPic;

	@Override
	public String toString()
	{
		// The song URL, file size, duration and picture flag are left out. Null fields print as
		// "null".
		return "TIT2: " + mTitle + ", " + "TPE1: " + mAuthor + ", " + "TALB: " + mAlbum + ", " + "TCON: " + mGenre
				+ ", " + "TCOP: " + mCopyRight + ", " + "TRCK: " + mTrack + ", " + "COMM: " + mComment;
	}
}
