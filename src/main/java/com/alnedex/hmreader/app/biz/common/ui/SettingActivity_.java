/*
 * Supplies SettingActivity's views and click handling. onCreate installs its own
 * OnViewChangedNotifier just long enough to register itself, restores the previous one, and then
 * sets the layout. Every setContentView overload notifies that notifier, which calls
 * onViewChanged. onViewChanged looks up each view by ID, attaches click listeners to the rows and
 * finally calls setView, so setView runs only after the fields are bound. The nested IntentBuilder
 * starts this screen from a context, a framework fragment or a support fragment.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingActivity_
        extends SettingActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Kept per instance, and holds the listener that init_ registers, so layout changes notify
     * only this activity.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener in init_ attach to this instance's
        // notifier. The previous notifier is restored after super.onCreate. setContentView comes
        // last, so binding and setView happen only after the base onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_) ;
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_setting);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup used by onViewChanged to bind each field.
        return this.findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload calls super first so the view hierarchy exists before listeners are
        // notified.
        super.setContentView(layoutResID);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    public static SettingActivity_.IntentBuilder intent(Context context) {
        return new SettingActivity_.IntentBuilder(context);
    }

    public static SettingActivity_.IntentBuilder intent(Fragment fragment) {
        return new SettingActivity_.IntentBuilder(fragment);
    }

    public static SettingActivity_.IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new SettingActivity_.IntentBuilder(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An ID missing from the current layout yields null, which is why each listener below is
        // attached only to a non-null row.
        layoutNotification = ((RelativeLayout) hasViews.internalFindViewById(R.id.layout_notification));
        layoutRegister = ((RelativeLayout) hasViews.internalFindViewById(R.id.layout_register));
        registerText = ((TextView) hasViews.internalFindViewById(R.id.registerTv));
        bindText = ((TextView) hasViews.internalFindViewById(R.id.bind_text));
        bindArrow = ((TextView) hasViews.internalFindViewById(R.id.bind_arrow));
        notificationText = ((TextView) hasViews.internalFindViewById(R.id.notificationTv));
        layoutClear = ((RelativeLayout) hasViews.internalFindViewById(R.id.layout_clear));
        clearText = ((TextView) hasViews.internalFindViewById(R.id.clearTv));
        layoutAbout = ((RelativeLayout) hasViews.internalFindViewById(R.id.layout_about));
        layoutChange = ((RelativeLayout) hasViews.internalFindViewById(R.id.layout_change));
        updateFlag = ((TextView) hasViews.internalFindViewById(R.id.update_flag));
        debugSeparator = hasViews.internalFindViewById(R.id.debug_sep);
        layoutDebug = hasViews.internalFindViewById(R.id.layout_debug);
        accountDescription = ((TextView) hasViews.internalFindViewById(R.id.account_description));
        if (layoutDebug != null) {
            layoutDebug.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.clickDebug();
                }

            });
        }
        if (layoutNotification != null) {
            layoutNotification.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.clickNotification();
                }

            });
        }
        if (layoutRegister != null) {
            layoutRegister.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.clickRegister();
                }

            });
        }
        if (layoutClear != null) {
            layoutClear.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.clickClear();
                }

            });
        }
        if (layoutChange != null) {
            layoutChange.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.clickChange();
                }

            });
        }
        if (layoutAbout != null) {
            layoutAbout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.clickAbout();
                }

            });
        }
        // Called last because setView reads the fields bound above.
        setView();
    }

    public static class IntentBuilder
            extends org.androidannotations.api.builder.ActivityIntentBuilder<SettingActivity_.IntentBuilder> {

        /**
         * At most one of these is set, depending on the constructor used, so the result returns to
         * the fragment that started the activity.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, SettingActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), SettingActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), SettingActivity_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // The support fragment takes precedence, then the framework fragment, then an activity
            // context. A plain context can only start the activity, so no result is delivered in
            // that case.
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
