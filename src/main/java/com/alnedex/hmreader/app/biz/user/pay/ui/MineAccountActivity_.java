/*
 * This is the concrete account activity launched in place of MineAccountActivity. It sets the
 * account layout, binds each view field by id, wires click listeners to the parent's click
 * handlers and finally calls setView. onCreate swaps in this instance's OnViewChangedNotifier
 * while init_ registers the activity and the parent onCreate runs, then restores the previous
 * notifier before setting the content view. Each setContentView override then notifies listeners,
 * which triggers onViewChanged. The nested builder makes intents for this class from a Context or
 * either kind of Fragment.
 */
package com.alnedex.hmreader.app.biz.user.pay.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MineAccountActivity_ extends MineAccountActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before init_, because registration goes to whichever notifier is
        // current. The previous notifier is put back afterwards so later registrations do not
        // attach to this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so fields are bound and setView runs only once
        // the base activity has finished creating.
        this.setContentView(R.layout.activity_mine_account);
    }

    public static MineAccountActivity_.MineAccountIntentBuilder intent(Context context) {
        return new MineAccountActivity_.MineAccountIntentBuilder(context);
    }

    public static MineAccountActivity_.MineAccountIntentBuilder intent(Fragment fragment) {
        return new MineAccountActivity_.MineAccountIntentBuilder(fragment);
    }

    public static MineAccountActivity_.MineAccountIntentBuilder intent(android.support.v4.app.Fragment fragment) {
        return new MineAccountActivity_.MineAccountIntentBuilder(fragment);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every view field the parent uses is assigned here. A missing id leaves that field null,
        // and setView uses the text and layout fields it fills or toggles without null checks.
        rechargeGiftLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.layout_recharge_gift));
        giftLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.layout_gift));
        autoBuyLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.layout_auto_buy_chapter));
        consumeLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.layout_consume));
        couponsText = ((TextView) hasViews.internalFindViewById(R.id.mine_account_coupons));
        contactUsText = ((TextView) hasViews.internalFindViewById(R.id.contact_us));
        contactPhoneText = ((TextView) hasViews.internalFindViewById(R.id.contact_phone_information));
        miguCouponsLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.layout_migu_coupons_balance));
        miguCouponsText = ((TextView) hasViews.internalFindViewById(R.id.tv_migu_coupons));
        noLoginTipLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.layout_no_login_tip));
        verticalLine = hasViews.internalFindViewById(R.id.line_vertical);
        voucherLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.layout_voucher));
        voucherCountText = ((TextView) hasViews.internalFindViewById(R.id.mine_account_voucher));
        voucherDateText = ((TextView) hasViews.internalFindViewById(R.id.mine_voucher_date));
        notLoginTipText = ((TextView) hasViews.internalFindViewById(R.id.not_login_tip_view));
        // The recharge button is needed only to attach its listener, so it stays a local instead
        // of a field.
        View view_btn_recharge = hasViews.internalFindViewById(R.id.btn_recharge);
        // Listeners are attached only to views that were found, so a layout without one of these
        // ids simply loses that tap target.
        if (rechargeGiftLayout != null) {
            rechargeGiftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MineAccountActivity_.this.clickRechargeRecord();
                }
            });
        }
        if (autoBuyLayout != null) {
            autoBuyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MineAccountActivity_.this.clickAutoBuyChapter();
                }
            });
        }
        if (consumeLayout != null) {
            consumeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MineAccountActivity_.this.clickConsumeRecord();
                }
            });
        }
        if (giftLayout != null) {
            giftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MineAccountActivity_.this.clickGiftRecord();
                }
            });
        }
        if (noLoginTipLayout != null) {
            noLoginTipLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MineAccountActivity_.this.clickLoginTip();
                }
            });
        }
        if (view_btn_recharge != null) {
            view_btn_recharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MineAccountActivity_.this.clickBtnRecharge();
                }
            });
        }
        // The voucher screen is bound to taps on voucherDateText; voucherLayout itself gets no
        // listener here.
        if (voucherDateText != null) {
            voucherDateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MineAccountActivity_.this.clickVoucherLayout();
                }
            });
        }
        // setView runs last, so every field and listener is in place before any value is written.
        setView();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so requesting the wrong view type fails only where the returned
        // value is used as that type.
        return (T) findViewById(id);
    }

    /**
     * Builds intents for MineAccountActivity_ and remembers which fragment, if any, created it, so
     * a result can go back to that fragment.
     */
    public static class MineAccountIntentBuilder
            extends ActivityIntentBuilder<MineAccountActivity_.MineAccountIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public MineAccountIntentBuilder(Context context) {
            super(context, MineAccountActivity_.class);
        }

        public MineAccountIntentBuilder(Fragment fragment) {
            // getActivity() is read in the constructor, so the fragment must be attached to an
            // activity when the builder is created.
            super(fragment.getActivity(), MineAccountActivity_.class);
            this.fragment = fragment;
        }

        public MineAccountIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MineAccountActivity_.class);
            this.supportFragment = fragment;
        }


        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment first, then the platform fragment, then an Activity
            // context, so a result reaches whoever built the intent. A plain Context can only
            // start the activity without a result.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof android.app.Activity) {
                android.support.v4.app.ActivityCompat.startActivityForResult((android.app.Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }
    }

}
