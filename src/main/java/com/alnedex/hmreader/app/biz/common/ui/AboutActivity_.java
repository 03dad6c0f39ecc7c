/*
 * Concrete activity that both start methods launch: it inflates activity_about, binds the parent's
 * view fields and click handlers by id, and then calls setView. Binding runs through an
 * OnViewChangedNotifier. onCreate registers this object while its own notifier is installed, and
 * every setContentView overload then fires notifyViewChanged, which reaches onViewChanged.
 * IntentBuilder offers a fluent way to start the screen from a Context, a framework Fragment or a
 * support Fragment.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutActivity_ extends AboutActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this activity's notifier around registration and super.onCreate makes
        // listeners registered in that window attach to it; the previous notifier is put back
        // afterwards so that later registrations go to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, so the parent's onCreate must not touch the
        // view fields; this call triggers onViewChanged and, through it, setView.
        setContentView(R.layout.activity_about);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // at the caller's assignment, not here.
        return ((T) findViewById(id));
    }

    private void registerViewListener(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just replaced with this
        // activity's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView ensures the views exist when onViewChanged looks
        // them up; the other two overloads follow the same order.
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

    public static AboutActivity_ .IntentBuilder intent(Context context) {
        return new AboutActivity_ .IntentBuilder(context);
    }

    public static AboutActivity_ .IntentBuilder intent(Fragment fragment) {
        return new AboutActivity_ .IntentBuilder(fragment);
    }

    public static AboutActivity_ .IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new AboutActivity_ .IntentBuilder(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout yields a null field; the null checks below then skip the
        // click wiring for that view.
        versionText = ((TextView) hasViews.internalFindViewById(R.id.appVersion));
        updateNoticeText = ((TextView) hasViews.internalFindViewById(R.id.check_update_notification));
        updateFlagText = ((TextView) hasViews.internalFindViewById(R.id.update_flag));
        qqText = ((TextView) hasViews.internalFindViewById(R.id.contact_information));
        phoneText = ((TextView) hasViews.internalFindViewById(R.id.contact_phone_information));
        updateView = ((LinearLayout) hasViews.internalFindViewById(R.id.check_update_view));
        qqContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.show_contact_qq));
        phoneContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.show_contact_phone));
        wechatContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.show_contact_wechat));
        qqDivider = ((View) hasViews.internalFindViewById(R.id.halving_line_1));
        phoneDivider = ((View) hasViews.internalFindViewById(R.id.halving_line_2));
        View view_right_declaration = hasViews.internalFindViewById(R.id.right_declaration);
        View view_logo = hasViews.internalFindViewById(R.id.logo);
{
            // Click mapping: the update row calls clickUpdate, the QQ row clickCopyQQ, the phone
            // row clickCallContact, the WeChat row clickWechatContact, and the declaration view
            // onClickRightDeclare.
            if (updateView!= null) {
                updateView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AboutActivity_ .this.clickUpdate();
                    }

                }
                );
            }
        }
{
            if (qqContainer!= null) {
                qqContainer.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AboutActivity_ .this.clickCopyQQ();
                    }

                }
                );
            }
        }
{
            if (phoneContainer!= null) {
                phoneContainer.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AboutActivity_ .this.clickCallContact();
                    }

                }
                );
            }
        }
{
            if (wechatContainer!= null) {
                wechatContainer.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AboutActivity_ .this.clickWechatContact();
                    }

                }
                );
            }
        }
{
            if (view_right_declaration!= null) {
                view_right_declaration.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AboutActivity_ .this.onClickRightDeclare();
                    }

                }
                );
            }
        }
{
            if (view_logo!= null) {
                view_logo.setOnLongClickListener(new View.OnLongClickListener() {


                    @Override
                    public boolean onLongClick(View view) {
                        AboutActivity_ .this.onClickLogo();
                        // Returning true consumes the long press, so no ordinary click follows it.
                        return true;
                    }

                }
                );
            }
        }
        // setView runs last because it reads the fields assigned above.
        setView();
    }

    public static class IntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<AboutActivity_ .IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, AboutActivity_ .class);
        }

        public IntentBuilder(Fragment fragment) {
            // The fragment's getActivity() becomes the context, so the fragment must be attached
            // when the builder is created.
            super(fragment.getActivity(), AboutActivity_ .class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), AboutActivity_ .class);
            this.supportFragment = supportFragment;
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // The support fragment takes precedence, then the framework fragment, then an Activity
            // context. A plain Context falls back to startActivity with no request code, so no
            // result is delivered. lastOptions is passed in every branch except the
            // support-fragment one.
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
