/*
 * Popup slot that shows the first content's activity as a dialog over a screen, hosted by a
 * fragment. canDisplay needs a live activity, a first content with an activity and a cover url,
 * and a slot that is neither shown nor waiting on a delay; display then either runs the show step
 * at once or posts it after the activity's delay in minutes. The show step skips hidden fragments
 * and, for gift or guide-gift activities whose receive mode is RECEIVE_MODE_AUTIO, participates
 * before showing. Dialog callbacks move status between ready and shown, and onUnregistered resets
 * the delay state and drops references.
 */
package com.alnedex.hmreader.app.biz.oppact;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.oppact.module.OppActParticipator;
import com.alnedex.hmreader.app.biz.oppact.tracking.OppTracker;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActParticipateResult;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.listener.ParticipateListener;
import com.alnedex.hmreader.app.biz.oppact.ui.OppActDialog;

import java.lang.ref.WeakReference;

/**
 * 弹框运营位
 */
public class PopupOppPosition extends OppPosition {

    /**
     * positionKey是展示位置的标志
     */
    public String positionKey;

    /**
     * Cleared on unregister; the show step returns early once it is null.
     */
    public Activity activity;

    protected Fragment fragment;

    /**
     * 弹框延迟状态：没有延迟
     */
    private static final int DELAY_STATUS_NO_DELAY = 0;
    /**
     * 弹框延迟状态：延迟中
     */
    private static final int DELAY_STATUS_DELAYING = 1;
    /**
     * 弹框延迟状态：延迟结束
     */
    private static final int DELAY_STATUS_END = 2;
    /**
     * 延迟展示的消息标识
     */
    private final static int DELAY_TIME = 1;
    // 弹框延迟状态，默认是“不延迟”
    private int delayState = DELAY_STATUS_NO_DELAY;
    /**
     * Created anew on each delayed display; its no-argument Handler constructor binds it to the
     * looper of the thread that calls display.
     */
    private DelayHandler delayHandler;

    /**
     * Private, so instances come from the fragment constructor; every popup gets id 2 and display
     * type 1, the popup code, and instances are told apart by positionKey in equals.
     */
    private PopupOppPosition(String positionKey, Activity activity) {
        this.positionKey = positionKey;
        this.activity = activity;

        positionId = 2;
        displayType = 1;
    }

    public PopupOppPosition(String positionKey, Fragment fragment) {
        // getActivity() is read once here, so a fragment not yet attached gives a null activity
        // and canDisplay will refuse from then on.
        this(positionKey, fragment.getActivity());
        this.fragment = fragment;
    }


    @Override
    public boolean isPopup() {
        return true;
    }

    /**
     * Besides resetting status, closing clears the delay state and records the first content as
     * closed in the prefs store.
     */
    @Override
    public void onClosed() {
        super.onClosed();
        delayState = DELAY_STATUS_NO_DELAY;

        if (!ListUtils.isEmpty(contents)) {
            OppActPrefs.getInstance().markClosed(contents.get(0));
        }
    }

    @Override
    protected boolean canDisplay() {
        if (activity == null) {
            return false;
        }
        if (ListUtils.isEmpty(this.contents)) {
            return false;
        }
        OppContent content = contents.get(0);
        if (content == null) {
            return false;
        }

        if (content.activity == null) {
            return false;
        }

        if (StringUtils.isBlank(content.activity.absoluteCoverUrl())) {
            return false;
        }

        // Blocks a second popup while one is shown; status returns to ready through onClosed when
        // the dialog closes.
        if (status == STATUS_SHOWN) {
            Logging.e("IOppModule", "运营位" + describe(positionId) + "已经展示，不能再展示");
            return false;
        }

        // While a delayed post is pending, new contents are stored but not shown, and the pending
        // run still uses the content captured when it was posted.
        if (delayState == DELAY_STATUS_DELAYING) {
            Logging.d("IOppModule", "运营位" + describe(positionId) + "延迟中，不能展示");
            return false;
        }

        return super.canDisplay();
    }

    @Override
    protected void display() {
        final OppContent content = contents.get(0);
        // dialogResTime is a delay in minutes; 0 or less shows at once.
        int delay = content.activity.dialogResTime;
        // Only a slot with no delay state enters delaying; once a delay has ended, the next
        // display runs at once even if the activity carries a delay, until onClosed resets the
        // state.
        if (delayState == DELAY_STATUS_NO_DELAY && delay > 0) {
            Logging.d("IOppModule", "运营位" + describe(positionId) + "延迟状态为：DELAY_STATUS_DELAYING");
            delayState = DELAY_STATUS_DELAYING;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    return;
                }
                if (delayState == DELAY_STATUS_DELAYING) {
                    delayState = DELAY_STATUS_END;
                    Logging.d("IOppModule", "运营位" + describe(positionId) + "延迟状态为：DELAY_STATUS_END");
                }

                //如果弹框所在的页面隐藏了，则不显示弹框
                if (fragment != null && fragment.isHidden()) {
                    Logging.e("IOppModule", "活动" + content.activity.desc() + "对应的运营位所在的页面没有展示，暂时不展示弹框");
                    return;
                }

                String pagePath = null;
                if (activity instanceof HMBaseActivity) {
                    pagePath = ((HMBaseActivity) activity).getPagePath();
                }

                // This local shadows the activity field, so from here on activity means the
                // OppAct, not the host screen.
                OppAct activity = content.activity;
                if ((activity.type == OppAct.TYPE_OPP_ACT_GIFTS || activity.type == OppAct.TYPE_OPP_ACT_GUIDE_GIFTS) &&
                        //如果自动领取，则先参与活动，再展示弹框！
                        activity.receiveMode == OppAct.RECEIVE_MODE_AUTIO) {
                    participateAndShow(content, pagePath);
                } else {
                    showDialog(content, pagePath);
                }
            }
        };

        if (delayState == DELAY_STATUS_NO_DELAY || delayState == DELAY_STATUS_END) {
            runnable.run();
        } else {
            // The base class has already set status to shown; it goes back to ready so the slot is
            // not treated as shown while only a timer is pending.
            this.status = STATUS_READY;

            delayHandler = new DelayHandler(this);
            // Minutes to milliseconds: a delay of 3 gives 3 × 60 × 1000 = 180000 ms. The product
            // is computed in int, so it stays exact only up to 35791 minutes.
            delayHandler.postDelayed(runnable, delay * 60 * 1000);
            Logging.d("IOppModule", "活动" + content.activity.desc() + "延迟" + delay + "分钟在运营位" + describe(positionId) + "上展示");
        }
    }

    /**
     * Participation runs before any dialog. On success a plain gift activity goes to the helper
     * for result handling, while a guide-gift activity shows the dialog if the host screen is
     * still set; a failure shows a toast and reports the error code, and a null exception is
     * ignored.
     */
    private void participateAndShow(final OppContent content, final String pagePath) {
        Logging.d("IOppModule", "自动领取的活动" + content.activity.desc() + "，先参加活动，再展示弹框");
        final OppAct oppAct = content.activity;
        new OppActParticipator(new ParticipateListener() {
            @Override
            public void onStart() {
                OppTracker.reportActDetail(oppAct);
            }

            @Override
            public void onParticipated(OppActParticipateResult result) {
                if (oppAct.type == OppAct.TYPE_OPP_ACT_GIFTS) {
                    OppActHelper.handleParticipateResult(activity, content, pagePath, Activity.RESULT_OK, 1, null, result);
                } else if (oppAct.type == OppAct.TYPE_OPP_ACT_GUIDE_GIFTS && activity != null) {
                    //展示弹框
                    showDialog(content, pagePath);
                }
            }

            @Override
            public void onFailure(IflyException e) {
                if (e == null) {
                    return;
                }
                HMToast.show(activity, e.getMessage());
                //resultCode值是失败的code
                OppTracker.reportParticipate(pagePath, e.getCode(), oppAct, 1, null);
            }
        }).participate(content);
    }

    /**
     * The dialog's callbacks drive status: onShown marks the slot shown and notifies the listener,
     * and onClosed runs this slot's close handling before reporting the dismissal.
     */
    private void showDialog(final OppContent content, String pagePath) {
        OppActDialog oppActDialog = new OppActDialog(this.activity, content, pagePath);
        oppActDialog.setListener(new OppActDialog.OppActDialogListener() {
            @Override
            public void onClosed() {
                // 关闭
                PopupOppPosition.this.onClosed();
                if (listener != null) {
                    listener.onDismissed(PopupOppPosition.this, content);
                }
            }

            @Override
            public void onShown() {
                //展示
                PopupOppPosition.this.status = PopupOppPosition.STATUS_SHOWN;
                Logging.d("IOppModule", "运营位" + describe(positionId) + "状态为：STATUS_SHOWN");

                if (listener != null) {
                    listener.onShown(PopupOppPosition.this, content);
                }
            }
        });
        oppActDialog.show();
    }

    @Override
    public void onUnregistered() {
        if (delayState == DELAY_STATUS_DELAYING && delayHandler != null) {
            delayHandler.removeMessages(DELAY_TIME);
        }
        delayState = DELAY_STATUS_NO_DELAY;
        super.onUnregistered();
        // These references are dropped after the status change; with positionKey null, equals
        // returns false for this slot from now on.
        this.activity = null;
        this.fragment = null;
        this.positionKey = null;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PopupOppPosition) {
            PopupOppPosition that = (PopupOppPosition) o;
            return super.equals(o)
                    && that.positionKey != null && that.positionKey.equals(this.positionKey);
        }
        return false;
    }

    /**
     * Holds the slot weakly; a DELAY_TIME message re-checks canDisplay before calling display
     * again.
     */
    private static class DelayHandler extends Handler {

        private final WeakReference<PopupOppPosition> popupRef;

        DelayHandler(PopupOppPosition popup) {
            this.popupRef = new WeakReference<>(popup);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PopupOppPosition popup = popupRef.get();
            if (popup != null && msg.what == DELAY_TIME && popup.canDisplay()) {
                popup.display();
            }
        }
    }
}
