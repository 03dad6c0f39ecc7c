/*
 * Reads a long text aloud one paragraph at a time through the shared SynthesizeController, and
 * turns each paragraph-relative progress report into positions in the whole text for the listener.
 * startSynthesize splits the content and takes the first paragraph. broadcastCurrentParasText then
 * sends a clone of the caller's params, holding that paragraph from mSentenceOffset on, subscribes
 * to synthesize events and starts the controller. Events are handled on the main thread, and only
 * while the controller's scene equals this instance's scene; otherwise only interrupt is acted on.
 * With pre-synthesis on, a visitor queue holds the paragraph being heard at its head and the
 * pre-synthesized paragraphs behind it. A finish event with code 0 starts the next paragraph from
 * the default visitor, or unregisters, resets and reports onFinish after the last one.
 */
package com.iflytek.lab.synthesize.multisynthesizer;

import android.text.TextUtils;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.synthesize.ErrorCodeTipHelper;
import com.iflytek.lab.synthesize.EventSynthesize;
import com.iflytek.lab.synthesize.LargeTxtSplitter;
import com.iflytek.lab.synthesize.RaErrorCode;
import com.iflytek.lab.synthesize.RecognizePosition;
import com.iflytek.lab.synthesize.SynthesizeAction;
import com.iflytek.lab.synthesize.SynthesizeController;
import com.iflytek.lab.synthesize.SynthesizeParams;
import com.iflytek.lab.synthesize.SynthesizeProgress;
import com.iflytek.lab.synthesize.TextPositionHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.ValueUtils;
import com.iflytek.lab.util.async.AsyncProxy;

import java.util.LinkedList;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * 将长文本分段后逐段朗读, 并支持对后续段落进行预合成.
 * <p/>
 * 特别说明:
 * 1. 该类强依赖于 {@link SynthesizeController}, 每个方法的效果依赖于 {@link SynthesizeController} 的状态,
 * 对外提供的API 跟 SynthesizeController 提供的API基本相同.
 * <p/>
 */
public class ParallelSynthesizer
{

	private static final String TAG = "ParallelSynthesizer";
	/**
	 * 内部错误...
	 */
	private static final int INTERNAL_ERROR = -1;

	/**
	 * 当前的朗读场景....
	 */
	private int mSynthesizeScene;

	/**
	 * May stay null; every callback goes through getISynthesizeListener rather than through this
	 * field directly.
	 */
	private ISynthesizeListener mISynthesizeListener;

	private LargeTxtSplitter mLargeTxtSplitter = new LargeTxtSplitter();

	/**
	 * 是否正在朗读.
	 */
	private boolean mIsPlaying;

	/**
	 * 当前是否需要重新播报...
	 */
	private boolean mNeedRebroadcastWhenResume;

	/**
	 * Template for every paragraph: each broadcast clones it and replaces only the content, so a
	 * change made through setSynthesizeParams applies from the next broadcast.
	 */
	private SynthesizeParams mOriginalSynthesizeParams;

	/**
	 * 当前段落的朗读内容.
	 */
	private String mCurrentParasText;
	/**
	 * 当前播报句子的起始位置, 相对于 mSentenceOffset.
	 */
	private int mBroadcastLastPos;

	/**
	 * 当前播报的位置相对于 visitor 中 beginParaOffset 的偏移值.
	 */
	private int mSentenceOffset;

	/**
	 * 缓存最近的高亮文字的起止位置, 进度位置未变化时复用.
	 */
	private int mLastHighlightStartPos;
	/**
	 * Zero means no cached highlight; the unchanged-position branch checks for a value above zero
	 * before reusing it.
	 */
	private int mLastHighlightEndPos;

	/**
	 * Read only when a paragraph is broadcast, where it is copied into mPreSynthesizeWorking, so
	 * toggling it mid-paragraph takes effect at the next broadcast.
	 */
	private boolean mPreSynthesizeEnable = true;

	/**
	 * The head is the visitor whose paragraph is playing and later entries are paragraphs handed
	 * to preSynthesize; broadcast puts one copy in, so peek is non-null while
	 * mPreSynthesizeWorking is true.
	 */
	private LinkedList<LargeTxtSplitter.ParaVisitor> mVisitorQueue = new LinkedList<LargeTxtSplitter.ParaVisitor>();

	/**
	 * Compared with each new originalPos: a drop below it is read as the engine having moved on to
	 * the next queued paragraph.
	 */
	private int mLastOriginalProgress;

	/**
	 * 最近预合成的段落跟当前正在合成的段落差距数量.
	 * 1表示差距一个段落。默认为 1.
	 */
	private int mPreSynthesizeParasCount = 1;

	/**
	 * 当前正在播报的段落的序号.
	 */
	private int mCurrentSynthesizeParasIndex;

	/**
	 * 最新的预合成的段落的位置...
	 */
	private int mLatestPreSynthesizedParasIndex = -1;

	/**
	 * 朗读控制器.
	 */
	private SynthesizeController mSynthesizeController;

	/**
	 * 当前是否处于静止状态...
	 */
	private boolean mIsIdle = true;

	/**
	 * 是否需要进行预合成.
	 */
	private boolean mPreSynthesizeWorking;

	/**
	 * Set when preSynthesize is called and cleared on audio_data_end, so at most one pre-synthesis
	 * request is in flight.
	 */
	private boolean mIsPreSynthesizing;

	/**
	 * Once set, no further pre-synthesis happens until the next broadcast clears it.
	 */
	private boolean mIsPreSynthesizeFailed;

	/**
	 * Maps originalPos values to sentence start and end positions in the text being spoken;
	 * rebuilt on each broadcast and on each paragraph switch.
	 */
	private TextPositionHelper mSynthesizePositionHelper;

	/**
	 * Upper bound for pre-synthesis: the highest index that can be pre-synthesized is mTotalParas
	 * - 1.
	 */
	private int mTotalParas;

	/**
	 * @param synthesizeScene 朗读的场景
	 */
	public ParallelSynthesizer(int synthesizeScene)
	{
		this.mSynthesizeScene = synthesizeScene;
		// The controller is shared, so every pause, resume or finish below first checks that its
		// scene is still this instance's scene.
		mSynthesizeController = SynthesizeController.getInstance(IflyApplication.getApp());
	}

	/**
	 * 开始朗读....
	 *
	 * @param synthesizeParams 全文朗读的朗读内容...
	 */
	public void startSynthesize(SynthesizeParams synthesizeParams)
	{
		Logging.d(TAG, "startSynthesize() synthesizeParams = " + synthesizeParams);
		if (synthesizeParams == null)
		{
			Logging.d(TAG, "startSynthesize() synthesizeParams is null");
			// Bad input is reported through onError with INTERNAL_ERROR and leaves the current
			// state untouched.
			getISynthesizeListener().onError("param is null", INTERNAL_ERROR);
		}
		else
		{
			String content = synthesizeParams.getContent();
			if (TextUtils.isEmpty(content))
			{
				Logging.d(TAG, "startSynthesize() synthesize content is null or empty");
				getISynthesizeListener().onError("content is empty", INTERNAL_ERROR);
			}
			else
			{
				// Reset comes first because it also clears mOriginalSynthesizeParams, which is
				// assigned only afterwards.
				resetState();
				mLargeTxtSplitter.split(content);
				mTotalParas = mLargeTxtSplitter.getTotalParas();
				mOriginalSynthesizeParams = synthesizeParams;
				// This advances the default visitor past the first paragraph, so its later
				// hasNextParas calls ask about the paragraphs after the one playing.
				mCurrentParasText = mLargeTxtSplitter.getDefaultVisitor().getNextParas();
				broadcastCurrentParasText();
			}
		}
	}

	/**
	 * Fields set through the public setters (scene, listener, pre-synthesis settings) survive the
	 * reset; event-bus unregistration is left to the callers.
	 */
	private void resetState()
	{
		Logging.d(TAG, "resetState()");
		mIsIdle = true;
		mIsPlaying = false;
		mNeedRebroadcastWhenResume = false;
		mOriginalSynthesizeParams = null;
		mLargeTxtSplitter.clear();
		mCurrentParasText = null;
		mBroadcastLastPos = 0;
		mSentenceOffset = 0;
		mLastHighlightStartPos = 0;
		mLastHighlightEndPos = 0;
		mVisitorQueue.clear();
		mLastOriginalProgress = 0;
		mSynthesizePositionHelper = null;
		mPreSynthesizeWorking = false;
		mTotalParas = 0;
		mCurrentSynthesizeParasIndex = 0;
		mLatestPreSynthesizedParasIndex = -1;
		mIsPreSynthesizing = false;
		mIsPreSynthesizeFailed = false;
	}

	/**
	 * Each guard only logs and returns, so no listener callback is made for a missing text,
	 * missing params or an offset outside the paragraph.
	 */
	private void broadcastCurrentParasText()
	{
		Logging.d(TAG, "broadcastCurrentParasText()");
		if (mCurrentParasText == null)
		{
			Logging.d(TAG, "broadcastCurrentParasText() mCurrentParasText is null");
		}
		else if (mOriginalSynthesizeParams == null)
		{
			Logging.d(TAG, "broadcastCurrentParasText() mOriginalSynthesizeParams is null");
		}
		else if (mSentenceOffset >= 0 && mSentenceOffset < mCurrentParasText.length())
		{
			// For example, the paragraph "ABCDEF" with offset 2 sends "CDEF", so engine positions
			// are relative to "C" and mSentenceOffset is added back later.
			String text = mCurrentParasText.substring(mSentenceOffset);
			SynthesizeParams currentSynthesizeParams = clone(mOriginalSynthesizeParams);
			currentSynthesizeParams.setContent(text);

			mPreSynthesizeWorking = mPreSynthesizeEnable;

			if (mPreSynthesizeWorking)
			{
				mVisitorQueue.clear();
				// A copy, so that advancing queue visitors in tryPreSynthesizeNextPara never moves
				// the splitter's default visitor.
				mVisitorQueue.offer(mLargeTxtSplitter.getDefaultVisitor().copy());
				mSynthesizePositionHelper = new TextPositionHelper();
				// The helper receives the same substring the engine speaks, so the positions it
				// returns line up with progress reports.
				mSynthesizePositionHelper.setSpeechText(text);
				mLastOriginalProgress = 0;
				mCurrentSynthesizeParasIndex = 0;
				mLatestPreSynthesizedParasIndex = -1;
				mIsPreSynthesizing = false;
				mIsPreSynthesizeFailed = false;
				mLastHighlightStartPos = 0;
				mLastHighlightEndPos = 0;
			}
			mBroadcastLastPos = 0;
			// Registration comes before startSynthesize so that events caused by the start can
			// reach this instance.
			EventBusManager.registerSafe(this, EventType.SYNTHESIZE);
			mSynthesizeController.startSynthesize(currentSynthesizeParams, mSynthesizeScene);
		}
		else
		{
			Logging.d(TAG, "broadcastCurrentParasText() mSentenceOffset is invalid");
		}
	}

	/**
	 * 重新播报当前的句子.
	 */
	public void rebroadcastCurrentSentence()
	{
		Logging.d(TAG, "rebroadcastCurrentSentence()");
		if (mCurrentParasText == null)
		{
			Logging.d(TAG, "rebroadcastCurrentSentence() mCurrentParasText is empty");
		}
		else
		{
			// mBroadcastLastPos is relative to the substring, so adding it moves the offset to the
			// start of the sentence being spoken; with offset 10, lastPos 25 and a 30-character
			// paragraph, 35 is clamped to 29.
			mSentenceOffset += mBroadcastLastPos;
			// The clamp keeps at least one character, so the range check in
			// broadcastCurrentParasText passes.
			mSentenceOffset = Math.min(mSentenceOffset, mCurrentParasText.length() - 1);
			broadcastCurrentParasText();
		}
	}

	/**
	 * 设置朗读的参数.
	 *
	 * @param synthesizeParams {@link SynthesizeParams}
	 */
	public void setSynthesizeParams(SynthesizeParams synthesizeParams)
	{
		mOriginalSynthesizeParams = synthesizeParams;
	}

	/**
	 * Copies engine, engine type, role, speed, the speed-rate flag and the extra parameters but
	 * not the content, which the caller sets; null gives null.
	 */
	private SynthesizeParams clone(SynthesizeParams original)
	{
		SynthesizeParams synthesizeParams;
		if (original == null)
		{
			synthesizeParams = null;
		}
		else
		{
			synthesizeParams = new SynthesizeParams();
			synthesizeParams.setEngine(original.getEngine());
			synthesizeParams.setEngineType(original.getEngineType());
			synthesizeParams.setRole(original.getRole());
			synthesizeParams.setSpeed(original.getSpeed());
			synthesizeParams.setEnableSpeedRate(original.isEnableSpeedRate());
			Map<String, String> extraParamMap = original.getExtraParamMap();

			if (extraParamMap != null && extraParamMap.size() > 0)
			{
				for (Map.Entry<String, String> entry : extraParamMap.entrySet())
				{
					synthesizeParams.setParameter(entry.getKey(), entry.getValue());
				}
			}
		}
		return synthesizeParams;
	}

	/**
	 * 暂停朗读.
	 */
	public void pauseSynthesize()
	{
		Logging.d(TAG, "pauseSynthesize()");
		// Pausing is only meaningful after a begin event and while playing.
		if (mIsIdle || !mIsPlaying)
		{
			Logging.d(TAG, "pauseSynthesize() (mIsIdle || !mIsPlaying) is true, return");
		}
		else
		{
			// 如果朗读的场景是同一个场景 pause.
			if (mSynthesizeController.getSynthesizeScene() == mSynthesizeScene)
			{
				// State changes only when the controller's pause event comes back through
				// handleSynthesizeEvent.
				mSynthesizeController.pauseSynthesize();
			}
			else
			{
				// Another scene owns the controller, so nothing is paused there; the flag makes
				// resume rebroadcast the current sentence instead of calling the controller's
				// resume.
				mIsPlaying = false;
				mNeedRebroadcastWhenResume = true;
				getISynthesizeListener().onPause();
			}
		}
	}

	/**
	 * 在主线程处理朗读事件.
	 *
	 * @param eventSynthesize eventSynthesize...
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventSynthesize eventSynthesize)
	{
		handleSynthesizeEvent(eventSynthesize);
	}

	private void handleInterrupt()
	{
		Logging.d(TAG, "handleInterrupt()");
		// An interrupt before any begin event is ignored.
		if (!mIsIdle)
		{
			mIsPlaying = false;
			mNeedRebroadcastWhenResume = true;
			getISynthesizeListener().onInterrupt();
		}
	}

	private void handleSynthesizeEvent(EventSynthesize eventSynthesize)
	{
		SynthesizeAction broadcastAction = eventSynthesize.getSynthesizeAction();
		String errorCode = eventSynthesize.getErrorCode();

		if (Logging.isEnabled())
		{
			Logging.d(TAG, "\nhandleSynthesizeEvent broadcastAction = " + broadcastAction + ", errorCode = " + errorCode + " mIsIdle= " + mIsIdle);
		}

		// 在逻辑处理之前需要判断当前的场景... 如果不是当前的朗读场景
		// 只接受 interrupt 的广播
		if (mSynthesizeController.getSynthesizeScene() != mSynthesizeScene)
		{
			// For another scene's events, only an interrupt matters, and it forces a rebroadcast
			// on the next resume.
			if (broadcastAction == SynthesizeAction.interrupt)
			{
				handleInterrupt();
			}
		}
		else
		{
			switch (broadcastAction)
			{
				case begin:
				{
					// Begin is the only event that moves this instance out of the idle state.
					mIsIdle = false;
					mIsPlaying = true;
					mNeedRebroadcastWhenResume = false;
					getISynthesizeListener().onBegin();
					break;
				}
				case progress:
				{
					SynthesizeProgress synthesizeProgress = eventSynthesize.getSynthesizeProgress();
					String charset = synthesizeProgress.getCharset();

					Logging.d(TAG, "handleSynthesizeEvent() synthesize progress = " + synthesizeProgress);
					if (mPreSynthesizeWorking)
					{
						Logging.d(TAG, "handleSynthesizeEvent() mPreSynthesizeWorking is true");
						int originalPos = synthesizeProgress.getOriginalPos();
						Logging.d(TAG, "handleSynthesizeEvent() originalPosTest = " + originalPos + ", mLastOriginalProgress = " + mLastOriginalProgress);
						// 当前段落的字节长度, 用于判断进度是否已切换到下一段.
						int paraLength = StringUtils.getByteLengthOpt(mVisitorQueue.peek().getParasText(), charset);
						Logging.d(TAG, "handleSynthesizeEvent() paraLength = " + paraLength);
						LargeTxtSplitter.ParaVisitor paraVisitor;
						// A paragraph switch is assumed when the position goes backwards (from 300
						// to 12) or beyond the head paragraph (520 past a length of 500).
						if (originalPos < mLastOriginalProgress || originalPos > paraLength)
						{
							boolean switchParasVisitor=false;
							if (originalPos < mLastOriginalProgress)
							{
								Logging.d(TAG, "handlePlayProgress2() pos is less than last pos, switch to next param, pos = " + originalPos + ", lastPos = " + mLastOriginalProgress);
							}
							else if (originalPos > paraLength)
							{
								Logging.d(TAG, "handlePlayProgress2() pos is more than length, switch to next param, pos = " + originalPos + ", length = " + paraLength);
							}
							// The head is dropped only when a pre-synthesized paragraph is queued
							// behind it; otherwise the position is still mapped against the
							// current paragraph.
							if (mVisitorQueue.size() > 1)
							{
								switchParasVisitor=true;
								mVisitorQueue.poll();
							}
							paraVisitor = mVisitorQueue.peek();
							if (switchParasVisitor)
							{
								String newPara = paraVisitor.getParasText();
								mCurrentParasText = newPara;
								// A pre-synthesized paragraph is spoken in full from its start, so
								// every relative offset starts again at zero.
								mSentenceOffset = 0;
								mBroadcastLastPos = 0;
								mLastHighlightStartPos = 0;
								mLastHighlightEndPos = 0;
								mLargeTxtSplitter.setParaVisitor(paraVisitor);
								mSynthesizePositionHelper = new TextPositionHelper();
								Logging.d(TAG, "handleSynthesizeEvent() paras changed, current parasText = " + newPara);
								mSynthesizePositionHelper.setSpeechText(newPara);
								// Moving the current index widens the pre-synthesis window, so
								// another paragraph may be queued at once.
								mCurrentSynthesizeParasIndex++;
								tryPreSynthesizeNextPara();
							}
							else
							{
								Logging.d(TAG, "handleSynthesizeEvent() original is illegal");
							}
						}
						else
						{
							paraVisitor = mVisitorQueue.peek();
						}

						// Sentence lookup runs only when the position moved; otherwise the cached
						// highlight is reused.
						if (mLastOriginalProgress != originalPos)
						{
							mLastHighlightStartPos = 0;
							mLastHighlightEndPos = 0;
							Logging.d(TAG, "mapProgress() originalPos changed, originalPos = " + originalPos + ", last = " + mLastOriginalProgress);
							RecognizePosition sentencePos = mSynthesizePositionHelper.calculatePos(originalPos, charset);
							if (sentencePos != null)
							{
								Logging.d(TAG, "mapProgress() sentence found");
								int lastPos = sentencePos.lastTextPos;
								// The +1 makes the end exclusive: lastTextPos 5 and currTextPos 12
								// give the highlight range 5 to 13.
								int currentPos = sentencePos.currTextPos + 1;
								Logging.d(TAG, "handleSynthesizeEvent() lastPos = " + lastPos + ", currentPos = " + currentPos);
								int beginParaOffset = paraVisitor.getBeginParaOffset();
								// With beginParaOffset 1000, mSentenceOffset 20 and lastPos 5, the
								// global highlight start is 1025.
								int globalOffset = mSentenceOffset + beginParaOffset;
								Logging.d(TAG, "handleSynthesizeEvent() beginParaOffset = " + beginParaOffset + ", mSentenceOffset = " + mSentenceOffset);
								// Kept relative to the substring because
								// rebroadcastCurrentSentence adds it to mSentenceOffset.
								mBroadcastLastPos = lastPos;
								int scheduleLastPos = lastPos + globalOffset;
								currentPos = currentPos + globalOffset;
								int progress = synthesizeProgress.getIndex() + globalOffset;
								getISynthesizeListener().onProgress(progress, scheduleLastPos, currentPos);
								Logging.d(TAG, "handleSynthesizeEvent() highlightLastPos = " + scheduleLastPos + ", highlightCurrentPos = " + currentPos);
								mLastHighlightStartPos = scheduleLastPos;
								mLastHighlightEndPos = currentPos;
							}
							else
							{
								Logging.d(TAG, "mapProgress() sentence not found");
							}
						}
						else
						{
							Logging.d(TAG, "mapProgress() originalPos not changed, originalPos = " + originalPos);
							if (mLastHighlightEndPos > 0)
							{
								Logging.d(TAG, "mapProgress() use cache sentence");
								int index = synthesizeProgress.getIndex();
								int beginPos = paraVisitor.getBeginParaOffset();
								// The progress index is still made global even though the
								// highlight comes from the cache.
								int progress = index + beginPos + mSentenceOffset;
								getISynthesizeListener().onProgress(progress, mLastHighlightStartPos, mLastHighlightEndPos);
							}
							else
							{
								Logging.d(TAG, "mapProgress() no cache sentence");
							}
						}
						// Stored after every branch so that the next event is compared against
						// this one.
						mLastOriginalProgress = originalPos;
					}
					else
					{
						// Without pre-synthesis, the controller's resolved positions are used and
						// offset by the default visitor's paragraph start; unresolved progress is
						// dropped.
						if (synthesizeProgress.isProgressResolved())
						{
							int lastPos = synthesizeProgress.getLastTxtPos();
							int currentPos = synthesizeProgress.getCurrentTxtPos() + 1;
							Logging.d(TAG, "handleSynthesizeEvent() lastPos = " + lastPos + ", currentPos = " + currentPos);
							int beginParaOffset = mLargeTxtSplitter.getDefaultVisitor().getBeginParaOffset();
							int globalOffset = mSentenceOffset + beginParaOffset;
							Logging.d(TAG, "handleSynthesizeEvent() beginParaOffset = " + beginParaOffset + ", mSentenceOffset = " + mSentenceOffset);
							mBroadcastLastPos = lastPos;
							int scheduleLastPos = lastPos + globalOffset;
							currentPos = currentPos + globalOffset;
							int progress = synthesizeProgress.getIndex() + globalOffset;
							getISynthesizeListener().onProgress(progress, scheduleLastPos, currentPos);
							Logging.d(TAG, "handleSynthesizeEvent() highlightLastPos = " + scheduleLastPos + ", highlightCurrentPos = " + currentPos);
						}
					}
					break;
				}
				case pause:
					mIsPlaying = false;
					getISynthesizeListener().onPause();
					break;
				case resume:
					mIsPlaying = true;
					getISynthesizeListener().onResume();
					break;
				case finish:
				{
					if (!mIsIdle)
					{
						// A code that cannot be parsed becomes INTERNAL_ERROR; any non-zero code
						// keeps the offsets so that resume rebroadcasts from the current sentence.
						int errorCodeInt = ValueUtils.parseInt(errorCode, INTERNAL_ERROR);
						if (errorCodeInt != 0)
						{
							mIsPlaying = false;
							mNeedRebroadcastWhenResume = true;
							String errorCodeStr = ErrorCodeTipHelper.getTTSErrorCode(errorCode);
							if (TextUtils.isEmpty(errorCodeStr))
							{
								errorCodeStr = "播报出错";
							}
							getISynthesizeListener().onError(errorCodeStr, errorCodeInt);
						}
						else
						{
							// Code 0 means this paragraph's broadcast finished, so the next one
							// starts or the whole run ends.
							handleParaBroadcastFinish();
						}
					}
					break;
				}
				case audio_data_end:
					// Forwarded on every audio_data_end in this scene, before the pre-synthesis
					// bookkeeping.
					getISynthesizeListener().onMscSessionEnd(errorCode);

					if (mPreSynthesizeWorking)
					{
						mIsPreSynthesizing = false;

						if (RaErrorCode.SUCCESS.equals(errorCode))
						{
							Logging.d(TAG, "handleSynthesizeEvent() preSynthesize success");
							// Example with mPreSynthesizeParasCount 1: the first success moves the
							// index from -1 to 0 and queues paragraph 1; the next moves it to 1
							// and stops until playback reaches paragraph 1.
							mLatestPreSynthesizedParasIndex++;
							tryPreSynthesizeNextPara();
						}
						else
						{
							Logging.d(TAG, "handleSynthesizeEvent() preSynthesize failed, don't need to preSynthesize ever");
							// 错误码 -1024 不视为预合成失败.
							if (!"-1024".equals(errorCode))
							{
								mIsPreSynthesizeFailed = true;
							}
						}
					}
					break;
				case prepared:
					getISynthesizeListener().onPrepared();
					break;

				case play_start:
					getISynthesizeListener().onPlayStart();
					break;
			}
		}
	}

	private void tryPreSynthesizeNextPara()
	{
		Logging.d(TAG, "tryPreSynthesizeNextPara() mLatestPreSynthesizedParasIndex = " + mLatestPreSynthesizedParasIndex + ", mCurrentSynthesizeParasIndex = " +
				mCurrentSynthesizeParasIndex + ", mPreSynthesizeParasCount = " + mPreSynthesizeParasCount + ", mTotalParas = " + mTotalParas);
		// Each guard stops the chain: a request in flight, an earlier failure, the last paragraph
		// reached, or the window full.
		if (mIsPreSynthesizing)
		{
			Logging.d(TAG, "tryPreSynthesizeNextPara() mIsPreSynthesizing = true, return");
		}
		else if (mIsPreSynthesizeFailed)
		{
			Logging.d(TAG, "tryPreSynthesizeNextPara() last preSynthesize failed, return");
		}
		else if (mLatestPreSynthesizedParasIndex >= (mTotalParas - 1))
		{
			Logging.d(TAG, "tryPreSynthesizeNextPara() all paras preSynthesized, return");
		}
		else if (mLatestPreSynthesizedParasIndex >= mCurrentSynthesizeParasIndex + mPreSynthesizeParasCount)
		{
			Logging.d(TAG, "tryPreSynthesizeNextPara() max paras(" + mPreSynthesizeParasCount + ") preSynthesized, return");
		}
		else
		{
			// The tail is copied and then advanced with getNextParas, so after the offer the tail
			// always stands for the latest pre-synthesized paragraph.
			LargeTxtSplitter.ParaVisitor lastParaVisitor = mVisitorQueue.peekLast().copy();

			if (lastParaVisitor.hasNextParas())
			{
				Logging.d(TAG, "tryPreSynthesizeNextPara() has next paras, preSynthesize it");
				String textToPreSynthesize = lastParaVisitor.getNextParas();
				Logging.d(TAG, "tryPreSynthesizeNextPara() preSynthesize text = " + textToPreSynthesize);
				mVisitorQueue.offer(lastParaVisitor);
				mSynthesizeController.preSynthesize(textToPreSynthesize);
				mIsPreSynthesizing = true;
			}
			else
			{
				Logging.d(TAG, "tryPreSynthesizeNextPara() has no next paras, ignore");
			}
		}

	}

	private void handleParaBroadcastFinish()
	{
		Logging.d(TAG, "handleParaBroadcastFinish()");
		if (mLargeTxtSplitter.getDefaultVisitor().hasNextParas())
		{
			Logging.d(TAG, "handleParaBroadcastFinish() has next paras, synthesize it");
			// The new paragraph starts from its first character; mBroadcastLastPos is reset inside
			// broadcastCurrentParasText.
			mCurrentParasText = mLargeTxtSplitter.getDefaultVisitor().getNextParas();
			mSentenceOffset = 0;
			broadcastCurrentParasText();
		}
		else
		{
			Logging.d(TAG, "handleParaBroadcastFinish() has no next paras, broadcast finish");
			handleBroadcastFinish();
		}
	}

	private void handleBroadcastFinish()
	{
		Logging.d(TAG, "handleBroadcastFinish()");
		// The reset happens before onFinish, so a listener that starts a new run from onFinish is
		// not undone by it.
		EventBusManager.unregisterSafe(this, EventType.SYNTHESIZE);
		resetState();
		getISynthesizeListener().onFinish();
	}

	/**
	 * 恢复暂停的朗读...
	 */
	public void resumeSynthesize()
	{
		Logging.d(TAG, "resumeSynthesize()");
		// Resume only applies to a started session that is not currently playing.
		if (mIsIdle || mIsPlaying)
		{
			Logging.d(TAG, "resumeSynthesize() (mIsIdle || mIsPlaying) is true, return");
		}
		else
		{
			// 如果是当前的朗读场景... 才可以进行恢复..否则重新开始播报.
			if (mSynthesizeController.getSynthesizeScene() == mSynthesizeScene && !mNeedRebroadcastWhenResume)
			{
				// Resume goes to the controller only if it still holds this scene and no stop,
				// interrupt or error has marked the session for a rebroadcast.
				mSynthesizeController.resumeSynthesize();
			}
			else
			{
				// Otherwise speech restarts from the start of the current sentence, which also
				// registers for events again.
				rebroadcastCurrentSentence();
			}
		}
	}

	private ISynthesizeListener getISynthesizeListener()
	{
		return AsyncProxy.getNonNull(mISynthesizeListener, ISynthesizeListener.class);
	}

	/**
	 * 停止朗读, 恢复时重新播报当前句子.
	 */
	public void stopSynthesize()
	{
		Logging.d(TAG, "stopSynthesize()");
		// Proceeds when a session began, or when a paragraph is loaded but no begin event has
		// arrived yet.
		if (mIsIdle && mCurrentParasText == null)
		{
			Logging.d(TAG, "stopSynthesize() mIsIdle is true, return");
		}
		else
		{
			// After unregistering, later controller events such as finish are not seen, while the
			// text and offsets are kept for the rebroadcast on resume.
			EventBusManager.unregisterSafe(this, EventType.SYNTHESIZE);
			// A stop before the begin event also leaves a started session, so resume rebroadcasts.
			mIsIdle = false;
			mIsPlaying = false;
			mNeedRebroadcastWhenResume = true;
			// The listener sees a pause rather than a finish, because the session can be resumed.
			getISynthesizeListener().onPause();
			if (mSynthesizeController.getSynthesizeScene() == mSynthesizeScene)
			{
				mSynthesizeController.finishSynthesize();
			}
		}
	}

	/**
	 * Unlike stopSynthesize, this discards all state and makes no listener callback, so a later
	 * resume returns early.
	 */
	public void finishSynthesize()
	{
		Logging.d(TAG, "finishSynthesize()");
		if (mIsIdle && mCurrentParasText == null)
		{
			Logging.d(TAG, "finishSynthesize() mIsIdle is true, return");
		}
		else
		{
			EventBusManager.unregisterSafe(this, EventType.SYNTHESIZE);
			resetState();
			if (mSynthesizeController.getSynthesizeScene() == mSynthesizeScene)
			{
				mSynthesizeController.finishSynthesize();
			}
		}
	}

	public void setISynthesizeListener(ISynthesizeListener synthesizeListener)
	{
		mISynthesizeListener = synthesizeListener;
	}

	public void setWordSplitterThreshold(int maxWord)
	{
		// Values of zero or less are ignored; the threshold is used at the next split.
		if (maxWord > 0)
		{
			mLargeTxtSplitter.setMaxWord(maxWord);
		}
	}

	public void setPreSynthesizeParasCount(int preSynthesizeParasCount)
	{
		// Sets the window size used by tryPreSynthesizeNextPara.
		this.mPreSynthesizeParasCount = preSynthesizeParasCount;
	}

	public void setPreSynthesizeEnable(boolean enable)
	{
		// Applies from the next paragraph broadcast, where it is copied into
		// mPreSynthesizeWorking.
		this.mPreSynthesizeEnable = enable;
	}

	/**
	 * False from the first begin event, or after stopSynthesize, until a reset.
	 */
	public boolean isIsIdle()
	{
		return mIsIdle;
	}

	public String getCurrentParasText()
	{
		return mCurrentParasText;
	}

	public boolean isPlaying()
	{
		return mIsPlaying;
	}
}
