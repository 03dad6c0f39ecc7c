/*
 * Extends MineInformationActivity with extra injection, view binding, a login-success receiver,
 * routing of activity results and an IntentBuilder for launching it. onCreate installs this
 * activity's notifier, registers the activity with it, copies the ThirdPartyInfo extra and
 * registers the login receiver before the base onCreate runs, then restores the previous notifier.
 * It then sets the content view, and every setContentView overload fires the notifier, so
 * onViewChanged re-reads the view fields, attaches click handlers and calls setView whenever the
 * content is replaced. Results for request codes 10, 11 and 12 are sent to the capture, choose and
 * crop handlers.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.user.domain.ThirdPartyInfo;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MineInformationActivity_ extends MineInformationActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter loginFilter = new IntentFilter();
    /**
     * Calls loginSuccess for every login broadcast received between onCreate and onDestroy.
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent)
        {
            loginSuccess();
        }
    };

    public void onCreate(Bundle savedInstanceState)
    {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the base class already sees thirdPartyInfo and the
        // registered receiver when its own onCreate runs.
        initLoginReceiver(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after the previous notifier is restored, but setContentView notifies through the
        // onViewChangedNotifier_ field directly, so onViewChanged still runs.
        setContentView(R.layout.activity_mine_information);
    }

    public <T extends View> T internalFindViewById(int id)
    {
        // Returns null before a content view is set or when the id is absent.
        return findViewById(id);
    }

    private void initLoginReceiver(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        loginFilter.addAction("com.iflytek.ggread.action.LOGIN_SUCCESS");
        // Registered here and removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, loginFilter);
    }

    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Notifies only after super has installed the layout, so the lookups in onViewChanged can
        // find its views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder intent(Context context)
    {
        return new IntentBuilder(context);
    }

    /**
     * Same key that injectExtras_ reads; the extra must be a Parcelable ThirdPartyInfo.
     */
    public static final String THIRD_PARTY_INFO_EXTRA = "thirdPartyInfo";


    public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder>
    {

        /**
         * At most one of the two fragment fields is set, depending on the constructor used; both
         * stay null when the builder was made from a plain context.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context)
        {
            super(context, MineInformationActivity_.class);
        }

        public IntentBuilder(Fragment fragment)
        {
            // Takes the fragment's activity as the context, so the fragment should be attached
            // when this is called.
            super(fragment.getActivity(), MineInformationActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment)
        {
            super(fragment.getActivity(), MineInformationActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // Checks in this order: support fragment, then framework fragment, then an activity
            // context, then any other context. Only the support-fragment branch passes no options
            // bundle. intent and lastOptions come from ActivityIntentBuilder.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof android.app.Activity) {
                android.support.v4.app.ActivityCompat.startActivityForResult((android.app.Activity) context, intent, requestCode, lastOptions);
            } else {
                // A non-activity context cannot receive a result, so requestCode has no effect in
                // this branch.
                context.startActivity(intent, lastOptions);
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }
    }


    public static IntentBuilder intent(Fragment fragment)
    {
        return new IntentBuilder(fragment);
    }

    public static IntentBuilder intent(android.support.v4.app.Fragment fragment)
    {
        return new IntentBuilder(fragment);
    }

    public void onViewChanged(HasViews hasViews)
    {
        // Missing ids leave these fields null; each listener below is attached only when its view
        // exists.
        avatarView = (ImageView)hasViews.internalFindViewById(R.id.avatar_cover_iv);
        personalityEdit = (EditText)hasViews.internalFindViewById(R.id.personality_edit);
        nicknameEdit = (EditText)hasViews.internalFindViewById(R.id.nickname);
        layoutSex = (RelativeLayout)hasViews.internalFindViewById(R.id.layout_sex);
        genderText = (TextView)hasViews.internalFindViewById(R.id.sex);
        layoutBirthDay = (RelativeLayout)hasViews.internalFindViewById(R.id.layout_birthday);
        birthDayText = (TextView)hasViews.internalFindViewById(R.id.birthday);
        layoutArea = (RelativeLayout)hasViews.internalFindViewById(R.id.layout_area);
        areaText = (TextView)hasViews.internalFindViewById(R.id.area);
        toolbar = (Toolbar)hasViews.internalFindViewById(R.id.toolbar);
        if(avatarView != null)
            avatarView.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    clickLayoutAvatar();
                }

            }
);
        if(layoutSex != null)
            layoutSex.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    clickLayoutSex();
                }

            }
);
        if(layoutBirthDay != null)
            layoutBirthDay.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    clickLayoutBirthDay();
                }

            }
);
        if(layoutArea != null)
            layoutArea.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    clickLayoutArea();
                }

            }
);
        // Runs after every field is assigned, so setView can use all of them.
        setView();
    }

    /**
     * Copies the ThirdPartyInfo extra; without the key, thirdPartyInfo keeps its current value.
     */
    private void injectExtras_()
    {
        // getExtras returns null when the intent carries no extras; the null check covers that
        // case.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.containsKey("thirdPartyInfo"))
            thirdPartyInfo = (ThirdPartyInfo)bundle.getParcelable("thirdPartyInfo");
    }

    public void setIntent(Intent newIntent)
    {
        super.setIntent(newIntent);
        // Re-reads the extra each time the intent is replaced, so thirdPartyInfo follows a newly
        // delivered intent that carries the key.
        injectExtras_();
    }

    public void onDestroy()
    {
        // Pairs with the registration in initLoginReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // super runs first, so the base class handles the result before it is routed below.
        super.onActivityResult(requestCode, resultCode, data);
        // 10: camera capture, 11: gallery pick, 12: crop
        switch(requestCode)
        {
            // Request codes match those used by AvatarPickerDialog; codes not listed here are
            // ignored.
            case 10:
                // Only resultCode is passed: AvatarPickerDialog sets EXTRA_OUTPUT, so the image is
                // in the file given to setFile rather than in data.
                onCapturePhotoResult(resultCode);
                break;
            case 11:
                // data holds the URI of the picked image.
                onChoosePhotoResult(resultCode, data);
                break;
            case 12:
                onCutPhotoResult(resultCode, data);
                break;
            default:
                break;
        }
    }
}
