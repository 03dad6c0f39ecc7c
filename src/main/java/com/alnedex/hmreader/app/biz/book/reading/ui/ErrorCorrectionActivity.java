/*
 * Collects a user's error report for a read chapter, a listened chapter or a web page and submits
 * it through a FeedbackPresenter. The static starters put a "type" extra (0, 1, 3 or 4) and the
 * location data into an intent for ErrorCorrectionActivity_, which reads type and calls initViews
 * once the views are bound. initViews creates an ErrorFeedbackPresenter and has it read the
 * intent; its showErrorItems callback stores the error list in errorTypes and shows it as
 * checkboxes. On send, buildErrorIndex turns the checked ids into the index string, with a default
 * id chosen by type, and the presenter submits index, content and contact before the screen
 * closes.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.NoDoubleClickListener;
import com.iflytek.lab.widget.NoScrollListView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.HolderAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.biz.book.reading.error.ReadError;
import com.alnedex.hmreader.app.biz.book.reading.presenter.ErrorFeedbackPresenter;
import com.alnedex.hmreader.app.biz.book.reading.presenter.FeedbackPresenter;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;

import java.util.ArrayList;
import java.util.List;

public class ErrorCorrectionActivity extends HMBaseActivity {

    /**
     * Filled from the "type" extra by ErrorCorrectionActivity_. buildErrorIndex treats 1 as
     * listening mode and every other value the same way.
     */
    int type;

    ScrollView contentScroll;

    NoScrollListView errorTypeList;

    EditText contentEdit;

    EditText contactEdit;

    TextView textCountView;

    TextView contactUsView;

    TextView contactPhoneView;

    private FeedbackPresenter presenter;

    private BaseAdapter adapter;

    /**
     * Null until showErrorItems runs. findSelect and toggleErrorType read it, so they need the
     * list to have arrived.
     */
    List<ReadError> errorTypes;

    public static void readBookError(Context context, String contentId, String chapterId, String chapterName, int errorLocation) {
        Intent intent = new Intent(context, ErrorCorrectionActivity_.class);
        // Reading-mode report: type 0 with content id, chapter and error location.
        intent.putExtra("type", 0);
        intent.putExtra("contentId", contentId);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("chapterName", chapterName);
        intent.putExtra("errorLocation", errorLocation);
        context.startActivity(intent);
    }

    public static void listenBookError(Context context, String contentId, String chapterId, String chapterName, int errorLocation) {
        Intent intent = new Intent(context, ErrorCorrectionActivity_.class);
        // Same extras as readBookError but with type 1, which switches the default error id to
        // "12".
        intent.putExtra("type", 1);
        intent.putExtra("contentId", contentId);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("chapterName", chapterName);
        intent.putExtra("errorLocation", errorLocation);
        context.startActivity(intent);
    }

    public static void webErrorForWeb(Context context, String chapterName, String pageUrl, int isShelf) {
        Intent intent = new Intent(context, ErrorCorrectionActivity_.class);
        // Web-page reports carry no contentId or chapterId. This one fixes errorLocation at 0 and
        // readType at 2.
        intent.putExtra("type", 3);
        intent.putExtra("chapterName", chapterName);
        intent.putExtra("errorLocation", 0);
        intent.putExtra("pageUrl", pageUrl);
        intent.putExtra("readType", 2);
        intent.putExtra("isShelf", isShelf);
        context.startActivity(intent);
    }

    public static void webErrorForReaderMode(Context context, String chapterName, int errorLocation, String pageUrl, int isShelf) {
        Intent intent = new Intent(context, ErrorCorrectionActivity_.class);
        // Reader-mode web report: type 4, the caller's errorLocation and readType 1.
        intent.putExtra("type", 4);
        intent.putExtra("chapterName", chapterName);
        intent.putExtra("errorLocation", errorLocation);
        intent.putExtra("pageUrl", pageUrl);
        intent.putExtra("readType", 1);
        intent.putExtra("isShelf", isShelf);
        context.startActivity(intent);
    }

    // Caps the content at 1000 characters and shows the current count.
    TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String content = contentEdit.getText().toString();
            if (content == null) {
                content = "";
            }
            int count = content.length();
            // Example: pasting up to 1005 characters cuts the text to 1000 and sets it back. That
            // re-enters this method with 1000 and updates the counter to 1000/1000. The cursor is
            // then moved to the end of the cut text.
            if (count > 1000) {
                showToast(getString(R.string.text_init_nax_num));
                content = content.substring(0, 1000);
                contentEdit.setText(content);
                contentEdit.setSelection(1000);
            } else {
                textCountView.setText(count + "/1000");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs after the view fields are bound. The watcher is added after loadErrorInfo, so text put
     * into contentEdit during that call does not go through the 1000-character check.
     */
    void initViews() {
        ensurePresenter();
        if (presenter != null) {
            presenter.loadErrorInfo(getIntent());
            contentEdit.addTextChangedListener(contentWatcher);
            contentEdit.setHint("其他问题");
            findViewById(R.id.btn_send).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    final String index = buildErrorIndex();
                    final String content = contentEdit.getEditableText().toString();

                    // Ids 5, 12 and 18 need a description, and only a whole-index match counts, so
                    // this also catches the default. For example, listening mode with nothing
                    // checked gives "12", and empty content then stops the submit with a toast.
                    // buildErrorIndex has already written the preferences by this point.
                    if (("5".equals(index) || "12".equals(index) || "18".equals(index)) && ("".equals(content))) {
                        showToast(R.string.read_feed_content_no_null);
                        return;
                    }

                    // Read at click time because onDetachedFromWindow clears the field. With no
                    // presenter the click does nothing and the screen stays open.
                    FeedbackPresenter mPresenter = ErrorCorrectionActivity.this.presenter;
                    if (mPresenter != null) {
                        String contact = contactEdit.getEditableText().toString();
                        mPresenter.submitFeedback(getIntent(), contact, index, content);
                        // The screen closes right after handing over the feedback, without waiting
                        // for the submit result.
                        finish();
                    }
                }
            });

            String qqGroup = AppConfigHelper.getQqGroup(this);
            // The QQ-group line shows only when a group is configured, and tapping it joins using
            // the separately fetched group key.
            if (StringUtils.isEmpty(qqGroup)) {
                contactUsView.setVisibility(View.GONE);
            } else {
                contactUsView.setVisibility(View.VISIBLE);
                contactUsView.setText(Html.fromHtml(getString(R.string.contact_qq1, qqGroup)));
                contactUsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IflyHelper.joinQQGroup(ErrorCorrectionActivity.this, AppConfigHelper.getQqGroupKey(ErrorCorrectionActivity.this));
                    }
                });
            }

            String contactPhone = AppConfigHelper.getContactPhone(this);
            // A blank phone value, including whitespace only, hides the phone line.
            if (StringUtils.isBlank(contactPhone)) {
                contactPhoneView.setVisibility(View.GONE);
            } else {
                contactPhoneView.setVisibility(View.VISIBLE);
                contactPhoneView.setText(getString(R.string.account_contact_phone, contactPhone));
            }
        }
    }

    /**
     * Returns the existing presenter, or creates one and attaches a view callback that maps
     * presenter events onto this screen.
     */
    private FeedbackPresenter ensurePresenter() {
        if (presenter != null) {
            return presenter;
        }
        presenter = new ErrorFeedbackPresenter();
        presenter.attachView(new FeedbackPresenter.FeedbackView() {
            @Override
            public void showLoading() {
                showLoadingView();
                // The form stays hidden while loading until showErrorItems makes it visible again.
                contentScroll.setVisibility(View.GONE);
            }

            @Override
            public void hideLoading() {
                hideLoadingView();
            }

            @Override
            public void showErrorText(String message) {
                showToast(message);
            }

            @Override
            public void showToast(String text) {
                ErrorCorrectionActivity.this.showToast(text);
            }

            public void showContent(String content) {
                contentEdit.setText(content);
            }

            @Override
            public void showContactInfo(String contact) {
                contactEdit.setText(contact);
            }

            @Override
            public void showErrorItems(List<ReadError> readErrors) {
                contentScroll.setVisibility(View.VISIBLE);
                errorTypes = readErrors;
                // The adapter shares the presenter's list, so the checkbox, a row tap and
                // findSelect all read and write the same checked flags.
                adapter = new HolderAdapter<ReadError>(ErrorCorrectionActivity.this, readErrors, R.layout.item_list_error_type) {
                    @Override
                    public void bindView(ViewHolder holder, final ReadError item, final int position) {
                        holder.setText(R.id.name, item.errorType.getTip());
                        CheckBox checkBox = (CheckBox) holder.findView(R.id.checkbox);
                        // The listener is cleared before setChecked so that a listener left from
                        // an earlier bind of this checkbox, tied to its old position, is not fired
                        // by resetting the box.
                        checkBox.setOnCheckedChangeListener(null);
                        checkBox.setChecked(item.checked);
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                                // Writes the flag only when it actually differs, which avoids a
                                // redundant refresh.
                                if (checked != errorTypes.get(position).checked) {
                                    errorTypes.get(position).checked = checked;
                                    notifyDataSetChanged();
                                }
                            }
                        });
                    }
                };
                errorTypeList.setAdapter(adapter);
            }
        });
        return presenter;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaches the callback and drops the presenter, so a later send tap finds it null.
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    /**
     * Returns the ids of checked items in list order, or an empty list when none are checked.
     */
    public List<String> findSelect() {
        List<String> select = new ArrayList<>();
        for (ReadError item : errorTypes) {
            if (item.checked) {
                select.add(item.errorType.getId());
            }
        }
        return select;
    }

    /**
     * A row tap flips the same flag the checkbox edits, and the refresh rebinds the rows so the
     * checkbox shows the new state.
     */
    void toggleErrorType(int position) {
        errorTypes.get(position).checked = !errorTypes.get(position).checked;
        adapter.notifyDataSetChanged();
    }

    private String buildErrorIndex() {
        List<String> findSelectList = findSelect();

        // The raw selection is saved before any default id is added, so an empty selection is
        // stored as empty.
        PreferenceUtils.getInstance().putString("feed_book_error", contentEdit.getText().toString());
        PreferenceUtils.getInstance().putString("feed_book_error_contact", contactEdit.getText().toString());
        PreferenceUtils.getInstance().putString("feed__book_error_index", ListUtils.toString(findSelectList));

        // With nothing checked, one default id is added: "12" for type 1 and "5" otherwise; for
        // example, type 0 with no checks gives "5".
        if (type == 1) { //听书模式
            if (findSelectList.size() == 0) {
                findSelectList.add(new String("12"));
            }
        } else { //伴读模式
            if (findSelectList.size() == 0) {
                findSelectList.add(new String("5"));
            }

        }

        return ListUtils.toString(findSelectList);
    }
}
