/*
 * Shared base for download list fragments: once the view exists it looks up the bar, button and
 * list views, wires the click handlers, loads the slide animations for the delete bar and asks the
 * subclass to load its data through refreshData. The edit button doubles as a pause-all/start-all
 * toggle whose state is kept in its view tag, and each toggle writes a control value to the
 * download content provider and redraws the adapter. Subclasses set the adapter field and decide
 * when to call resetEditMode and showEmptyState.
 */
package com.alnedex.hmreader.app.biz.user.download.ui;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.common.download.DownloadContract;

public abstract class BaseDownloadFragment extends HMBaseFragment {

    /**
     * Slide-in and slide-out animations for deleteBar; their listeners keep its visibility in step
     * with the animation.
     */
    protected Animation enterAnimation, exitAnimation;

    protected LinearLayout deleteBar;
    protected View barView;

    protected TextView editButton;
    protected TextView clearButton;
    protected TextView clearAllButton;
    protected ListView listView;
    /**
     * Set by subclasses; every use here checks it for null first.
     */
    protected SelectableCursorAdapter adapter;

    /**
     * Host activity captured in onCreate, so it is null before that callback.
     */
    protected Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be looked up before listeners are attached to them, and the animations exist
        // before the delete button can be clicked to start one.
        bindViews(view);
        bindClickListeners();
        initAnimations();
        refreshData();
    }

    private void bindViews(View view) {
        barView = view.findViewById(R.id.bar_clear_edit);
        editButton = (TextView) view.findViewById(R.id.btn_edit);
        clearButton = (TextView) view.findViewById(R.id.btn_clear);
        deleteBar = (LinearLayout) view.findViewById(R.id.bar_delete);
        clearAllButton = (TextView) view.findViewById(R.id.btn_delete);
        // The delete bar starts hidden; only enterAnimation's start callback shows it again.
        deleteBar.setVisibility(View.GONE);
        listView = (ListView) view.findViewById(android.R.id.list);
    }

    private void bindClickListeners() {
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The tag records the toggle state: "start" means downloads were started and the
                // button now offers the other action. Any other tag, including none, falls to the
                // else branch and starts downloads.
                if (editButton.getTag() != null && editButton.getTag().toString().equals("start")) {
                    editButton.setText(getString(R.string.download_all_start));
                    setTextDrawable(editButton, R.drawable.btn_download_start);
                    editButton.setTag("pause");
                    ContentValues values = new ContentValues();
                    // This branch writes control 1 and the start branches below write 0; no
                    // selection is passed, so which rows change is left to the provider.
                    values.put("control", 1);
                    getActivity().getContentResolver().update(DownloadContract.CONTENT_URI, values, null, null);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {

                    // 判断网络
                    boolean isNetworkAvailable = IflyHelper.isConnectNetwork(getActivity());
                    // Without a network only a toast is shown and the tag is left as it was, so
                    // the next click tries again.
                    if (!isNetworkAvailable) {
                        HMToast.show(getActivity(), getString(R.string.network_not_available));
                    } else if (!IflyHelper.isWifiConnect(getActivity())) { // 判断wifi
                        AlertDialog dialog = new AlertDialog(getActivity());
                        dialog.setMessage(getString(R.string.download_tip_message));
                        dialog.setLeftButton(R.string.still_download, new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                editButton.setText(getString(R.string.download_all_pause));
                                editButton.setTag("start");
                                setTextDrawable(editButton, R.drawable.btn_download_pause);
                                ContentValues values = new ContentValues();
                                values.put("control", 0);
                                getActivity().getContentResolver().update(DownloadContract.CONTENT_URI, values, null, null);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                        dialog.setRightButton(R.string.cancel);
                        dialog.show();
                    } else {
                        // On Wi-Fi the same start steps run at once, without asking.
                        editButton.setText(getString(R.string.download_all_pause));
                        editButton.setTag("start");
                        setTextDrawable(editButton, R.drawable.btn_download_pause);
                        ContentValues values = new ContentValues();
                        values.put("control", 0);
                        getActivity().getContentResolver().update(DownloadContract.CONTENT_URI, values, null, null);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play the slide-out animation, whose end callback hides the bar, then switch
                // selection mode off.
                deleteBar.startAnimation(exitAnimation);
                resetEditMode();
            }
        });
    }

    /**
     * Puts the drawable to the left of the text; setCompoundDrawables uses the drawable's own
     * bounds, so they are first set to its minimum size.
     */
    public void setTextDrawable(TextView textView, int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Loads or reloads the list; called once the view is built and again from showEmptyState.
     */
    protected abstract void refreshData();

    private void initAnimations() {
        enterAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_from_bottom_anim);
        exitAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_to_bottom_anim);
        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Make the bar visible as the slide-in begins so the animation can be seen.
                deleteBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hide the bar only after the slide-out finishes, so it stays visible while it
                // animates.
                deleteBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Leaves selection mode and restores the edit label on the shared button.
     */
    protected void resetEditMode() {
        if (adapter != null) {
            adapter.setSelectionMode(false);
        }
        editButton.setText(R.string.edit);
    }

    /**
     * Clears the adapter's items, reloads data through the subclass, then shows the empty-download
     * placeholder.
     */
    protected void showEmptyState() {
        if (adapter != null) {
            adapter.resetItems();
        }
        refreshData();
        showEmptyView(R.drawable.empty_download, R.string.empty_download);
    }
}
