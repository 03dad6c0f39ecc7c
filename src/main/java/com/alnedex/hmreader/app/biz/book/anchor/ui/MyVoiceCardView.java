/*
 * Binds one voice the user created into a list card, with three display states: finished, still
 * being made (progress and time left), and failed. It also shows a listener count or a private
 * label, and at most one recommendation-status flag. Taps are routed by the voice's status code.
 * All taps and the accelerate button are ignored while the list's MyVoiceActions is in producing
 * mode, which shows a delete button instead. Accelerating opens the image share flow. When the
 * share completes, it queries the share report, copies the returned voice into the item's data,
 * notifies the optional data-change listener, and shows a speed-up dialog whose continue action
 * runs the share flow again.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;


import io.reactivex.schedulers.Schedulers;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.HMToast;
import com.iflytek.lab.widget.recyclerview.IDataBinder;
import com.iflytek.lab.widget.recyclerview.ItemData;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.anchor.action.MyVoiceListPresenter;
import com.alnedex.hmreader.app.biz.book.anchor.data.remote.MyVoiceListDataSource;
import com.alnedex.hmreader.app.biz.book.anchor.helper.AnchorApplyHistory;
import com.alnedex.hmreader.app.biz.book.anchor.helper.AnchorShare;
import com.alnedex.hmreader.app.biz.common.image.ImageOptions;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity;
import com.alnedex.hmreader.app.biz.config.PreferenceConfig;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.domain.ShareReportItem;
import com.alnedex.hmreader.app.biz.keepvoice.local.KeepVoiceStat;
import com.alnedex.hmreader.app.biz.share.ShareCallback;

import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class MyVoiceCardView extends FrameLayout implements IDataBinder<Pair<Boolean, HMUserVoice>> {

    private static final String TAG = "MyVoiceCardView";

    private View mNewFlagImg;

    private ImageView mAnchorImg;
    private View mAnchorShadowImg;
    private TextView mProgressTxt;
    private TextView mRemainTimeTxt;
    private TextView mErrorTxt;

    private TextView mVoiceNameTxt;
    private View mAnchorVerifiedView;
    private ImageView mSexFlagImg;

    private View mInviteAccelerateBtn;

    private Group mUsePersonCountArea;
    private TextView mUsePersonCountTxt;

    private View mDeleteBtn;

    private View mRecommendingFlag;
    private View mApplyingFlag;
    private View mApplyFailFlag;

    private TextView mApplyingText;

    private ImageView mListenCountFlagView;

    public MyVoiceCardView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_my_voice_card, this);
        mAnchorImg = (ImageView) findViewById(R.id.anchor_bg);
        mAnchorShadowImg = findViewById(R.id.anchor_img_shadow);
        mProgressTxt = (TextView) findViewById(R.id.progress);
        mRemainTimeTxt = (TextView) findViewById(R.id.remain_time);
        mErrorTxt = (TextView) findViewById(R.id.error_msg);
        mNewFlagImg = findViewById(R.id.new_flag);
        mVoiceNameTxt = (TextView) findViewById(R.id.anchor_name);
        mAnchorVerifiedView = findViewById(R.id.tag_verified);
        mSexFlagImg = (ImageView) findViewById(R.id.sex_flag);
        mInviteAccelerateBtn = findViewById(R.id.invite_accelerate_btn);
        mUsePersonCountArea = (Group) findViewById(R.id.listen_count_area);
        mUsePersonCountTxt = (TextView) findViewById(R.id.listen_count);
        mDeleteBtn = findViewById(R.id.delete_btn);
        mRecommendingFlag = findViewById(R.id.recommending_flag);
        mApplyingFlag = findViewById(R.id.applying_flag);
        mApplyFailFlag = findViewById(R.id.apply_fail_flag);
        mApplyingText = (TextView) findViewById(R.id.applying_text);
        mListenCountFlagView = (ImageView) findViewById(R.id.listen_count_flag);
    }

    @Override
    public void bindData(Pair<Boolean, HMUserVoice> data, final ItemData itemData, int position) {
        final HMUserVoice hmUserVoice = data.second;
        // The first element of the pair enables the "new" badge for finished voices.
        boolean newFlagFocus = data.first;
        final MyVoiceListPresenter.MyVoiceActions actions = (MyVoiceListPresenter.MyVoiceActions) itemData
                .getExtra(MyVoiceListPresenter.EXTRA_KEY);
        Glide.with(getContext()).load(hmUserVoice.absoluteIconUrl()).apply(ImageOptions.defaultOptions).into(mAnchorImg);

        // For a finished voice, all progress and error overlays are hidden. For an unfinished one
        // the shadow is shown, with progress text while making and the error text otherwise.
        if (hmUserVoice.isSuccess()) {
            mErrorTxt.setVisibility(GONE);
            mProgressTxt.setVisibility(GONE);
            mRemainTimeTxt.setVisibility(GONE);
            mAnchorShadowImg.setVisibility(GONE);
            // The badge needs both the list's flag and PreferenceConfig.isCompleteUserVoiceShown
            // for this voice.
            if (newFlagFocus && PreferenceConfig.isCompleteUserVoiceShown(hmUserVoice)) {
                mNewFlagImg.setVisibility(VISIBLE);
            } else {
                mNewFlagImg.setVisibility(GONE);
            }
        } else {
            mNewFlagImg.setVisibility(GONE);
            mAnchorShadowImg.setVisibility(VISIBLE);
            if (hmUserVoice.isMaking()) {
                mErrorTxt.setVisibility(GONE);
                mProgressTxt.setVisibility(VISIBLE);
                mRemainTimeTxt.setVisibility(VISIBLE);
                String percent = hmUserVoice.percent;
                // A null percent, or one starting with "-", is shown as "0%". For example, "-5"
                // becomes "0%" and "42" stays "42%"; any other string is shown as given.
                if (percent == null) {
                    percent = "0";
                } else if (percent.startsWith("-")) {
                    percent = "0";
                }
                mProgressTxt.setText(percent + "%");
                long remainTime = hmUserVoice.remainTime;
                // Remaining minutes below 1 are shown as 1, so 0 reads "约剩余1分钟".
                if (remainTime < 1) {
                    remainTime = 1;
                }
                mRemainTimeTxt.setText("约剩余" + remainTime + "分钟");
            } else {
                mErrorTxt.setVisibility(VISIBLE);
                mProgressTxt.setVisibility(GONE);
                mRemainTimeTxt.setVisibility(GONE);
            }
        }
        mVoiceNameTxt.setText(hmUserVoice.voiceName);
        mAnchorVerifiedView.setVisibility(hmUserVoice.isVerified() ? VISIBLE : GONE);
        if (hmUserVoice.sex == HMUserVoice.SEX_UNKNOWN) {
            mSexFlagImg.setVisibility(GONE);
        } else {
            mSexFlagImg.setVisibility(VISIBLE);
            if (hmUserVoice.isMale()) {
                mSexFlagImg.setImageResource(R.drawable.ic_sex_male);
                mSexFlagImg.setBackgroundResource(R.drawable.bg_gender_male);
            } else {
                mSexFlagImg.setImageResource(R.drawable.ic_sex_female);
                mSexFlagImg.setBackgroundResource(R.drawable.bg_gender_female);
            }
        }
        // While the voice is being made, the accelerate button replaces the listener-count area,
        // and the two are never shown together.
        if (hmUserVoice.isMaking()) {
            mInviteAccelerateBtn.setVisibility(VISIBLE);
            mInviteAccelerateBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!actions.isProducing()) {
                        handleAccelerate(hmUserVoice, itemData);
                    }
                }
            });
            mUsePersonCountArea.setVisibility(GONE);
        } else {
            mInviteAccelerateBtn.setVisibility(GONE);
            mUsePersonCountArea.setVisibility(VISIBLE);
            int usePersonCount = hmUserVoice.receiveNum;
            // A negative listener count is clamped to 0 before display.
            if (usePersonCount < 0) {
                usePersonCount = 0;
            }
            // A receiveStatus of 1 shows the listener count with the listen icon; any other value
            // shows the private-anchor label and icon instead.
            if (hmUserVoice.receiveStatus == 1) {
                mUsePersonCountTxt.setText(String.valueOf(usePersonCount) + "人在听");
                mListenCountFlagView.setBackgroundResource(R.drawable.ic_listen_count_flag);
            } else {
                mUsePersonCountTxt.setText("私密主播");
                mListenCountFlagView.setBackgroundResource(R.drawable.ic_private_anchor);
            }
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The open stat is reported on every tap, even when producing mode then ignores
                // it.
                KeepVoiceStat.reportVoiceOpen();
                if (!actions.isProducing()) {
                    // Status 0 shows a failure toast, -1 and 2 show an in-progress toast, and 1
                    // opens the detail screen; any other code does nothing after the stat.
                    switch (hmUserVoice.status) {
                        case 0:
                            HMToast.show(getContext(), "主播制作失败");
                            break;
                        case -1:
                        case 2:
                            HMToast.show(getContext(), "主播制作中");
                            break;
                        case 1:
                            // Tapping a finished voice hides a visible apply-fail flag and records
                            // the voice in AnchorApplyHistory. refreshStatusFlag consults that
                            // same history through canApply when deciding whether to show the
                            // flag.
                            if (mApplyFailFlag.getVisibility() == VISIBLE) {
                                mApplyFailFlag.setVisibility(GONE);
                                AnchorApplyHistory.getInstance().add(hmUserVoice);
                            }
                            // The voice is marked as listened before the optional data-change
                            // listener, stored in the item extras under
                            // MyVoiceListDataSource.sourceTag, is told that the data changed.
                            PreferenceConfig.markCompleteUserVoiceListened(hmUserVoice);
                            MyVoiceListDataSource.DataChangeListener dataChangeListener = (MyVoiceListDataSource.DataChangeListener) itemData
                                    .getExtra(MyVoiceListDataSource.sourceTag);
                            if (dataChangeListener != null) {
                                dataChangeListener.onDataChanged();
                            }
                            HMBaseActivity activity = (HMBaseActivity) getContext();
                            AnchorDetailActivity.showAnchorDetail(activity, hmUserVoice, activity.getLogBundle());
                            break;
                    }
                }
            }
        });
        // Producing mode shows the delete button, which hands this voice to the actions object.
        if (actions.isProducing()) {
            mDeleteBtn.setVisibility(VISIBLE);
            mDeleteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actions.deleteVoice(hmUserVoice);
                }
            });
        } else {
            mDeleteBtn.setVisibility(GONE);
        }
        // The status flags are refreshed last, on every bind.
        refreshStatusFlag(hmUserVoice, actions);
    }

    /**
     * Guide page opened, with the title "求推荐攻略", from the apply-fail flag.
     */
    private static final String RECOMMEND_GUIDE_URL = "http://guide.example/pages/home/channel_770.html?1544077813109";

    /**
     * All three flags are hidden first, then at most one is shown, checked in this order:
     * recommending, pending review, cancel-recommend pending review, and not passed. The
     * not-passed flag appears only while AnchorApplyHistory.canApply allows it, and only that flag
     * gets a tap listener.
     */
    private void refreshStatusFlag(final HMUserVoice hmUserVoice, final MyVoiceListPresenter.MyVoiceActions actions) {
        mApplyingFlag.setVisibility(GONE);
        mApplyFailFlag.setVisibility(GONE);
        mRecommendingFlag.setVisibility(GONE);
        if (hmUserVoice.recomdStatus()) {
            mRecommendingFlag.setVisibility(VISIBLE);
        } else if (hmUserVoice.reviewRecomdStatus()) {
            mApplyingFlag.setVisibility(VISIBLE);
            mApplyingText.setText("待审核");
        } else if (hmUserVoice.cancelReviewRecomdStatus()) {
            mApplyingFlag.setVisibility(VISIBLE);
            mApplyingText.setText("取消推荐待审核");
        } else if (hmUserVoice.notPassedRecomdStatus() && AnchorApplyHistory.getInstance().canApply(hmUserVoice)) {
            mApplyFailFlag.setVisibility(VISIBLE);
            mApplyFailFlag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!actions.isProducing()) {
                        HMWebViewActivity.start(getContext(), "求推荐攻略", RECOMMEND_GUIDE_URL);
                    }
                }
            });
        }
    }

    /**
     * The Disposable returned by subscribe is not kept, so the report query runs to completion
     * independently of this view.
     */
    @SuppressLint("CheckResult")
    private void handleAccelerate(final HMUserVoice hmUserVoice, final ItemData itemData) {
        // The share-end stat is reported as soon as accelerate starts, before the share sheet
        // opens.
        KeepVoiceStat.reportShareEnd();
        // Share errors and cancellations are ignored; only a completed share goes on to query the
        // share report.
        ModuleRegistry.getShareModule().shareImage(getContext(), new ShareCallback() {
            @Override
            public void onError(String platform, int action, Throwable t) {
            }

            @Override
            public void onCancel(String platform, int action) {
            }

            @Override
            public void onComplete(final String platform, int i2, HashMap<String, Object> his) {
                KeepVoiceStat.reportInvite("2", String.valueOf(platform));
                // The report is queried by user id and the voice's batchId, and results are
                // observed on the main thread because the handlers touch views and show a dialog.
                ModuleRegistry.getKeepVoiceModule()
                        .getUserVoiceModel()
                        .queryShareReport(ModuleRegistry.getUserModule().getUserId(), hmUserVoice.batchId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<DTO<ShareReportItem>>() {
                            public void accept(DTO<ShareReportItem> d) throws Exception {
                                if (d.success()) {
                                    // The voice is re-read from the item's current data rather
                                    // than the captured one, and copyFrom updates it in place, so
                                    // the list's own object gets the new fields.
                                    final HMUserVoice currentVoice = ((Pair<Boolean, HMUserVoice>)itemData.getData()).second;
                                    final ShareReportItem data = d.data;
                                    currentVoice.copyFrom(data.hmUserVoice);
                                    MyVoiceListDataSource.DataChangeListener dataChangeListener = (MyVoiceListDataSource.DataChangeListener)
                                            itemData.getExtra(MyVoiceListDataSource.sourceTag);
                                    if (dataChangeListener != null) {
                                        dataChangeListener.onDataChanged();
                                    }
                                    // Choosing to continue in the speed-up dialog runs
                                    // handleAccelerate again with the updated voice, repeating the
                                    // whole share flow.
                                    AnchorShare.showSpeedUpDialog(getContext(), data.shareReport, new AnchorShare.ShareCallback() {
                                        @Override
                                        public void onContinueSpeedUp() {
                                            handleAccelerate(currentVoice, itemData);
                                        }
                                    });

                                } else {
                                    // A failed report is only logged, with its error type, return
                                    // code and message; the user sees nothing.
                                    Logging.e(TAG, "加速失败: " + d.errorType + ", code=" + d.returnCode + ", desc=" + d.message);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            public void accept(Throwable e) throws Exception {
                                Logging.e(TAG, "加速异常", e);
                            }
                        });
            }

            @Override
            public void onStateChanged(int i) {
                // Each share state change is logged and reported as a share-source stat carrying
                // the state number.
                Logging.i("tracer", "tracer type = " + i);
                KeepVoiceStat.reportShareSource("1", String.valueOf(i));
            }
        });
    }
}
