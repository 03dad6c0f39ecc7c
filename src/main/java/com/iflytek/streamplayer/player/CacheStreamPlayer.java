/*
 * Plays network URLs and local files through a StreamAudioPlayer, implementing the player contract
 * by delegation. create builds the StreamAudioPlayer and registers this object as every one of its
 * listeners, so its prepare, start, buffering, stop, error and completion events are forwarded to
 * the PlayerEventListener. play picks the data source from the item's subtype and calls prepare;
 * onPrepared then starts playback, so no separate start call is needed. There is also a
 * URL-request path: requestUrl asks the current item to resolve a URL, and onRequestUrlComplete
 * feeds that URL to the player.
 */
package com.iflytek.streamplayer.player;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.iflytek.streamplayer.player.item.LocalMusicItem;
import com.iflytek.streamplayer.player.item.NetUrlItem;
import com.iflytek.streamplayer.player.streamplayer.StreamAudioPlayer;
import com.iflytek.streamplayer.utility.IFlytekLog;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class CacheStreamPlayer extends ConcretePlayer implements
        PlayableItem.RequestUrlListener, 
        StreamAudioPlayer.OnBufferingUpdateListener,
        StreamAudioPlayer.OnCompletionListener, StreamAudioPlayer.OnErrorListener,
        StreamAudioPlayer.OnPreparedListener, 
        StreamAudioPlayer.OnStartedListener, 
        StreamAudioPlayer.OnStreamDataEndListener, 
        StreamAudioPlayer.OnStoppedListener {
	private final static String TAG = "CacheStreamPlayer";
    private StreamAudioPlayer mPlayer;
    private boolean mIsReqeustUrl;
    private PlayerEventListener mListener;
    private UrlMusicItem mCurItem = null;

    private Context mContext;

    /**
     * Handler handed to each StreamAudioPlayer that create builds.
     */
    private Handler mHandler = null;
    
    /**
     * Start time of the URL request; onRequestUrlComplete logs the elapsed milliseconds.
     */
    private long mTime = 0; 
    
    public CacheStreamPlayer(Handler handler) {
        mHandler = handler;
    }
    
    /**
     * A null type returns false; for example TypeNetMusic returns true while TypePCM or TypeAssets
     * returns false.
     */
    @Override
    public boolean isCompatible(PlayerType playerType) {
        if (null == playerType) {
            return false;
        }
        switch (playerType) {
            case TypeTTS:
            case TypeNetMusic:
            case TypeLocalMusic:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isFetchingRealUrl() {
        return mIsReqeustUrl;
    }

    /**
     * Calling create twice releases the old StreamAudioPlayer first, so only one is ever held.
     */
    @Override
    public void create(Context context) {
    	if (null != mPlayer) {
    		Log.d(TAG, "create: null != mPlayer release");
    		release();
    	}
        mContext = context;
        mPlayer = new StreamAudioPlayer(mHandler, context);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnStartedListener(this);
        mPlayer.setOnStreamDataEndListener(this);
        mPlayer.setOnStoppedListener(this);
    }

    @Override
    public void release() {
    	Log.d(TAG, "release: ");
        if (null != mPlayer) {
            mPlayer.release();
            // Clearing the reference makes later play calls return PLAY_ERROR_NOT_INITED until
            // create runs again.
            mPlayer = null;
        }
    }

    /**
     * The item must be non-null. Compatibility is checked before initialisation, so an
     * incompatible item gets -2 even when create was never called.
     */
    @Override
    public int play(PlayableItem item) {
    	if (!isCompatible(item.getPlayerID())) {
            IFlytekLog.e(TAG, "播放器不兼容");
            return PlayErrorCode.PLAY_ERROR_NOT_COMPATIBLE;
        }

        if (null == mPlayer) {
            IFlytekLog.e(TAG, "你还没有调用create方法，不能使用");
            return PlayErrorCode.PLAY_ERROR_NOT_INITED;
        }

        // The cast runs before the subtype checks, so a compatible item that is not a UrlMusicItem
        // throws ClassCastException here.
        mCurItem  = (UrlMusicItem) item;
        if (item instanceof NetUrlItem) {
        	// 如果item有缓存文件，设置一下缓存文件
        	setSaver(item.getCacheFile());
        	
            // The cache saver is attached before setDataSource, so the downloaded bytes can go to
            // the cache file.
            mPlayer.setUseFragmentDownload(mCurItem.useSegmentedDownload());
            mPlayer.setDataSource(((NetUrlItem) (item)).getUrl(), mCurItem.getFormat());
        } else if (item instanceof LocalMusicItem) {
        	mPlayer.setDataSource(((LocalMusicItem) (item)).getUrl(), mCurItem.getFormat());
			IFlytekLog.e(TAG, "文件已经缓存完成，直接播放缓存文件。downloadedFilePath=" + (((LocalMusicItem) (item)).getUrl()));
        } else {
            // mCurItem has already been replaced at this point, but prepare is not called.
            return PlayErrorCode.PLAY_ERROR_NOT_SUPPORT_ITEM;
        }
        mPlayer.prepare();
        return PlayErrorCode.PLAY_ERROR_NONE;
    }

    @Override
    public void pause() {
        if (null != mPlayer) {
            mPlayer.pause();
        }
    }

    @Override
    public void resume() {
        // Resuming calls the player's play method.
        if (null != mPlayer) {
            mPlayer.play();
        }
    }

    @Override
    public void seekTo(int msec) {
    }

    /**
     * The pending URL request is cancelled before the player stops, so a late result is not fed to
     * a stopped player.
     */
    @Override
    public void stop() {
    	Log.d(TAG, "stop: ");
        mIsReqeustUrl = false;
        if (null != mCurItem) {
            mCurItem.cancelReqeust();
        }
        if (null != mPlayer) {
            mPlayer.stop();
        }
    }

    @Override
    public void setVolume(int leftChannel, int rightChannel) {
    	super.setVolume(leftChannel, rightChannel);
    }
    
    /**
     * UNINIT is returned when there is no player, either before create or after release.
     */
    @Override
    public PlayState getState() {
        if (null != mPlayer) {
            return mPlayer.getPlayState();
        }
        return PlayState.UNINIT;
    }

    @Override
    public void setPlayerListener(PlayerEventListener listener) {
        mListener = listener;
    }

    /**
     * Returns 0 when there is no player, and getCurrentTime does the same.
     */
    @Override
    public int getDuration() {
        if (null != mPlayer) {
            return mPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public int getCurrentTime() {
        if (null != mPlayer) {
        	return mPlayer.getCurTime();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if(null != mPlayer) {
            return mPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(StreamAudioPlayer mp, int percent) {
    	Log.d(TAG, "onBufferingUpdate: percent=" + percent);
        if (null != mListener) {
            mListener.onBuffering(percent);
        }
    }

    @Override
    public void onCompletion(StreamAudioPlayer mp) {
    	Log.d(TAG, "onCompletion: 123456");
        if (null != mListener) {
            mListener.onFinished();
        }
    }

    @Override
    public void onError(StreamAudioPlayer mp, int what, int extra) {
    	Log.d(TAG, "onError: 123456");
        // Only the what code is passed on; extra is dropped and the description is null.
        if (null != mListener) {
            mListener.onErrorOccur(what, null);
        }
    }

    @Override
    public void onPrepared(StreamAudioPlayer mp) {
    	Log.d(TAG, "onPrepared: 123456");
        if (null != mListener) {
            mListener.onPrepare();
        }
        // Playback starts as soon as preparation ends, after the listener has been told.
        mp.play();
    }

    private void requestUrl() {
        if (null != mCurItem) {
            if (null != mListener) {
                mListener.onReqeustUrlStart();
            }
            mIsReqeustUrl = true;
            mTime = System.currentTimeMillis();
            mCurItem.requestUrl(mContext, this);
        }
    }

    @Override
    public void onReqeustUrlCancel() {
    	Log.d(TAG, "onReqeustUrlCancel: ");
        stop();
    }

    @Override
    public void onReqeustUrlStart() {
    }

    /**
     * An errorId of 0 means success: the resolved URL, without a format, becomes the source and is
     * prepared, and then onRequestUrlEnd fires. Any other errorId is reported as error code 1 with
     * errorDesc.
     */
    @Override
    public void onRequestUrlComplete(String url, int errorId, String errorDesc) {
        mIsReqeustUrl = false;
        if(errorId == 0) {
        	IFlytekLog.e("somusic", "请求播放接口耗时："+(System.currentTimeMillis()-mTime)+"毫秒");
        	IFlytekLog.e("kuyin", "播放地址："+url);
            mPlayer.setDataSource(url);
            mPlayer.setUseFragmentDownload(mCurItem.useSegmentedDownload());
            mPlayer.prepare();
            if (null != mListener) {
                mListener.onRequestUrlEnd();
            }
        } else {
            if (null != mListener) {
                mListener.onErrorOccur(1, errorDesc);
            }
        }
    }
    
    
    
    /**
     * Opening the stream creates or truncates the file at filePath. If the file cannot be opened,
     * the trace is printed and playback goes on without a cache.
     */
    private void setSaver(String filePath) {
    	try {
    		if (filePath != null && mPlayer != null) {
    			FileOutputStream saver;
				saver = new FileOutputStream(filePath);
				mPlayer.setAudioSaver(saver);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    	
    }
	/**
	 * The same value goes to both channels; nothing happens when there is no player.
	 */
	public void setVolume(float volume) {
		if (null != mPlayer) {
			mPlayer.setVolume(volume, volume);
		}
	}



	@Override
	public void onStarted(StreamAudioPlayer player) {
        if (null != mListener) {
            mListener.onStarted();
        }
	}

	@Override
	public void onStreamDataEnd(StreamAudioPlayer player) {
		if (null != mListener) {
			Log.d(TAG, "onStreamDataEnd: null != mListener 555");
			// This relies on mCurItem having been set by play.
			mListener.onStreamDataEnd(mCurItem.getUrl());
		}
	}

	@Override
	public void onStopped(StreamAudioPlayer player) {
        if (null != mListener) {
            mListener.onStopped();
        }
	}
}
