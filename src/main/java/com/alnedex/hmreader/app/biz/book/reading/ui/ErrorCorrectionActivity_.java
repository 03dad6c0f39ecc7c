/*
 * Subclass that wires ErrorCorrectionActivity to its layout and intent through the
 * androidannotations view-change API. onCreate installs this instance's OnViewChangedNotifier
 * while initFromBundle registers the activity as listener and reads the "type" extra, restores the
 * previous notifier, and then sets the layout. Each setContentView variant notifies viewHelper,
 * which calls onViewChanged to look up the view fields, hook row taps to toggleErrorType and run
 * initViews. IntentBuilder launches the activity from a context, a platform fragment or a support
 * fragment.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.lab.widget.NoScrollListView;
import com.alnedex.hmreader.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ErrorCorrectionActivity_
    extends ErrorCorrectionActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Same key as the "type" extra that ErrorCorrectionActivity's starters write.
     */
    public final static String TYPE_EXTRA = "type";
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in viewHelper makes the registration inside initFromBundle land on this
        // instance's notifier. The old notifier is put back right after super.onCreate.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Goes through the override below, whose notifyViewChanged triggers onViewChanged and so
        // initViews.
        setContentView(R.layout.activity_error_correction);
    }


    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void initFromBundle(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView variant notifies after the layout is set, so the fields are looked
        // up in the new view tree.
        super.setContentView(layoutResID);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    public static ErrorCorrectionActivity_ .IntentBuilder intent(Context context) {
        return new ErrorCorrectionActivity_ .IntentBuilder(context);
    }

    public static ErrorCorrectionActivity_ .IntentBuilder intent(Fragment fragment) {
        return new ErrorCorrectionActivity_ .IntentBuilder(fragment);
    }

    public static ErrorCorrectionActivity_ .IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new ErrorCorrectionActivity_ .IntentBuilder(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the layout lacks the id; of these fields, only
        // errorTypeList is null-checked here.
        contentScroll = ((ScrollView) hasViews.internalFindViewById(R.id.content));
        errorTypeList = ((NoScrollListView) hasViews.internalFindViewById(android.R.id.list));
        contentEdit = ((EditText) hasViews.internalFindViewById(R.id.edt_content));
        contactEdit = ((EditText) hasViews.internalFindViewById(R.id.feedback_edt_contact));
        textCountView = ((TextView) hasViews.internalFindViewById(R.id.tv_input_text_num));
        contactUsView = ((TextView) hasViews.internalFindViewById(R.id.contact_us));
        contactPhoneView = ((TextView) hasViews.internalFindViewById(R.id.contact_phone_information));
        if (errorTypeList!= null) {
            errorTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ErrorCorrectionActivity_.this.toggleErrorType(position);
                }

            }
            );
        }
        // Runs last because initViews uses contentEdit, contactEdit and the contact views found
        // above.
        initViews();
    }

    /**
     * type keeps its current value when there are no extras or no "type" key. A bare first launch
     * therefore leaves it at 0, and buildErrorIndex falls back to "5".
     */
    private void injectExtras() {
        Bundle bundle_ = this.getIntent().getExtras();
        if (bundle_!= null) {
            if (bundle_.containsKey(TYPE_EXTRA)) {
                type = bundle_.getInt(TYPE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extra so type follows an intent set later.
        super.setIntent(newIntent);
        injectExtras();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<ErrorCorrectionActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, ErrorCorrectionActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            // The platform fragment's host activity serves as context, and the fragment is kept so
            // it can receive the result.
            super(fragment.getActivity(), ErrorCorrectionActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), ErrorCorrectionActivity_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment first, then the platform fragment, then the activity
            // through ActivityCompat. Otherwise it makes a plain startActivity call, where a
            // non-activity context gets no result back.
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
