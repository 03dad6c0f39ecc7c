/*
 * Shows one voice anchor's detail page in an embedded browser fragment, opened from one of several
 * sources. The static launchers put the anchor object and a source code into the intent. onCreate
 * turns these into a title, a batch id, an anchor type and the more-button flag, builds the page
 * URL, and hands the anchor to a JS bridge attached to the fragment. For the user-voice source,
 * the more button opens a popup to edit, manage, delete, withdraw a recommendation or switch
 * public/private. Changes travel as UserVoiceEvent posts on the KEEP_VOICE bus, which this
 * activity also receives (registered in onCreate, unregistered in onDestroy) to update the title,
 * the bridge and the page.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;


import io.reactivex.schedulers.Schedulers;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.helper.AnchorVoiceManager;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.converter.jsbridge.AnchorJsInterface;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.local.KeepVoiceStat;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAnchor;
import com.alnedex.hmreader.app.biz.user.IUserModule;
import com.alnedex.hmreader.app.event.CodeMessageEvent;
import com.alnedex.hmreader.app.event.UserVoiceEvent;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AnchorDetailActivity extends HMBaseActivity {
    public static final String TAG = "UserVoiceDetailActivity";
    /**
     * Intent extra keys read back by parseIntent. Each launcher puts exactly one of the three
     * anchor extras plus KEY_FROM_TYPE.
     */
    public static final String KEY_VIRTUAL_RESULT_INFO = "key.virtual.result.info";
    public static final String KEY_USER_VOICE_INFO = "key.user.voice.info";
    public static final String KEY_OPP_ANCHOR_INFO = "key.opp.anchor.info";
    public static final String KEY_FROM_TYPE = "key.from.type";

    /**
     * Source codes kept in fromType. They are also sent to the page as the fromType URL parameter
     * and to the JS bridge. Any other value, possible through showAnchorDetailFromTab, takes the
     * generic user-voice branch with the more button hidden.
     */
    public static final int FROM_LISTEN = 0;
    public static final int FROM_OPP = 3;
    public static final int FROM_USER_VOICE = 4;

    private TextView titleView;
    private View backImage, moreButton;
    private BrowserFragment browserFragment;
    private AnchorJsInterface jsInterface;

    /**
     * True only for FROM_USER_VOICE; it decides whether the more button is visible.
     */
    private boolean showMore;

    private int darkTextColor, lightTextColor;

    /**
     * At most one of these three is set by parseIntent, matching fromType. userVoice can later be
     * replaced by bus events, the edit dialog or the cancel-publish dialog.
     */
    private HMUserVoice userVoice;
    private OppAnchor oppAnchor;
    private VirtualResult virtualResult;

    private String title;
    /**
     * Both are set in parseIntent and sent as URL parameters. They stay null when the expected
     * extra is absent.
     */
    private String batchId;
    private int fromType;
    private String anchorType;

    /**
     * The popup currently shown, or null once dismissMorePopup has run.
     */
    private PopupWindow morePopup;
    Drawable deleteIcon, editIcon;


    /**
     * The caller's arguments are copied first, so the anchor and from-type extras written
     * afterwards overwrite any entries with the same keys.
     */
    public static void showAnchorDetailFromOpp(HMBaseActivity activity, OppAnchor anchor, Bundle arguments) {
        Intent intent = new Intent(activity, AnchorDetailActivity.class);
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        intent.putExtra(KEY_OPP_ANCHOR_INFO, anchor);
        intent.putExtra(KEY_FROM_TYPE, FROM_OPP);
        activity.startActivity(intent);
    }

    public static void showAnchorDetail(HMBaseActivity activity, HMUserVoice userVoice, Bundle arguments) {
        Intent intent = new Intent(activity, AnchorDetailActivity.class);
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        intent.putExtra(KEY_USER_VOICE_INFO, userVoice);
        intent.putExtra(KEY_FROM_TYPE, FROM_USER_VOICE);
        activity.startActivity(intent);
    }

    /**
     * Unlike the other launchers, the source code is chosen by the caller.
     */
    public static void showAnchorDetailFromTab(HMBaseActivity activity, HMUserVoice voice, int fromType, Bundle arguments) {
        Intent intent = new Intent(activity, AnchorDetailActivity.class);
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        intent.putExtra(KEY_USER_VOICE_INFO, voice);
        intent.putExtra(KEY_FROM_TYPE, fromType);
        activity.startActivity(intent);
    }

    /**
     * Accepts any Activity rather than only HMBaseActivity.
     */
    public static void showAnchorDetailForVirtualResult(Activity activity, VirtualResult result, Bundle arguments) {
        Intent intent = new Intent(activity, AnchorDetailActivity.class);
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        intent.putExtra(KEY_VIRTUAL_RESULT_INFO, result);
        intent.putExtra(KEY_FROM_TYPE, FROM_LISTEN);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_detail);
        // parseIntent must run first: initViews needs title and showMore, initJsInterface needs
        // fromType and the anchor objects, buildUrlParams needs batchId and anchorType, and
        // reportPageStat reads all of them.
        parseIntent();
        initColors();
        initViews();
        initJsInterface();
        String url = AppConfigHelper.buildLsShareUrl(buildUrlParams());
        Logging.d(TAG, "getAnchorDetailUrl anchorDetailUrl = " + url);

        // Registers for KEEP_VOICE events so onMyVoiceChanged receives UserVoiceEvent posts,
        // including those this activity posts itself.
        EventBusManager.register(this, EventType.KEEP_VOICE);
        browserFragment = BrowserFragment.newInstance(url, getLogBundle());
        browserFragment.setJsBridge(jsInterface);
        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, browserFragment).commitAllowingStateLoss();
        reportPageStat();
    }

    /**
     * The two icons are loaded once and reused by every popup; applyMenuStyles gives them bounds
     * before attaching them.
     */
    private void initColors() {
        darkTextColor = getResources().getColor(R.color.gray_3);
        lightTextColor = getResources().getColor(R.color.color_999999);
        deleteIcon = context.getResources().getDrawable(R.drawable.ic_delete_anchor_gray);
        editIcon = context.getResources().getDrawable(R.drawable.ic_anchor_edit_gray);
    }

    /**
     * Passes the source as text and the one anchor object that parseIntent filled. The user-voice
     * branch and the fallback branch do the same thing.
     */
    private void initJsInterface() {
        jsInterface = new AnchorJsInterface(this);
        jsInterface.setFromType(String.valueOf(fromType));

        if (fromType == FROM_OPP) {
            jsInterface.setAnchor(oppAnchor);
        } else if (fromType == FROM_LISTEN) {
            jsInterface.setVirtualResult(virtualResult);
        } else if (fromType == FROM_USER_VOICE) {
            jsInterface.setUserVoice(userVoice);
        } else {
            jsInterface.setUserVoice(userVoice);
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // An intent without a source code is treated as FROM_LISTEN.
        fromType = intent.getIntExtra(KEY_FROM_TYPE, FROM_LISTEN);
        if (fromType == FROM_LISTEN) {
            showMore = false;
            virtualResult = (VirtualResult) intent.getSerializableExtra(KEY_VIRTUAL_RESULT_INFO);
            if (virtualResult != null) {
                // Types 0 and 1 use the anchor id as batchId with anchorType "1"; any other type
                // uses its tag with "2". For example, type 2 gives batchId = tag and anchorType
                // "2".
                int type = virtualResult.virtualAnchor.type;
                if (type == 0 || type == 1) {
                    batchId = virtualResult.virtualAnchor.id;
                    anchorType = "1";
                } else {
                    batchId = virtualResult.virtualAnchor.tag;
                    anchorType = "2";
                }
                if (StringUtils.isNotBlank(virtualResult.virtualAnchor.name)) {
                    // A blank name leaves title null, and initViews then keeps the layout's own
                    // title text.
                    title = virtualResult.virtualAnchor.name;
                }
            }
        } else if (fromType == FROM_OPP) {
            showMore = false;
            oppAnchor = (OppAnchor) intent.getSerializableExtra(KEY_OPP_ANCHOR_INFO);
            if (oppAnchor != null) {
                batchId = oppAnchor.id;
                // The anchor type is passed on as the decimal text of the object's numeric type.
                anchorType = String.valueOf(oppAnchor.type);
                if (StringUtils.isNotBlank(oppAnchor.name)) {
                    title = oppAnchor.name;
                }
            }
        } else if (fromType == FROM_USER_VOICE) {
            showMore = true;
            userVoice = (HMUserVoice) intent.getSerializableExtra(KEY_USER_VOICE_INFO);
            if (userVoice != null) {
                batchId = userVoice.batchId;
                anchorType = String.valueOf(userVoice.type);
                if (StringUtils.isNotBlank(userVoice.voiceName)) {
                    title = userVoice.voiceName;
                }
            }
        } else {
            showMore = false;
            userVoice = (HMUserVoice) intent.getSerializableExtra(KEY_USER_VOICE_INFO);
            if (userVoice != null) {
                batchId = userVoice.batchId;
                anchorType = String.valueOf(userVoice.type);
                if (StringUtils.isNotBlank(userVoice.voiceName)) {
                    title = userVoice.voiceName;
                }
            }
        }
    }

    private void initViews() {
        backImage = findViewById(R.id.back_image);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = findViewById(R.id.title);
        if (StringUtils.isNotBlank(title)) {
            titleView.setText(title);
        }
        moreButton = findViewById(R.id.btn_more);
        // INVISIBLE rather than GONE, so the hidden button still keeps its space in the title bar.
        moreButton.setVisibility(showMore ? View.VISIBLE : View.INVISIBLE);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeepVoiceStat.reportVoiceOpen();
                showMoreMenu();
            }
        });
    }

    /**
     * Runs on the main thread for UserVoiceEvent posts. The held voice is replaced even when the
     * event carries null, but the title changes only for a non-blank name. The page reloads only
     * when needRefresh is set, and position 1 also opens the share-success dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMyVoiceChanged(UserVoiceEvent event) {
        Logging.d(TAG, "onMyVoiceChanged() event = " + event);
        userVoice = event.voice;
        if (userVoice != null && StringUtils.isNotBlank(userVoice.voiceName)) {
            titleView.setText(userVoice.voiceName);
        }
        if (jsInterface != null) {
            jsInterface.setUserVoice(userVoice);
        }
        if (browserFragment != null && event.needRefresh) {
            browserFragment.refresh();
        }
        if (event.position == 1) {
            new ShareSuccessDialog(context, userVoice).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_ANCHOR_DETAIL";
    }

    @Override
    public String getStatisticsPageName2() {
        return "主播详情";
    }


    /**
     * Does nothing when no user voice is held. Each call inflates and shows a new focusable popup
     * 125dp wide.
     */
    private void showMoreMenu() {
        if (userVoice != null) {
            View view = LayoutInflater.from(this).inflate(R.layout.anchor_detail_more_layout, null);
            morePopup = new PopupWindow(view, CommonUtils.dp2px(this, 125), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            TextView editAnchor = (TextView) view.findViewById(R.id.btn_edit_anchor);
            TextView givingRecord = (TextView) view.findViewById(R.id.btn_giving_record);
            TextView delete = (TextView) view.findViewById(R.id.btn_delete);
            TextView cancelRecommend = (TextView) view.findViewById(R.id.cancel_recommend);
            TextView setVoiceReceiveStatus = (TextView) view.findViewById(R.id.set_receive_status);
            View divider = view.findViewById(R.id.divider3); //撤销推荐

            applyMenuStyles(editAnchor, delete, cancelRecommend, setVoiceReceiveStatus, divider);

            editAnchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Own voices that are pending review, pending withdrawal or under
                    // recommendation cannot be edited. These cases return after a toast and leave
                    // the popup open.
                    if (userVoice.isMadeByMyself()) {
                        if (userVoice.reviewRecomdStatus() || userVoice.cancelReviewRecomdStatus()) {
                            showToast("待审核的主播暂不支持编辑");
                            return;
                        } else if (userVoice.recomdStatus()) {
                            showToast("推荐中主播暂不支持编辑");
                            return;
                        }
                    }


                    editVoice();
                    dismissMorePopup();
                }
            });
            givingRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeepVoiceStat.reportVoicePageLeave();
                    MyVoiceManageActivity.manage(AnchorDetailActivity.this, userVoice, getLogBundle());
                    dismissMorePopup();
                }
            });
            // The popup is closed by deleteCallback.onDeleteStart, not here.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeepVoiceStat.reportVoiceBatchView(userVoice.batchId);
                    AnchorVoiceManager.showDeleteDialog(AnchorDetailActivity.this, userVoice, deleteCallback);
                }
            });

            cancelRecommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If withdrawal of the user's own voice is already pending, only a toast is
                    // shown. Otherwise the withdraw dialog is created, and on success it stores
                    // the new voice and posts it on KEEP_VOICE, which comes back through
                    // onMyVoiceChanged.
                    if (userVoice.isMadeByMyself() && userVoice.cancelReviewRecomdStatus()) {
                        showToast("申请已提交，请耐心等待，如有疑问请联系客服");
                    } else {
                        KeepVoiceStat.reportVoiceDelete();
                        CancelPublishVoiceDialog.newInstance(AnchorDetailActivity.this, userVoice,
                                new CancelPublishVoiceDialog.PublishListener() {
                                    @Override
                                    public void onPublished(HMUserVoice userVoice) {
                                        AnchorDetailActivity.this.userVoice = userVoice;
                                        EventBusManager.post(EventType.KEEP_VOICE, new UserVoiceEvent(userVoice));
                                    }
                                });
                        dismissMorePopup();
                    }
                }
            });

            setVoiceReceiveStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same review and recommendation guard as the edit item.
                    if (userVoice.isMadeByMyself()) {
                        if (userVoice.reviewRecomdStatus() || userVoice.cancelReviewRecomdStatus()) {
                            showToast("待审核的主播暂不支持设置");
                            return;
                        } else if (userVoice.recomdStatus()) {
                            showToast("推荐中主播暂不支持设置");
                            return;
                        }
                    }

                    // receiveStatus 1 means public, so making it private needs confirmation in a
                    // dialog and then submits "0". Any other status submits "1" at once. The popup
                    // is dismissed in both cases, and the confirmation dialog stays up.
                    if (userVoice.receiveStatus == 1) {
                        new AlertDialog(AnchorDetailActivity.this)
                                .setMessage("设为私密后，已领取用户仍可使用。若不想被使用，请删除主播。")
                                .setLeftButton("取消", null)
                                .setRightButton("设为私密", new AlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        updateReceiveStatus(userVoice, "0");
                                    }
                                }).show();//设为私密
                    } else {
                        updateReceiveStatus(userVoice, "1");
                    }
                    dismissMorePopup();
                }
            });

            // A transparent background with outside touch enabled lets a tap outside close the
            // popup. The popup is placed 30dp left of and 7dp above the default drop-down position
            // under the more button.
            morePopup.setBackgroundDrawable(new ColorDrawable(0));
            morePopup.setOutsideTouchable(true);
            morePopup.showAsDropDown(moreButton, -CommonUtils.dp2px(this, 30), -CommonUtils.dp2px(this, 7));
        }
    }

    //自己录制的主播按推荐状态调整菜单样式，其他主播隐藏编辑、撤销推荐和公开/私密设置
    private void applyMenuStyles(TextView editAnchor, TextView delete,
                                 TextView cancelRecommend, TextView setVoiceReceiveStatus, View divider) {
        if (userVoice.isMadeByMyself()) {

            // Any status other than initial or not-passed greys the edit and delete items and
            // half-fades the status item. This is only visual, because the click handlers make
            // their own checks. The withdraw item appears only while recommended or while
            // withdrawal is pending.
            if (!userVoice.initRecomdStatus() && !userVoice.notPassedRecomdStatus()) {
                editAnchor.setTextColor(lightTextColor);
                editIcon.setBounds(0, 0, editIcon.getMinimumWidth(), editIcon.getMinimumHeight());
                editAnchor.setCompoundDrawables(editIcon, null, null, null);
                delete.setTextColor(lightTextColor);
                setVoiceReceiveStatus.setAlpha(0.5f);
                deleteIcon.setBounds(0, 0, deleteIcon.getMinimumWidth(), deleteIcon.getMinimumHeight());
                delete.setCompoundDrawables(deleteIcon, null, null, null);
                if (userVoice.recomdStatus() || userVoice.cancelReviewRecomdStatus()) {
                    cancelRecommend.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                } else {
                    cancelRecommend.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                }
            } else {
                editAnchor.setTextColor(darkTextColor);
                delete.setTextColor(darkTextColor);
                setVoiceReceiveStatus.setTextColor(darkTextColor);
                cancelRecommend.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
            // The label names the action, not the state: status 1 shows "make private", and every
            // other value shows "make public".
            setVoiceReceiveStatus.setVisibility(View.VISIBLE);
            if (userVoice.receiveStatus == 1) {
                setVoiceReceiveStatus.setText("设为私密");
            } else {
                setVoiceReceiveStatus.setText("设为公开");
            }
        } else {
            editAnchor.setVisibility(View.GONE);
            cancelRecommend.setVisibility(View.GONE);
            setVoiceReceiveStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Reports the edit source before opening the dialog. On success the new voice replaces the
     * held one, updates the title and reloads the page; on failure nothing changes.
     */
    private void editVoice() {
        KeepVoiceStat.reportVoiceBatchFrom(userVoice.batchId, "1");
        EditAnchorDialog.newInstanceWithShare(this, userVoice, new EditAnchorDialog.EditListener() {
            @Override
            public void onSuccess(HMUserVoice userVoice) {
                AnchorDetailActivity.this.userVoice = userVoice;
                titleView.setText(userVoice.voiceName);
                browserFragment.refresh();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Safe to call repeatedly, because clearing the field makes later calls no-ops until a new
     * popup is shown.
     */
    private void dismissMorePopup() {
        if (morePopup != null) {
            morePopup.dismiss();
            morePopup = null;
        }
    }

    /**
     * canDelete accepts every voice. After a deletion, listeners are told through KEEP_VOICE, and
     * for received voices the page side also gets an H5 event with code 1. Then the activity
     * closes.
     */
    AnchorVoiceManager.DeleteCallback deleteCallback = new AnchorVoiceManager.DeleteCallback() {
        @Override
        public void onDeleteStart() {
            dismissMorePopup();
        }

        @Override
        public boolean canDelete(HMUserVoice userVoice) {
            return true;
        }

        @Override
        public void onDeleted(HMUserVoice userVoice) {
            EventBusManager.post(EventType.KEEP_VOICE, new UserVoiceEvent(userVoice));
            if (userVoice.isReceivedVoice()) {
                HMUserVoice temp = userVoice.copy();
                // ttsText is cleared on a copy, so the voice object in the deletion event keeps
                // its text.
                temp.ttsText = "";
                String bgVoiceJson = new Gson().toJson(temp);
                EventBusManager.post(EventType.H5, new CodeMessageEvent(1, bgVoiceJson));
            }
            finish();
        }

        @Override
        public void onDeleteFailed(HMUserVoice userVoice) {
            HMToast.show(context, "删除失败");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration done in onCreate.
        EventBusManager.unregister(this, EventType.KEEP_VOICE);
    }

    /**
     * All values are strings. String.valueOf turns a null anchorType into the text "null", while a
     * null batchId is stored as null. shareIndex is always sent empty.
     */
    private Map buildUrlParams() {
        Map map = new HashMap();
        IUserModule userModule = ModuleRegistry.getUserModule();
        map.put("channelId", String.valueOf(IflyHelper.getChannelId(context)));
        map.put("userId", userModule.getUserId());
        map.put("appId", "43");
        map.put("v", "14");
        map.put("batchId", batchId);
        map.put("fromType", String.valueOf(fromType));
        map.put("shareIndex", "");
        map.put("anchorType", String.valueOf(anchorType));
        return map;
    }

    /**
     * 页面统计
     */
    private void reportPageStat() {
        String recomdStatus = "";
        // Negative recommendation statuses are reported as an empty string.
        if (userVoice != null && userVoice.recomdStatus > -1) {
            recomdStatus = String.valueOf(userVoice.recomdStatus);
        }
        String specifiedAnchorType = anchorType;
        // The user's own voice opened from the user-voice source is reported with anchor type "3".
        if (fromType == FROM_USER_VOICE && userVoice != null && userVoice.isMadeByMyself()) {
            specifiedAnchorType = "3";
        }


        String certStatus = "";
        // The listen source uses its own type mapping, which differs from parseIntent's. Type 2 is
        // reported as "3" and type 3 as "2", while the URL received "2" for both. Types 0 and 1
        // report "1" in both places.
        if (fromType == FROM_LISTEN && virtualResult != null && virtualResult.virtualAnchor != null) {
            certStatus = String.valueOf(virtualResult.virtualAnchor.certStatus);
            int type = virtualResult.virtualAnchor.type;
            if (type == 2) {
                specifiedAnchorType = "3";
            } else if (type == 3) {
                specifiedAnchorType = "2";
            } else {
                specifiedAnchorType = "1";
            }
        } else if (userVoice != null) {
            certStatus = String.valueOf(userVoice.certStatus);
        }
        KeepVoiceStat.reportVoiceStatus(getPagePath(), String.valueOf(fromType), specifiedAnchorType, recomdStatus, certStatus);
    }


    @SuppressLint("CheckResult")
    private void updateReceiveStatus(final HMUserVoice userVoice, final String status) {
        // Only the batch id and the new status are sent; the other task fields are passed as null.
        // The result is delivered on the main thread so the callback can update views.
        if (userVoice != null) {
            ModuleRegistry.getKeepVoiceModule().getUserVoiceModel().submitTrainTask(userVoice.batchId, null, null, null, status)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<DTO<Void>>() {
                        @Override
                        public void accept(DTO<Void> result) throws Exception {
                            if (result.success()) {
                                // Only a confirmed change reaches the local state and the next
                                // menu label. It writes to the activity's current userVoice, not to
                                // the parameter.
                                AnchorDetailActivity.this.userVoice.receiveStatus = Integer.valueOf(status);
                                Logging.d(TAG, "更新我的主播可被领取状态成功");

                                // Pushes the updated voice to the page as an H5 event with code 2.
                                // It then posts a KEEP_VOICE event with needRefresh false, so
                                // onMyVoiceChanged updates the bridge and title without reloading
                                // the page.
                                String updateJson = new Gson().toJson(AnchorDetailActivity.this.userVoice);
                                EventBusManager.post(EventType.H5, new CodeMessageEvent(2, updateJson));
                                UserVoiceEvent userVoiceEvent = new UserVoiceEvent(AnchorDetailActivity.this.userVoice);
                                userVoiceEvent.needRefresh = false;
                                EventBusManager.post(EventType.KEEP_VOICE, userVoiceEvent);
                                if (IflyHelper.isDebug()) {
                                    showToast("DEBUG:设置成功");
                                }
                            } else {
                                // On a failed response the held status is not changed, so the menu
                                // label stays as it was.
                                Logging.d(TAG, "更新我的主播可被领取状态失败:" + result.message);
                                if (IflyHelper.isDebug()) {
                                    showToast("DEBUG:设置失败 " + result.message);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A transport error is only logged and leaves the local state
                            // unchanged.
                            Logging.d(TAG, "更新我的主播可被领取状态失败");
                        }
                    });
        }
    }
}
