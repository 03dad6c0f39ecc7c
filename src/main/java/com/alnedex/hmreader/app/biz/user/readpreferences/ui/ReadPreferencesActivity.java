/*
 * Screen where the reader picks reading preferences from a fixed local list and saves them to the
 * server. On creation it attaches a load presenter, which fetches saved ids and pre-selects the
 * matching items, and a save presenter, which the agree button triggers with the ids of the
 * current selection. List taps add or remove items in selectedPreferences and refresh the adapter.
 * The agree button is enabled only while that list is non-empty. The save outcome is stored in
 * settingResult, which finish turns into the activity result, and is also posted as a FlagEvent.
 */
package com.alnedex.hmreader.app.biz.user.readpreferences.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.NoScrollListView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.base.TaskJumper;
import com.alnedex.hmreader.app.biz.book.report.PreferenceStats;
import com.alnedex.hmreader.app.biz.common.domain.UserFavorItem;
import com.alnedex.hmreader.app.biz.common.ui.intro.FavorAdapter;
import com.alnedex.hmreader.app.biz.user.readpreferences.UserFavorUtils;
import com.alnedex.hmreader.app.biz.user.readpreferences.presenter.LoadPreferencesPresenter;
import com.alnedex.hmreader.app.biz.user.readpreferences.presenter.SavePreferencesPresenter;
import com.alnedex.hmreader.app.biz.user.readpreferences.view.LoadPreferencesView;
import com.alnedex.hmreader.app.biz.user.readpreferences.view.SavePreferencesView;
import com.alnedex.hmreader.app.event.FlagEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadPreferencesActivity extends HMBaseActivity implements View.OnClickListener, FavorAdapter.FavorSelectListener {

    /**
     * Result code returned by finish when the last save failed or nothing was saved.
     */
    public static final int SETTING_RESULT_FAILED = 2;

    private NoScrollListView listView;
    private ImageView agreeButton;
    private FavorAdapter adapter;
    /**
     * Shared with the adapter and replaced wholesale when server selections arrive; the item click
     * listener reads this field each time, so later taps edit the current list.
     */
    private List<UserFavorItem> selectedPreferences;
    // 0 = saved, SETTING_RESULT_FAILED = save failed
    private int settingResult = SETTING_RESULT_FAILED;
    /**
     * Built once from UserFavorUtils; server ids are matched against it.
     */
    private List<UserFavorItem> allPreferences;

    /**
     * start ReadPreferencesActivity
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ReadPreferencesActivity.class);
        context.startActivity(intent);
    }

    /**
     * start ReadPreferencesActivity for task result
     */
    public static void startActivityForTask(Context context, TaskJumper jumper, ResultHandler resultHandler, Bundle bundle) {
        Intent intent = new Intent(context, ReadPreferencesActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Request code 1024 identifies this launch to the jumper, which routes the result to
        // resultHandler.
        jumper.jumpForTask(1024, intent, resultHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_prefernces);

        // The load request starts before the list and adapter below exist; its callbacks are
        // delivered on the main thread, so they can only run after onCreate returns.
        initLoadPresenter();
        initSavePresenter();

        listView = findViewById(R.id.list_view);
        agreeButton = findViewById(R.id.btn_intro_agree);
        agreeButton.setOnClickListener(this);

        allPreferences = UserFavorUtils.createFavorItems();
        selectedPreferences = new ArrayList<>();
        adapter = new FavorAdapter(ReadPreferencesActivity.this, allPreferences, selectedPreferences);
        listView.setAdapter(adapter);
        adapter.setSelectListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserFavorItem favorItem = adapter.getFavorItem(position);
                // The adapter's current selection decides the toggle: an unselected item is added,
                // and a selected one is removed by equals.
                boolean isItemSelected = adapter.isItemSelected(position);
                if (!isItemSelected) {
                    selectedPreferences.add(favorItem);
                } else {
                    selectedPreferences.remove(favorItem);
                }
                // The adapter is given the list again after each change so its selection display
                // stays in step.
                adapter.setSelectedItems(selectedPreferences);

                int itemCount = listView.getCheckedItemCount();
                Logging.d("zhaoyu", "选中的个数= " + itemCount);

                updateAgreeButton(true);
            }
        });
        // The button starts disabled because nothing is selected yet.
        UserFavorUtils.setButtonEnabled(false, agreeButton);
    }

    private void updateAgreeButton(boolean isEnabled) {
        // The argument is overwritten; the button state depends only on whether at least one
        // preference is selected.
        isEnabled = selectedPreferences.size() > 0;
        UserFavorUtils.setButtonEnabled(isEnabled, agreeButton);
    }

    // Keeps the local items whose id is among the ids returned by the server.
    private List<UserFavorItem> filterPreferences(List<Integer> serverPrefers, List<UserFavorItem> allLocalPreferences) {
        // Returns null when the server sent no ids. Matching uses the string form of the ids, so
        // server ids [3, 7] checked against local ids 1 to 5 keep only the item with id 3.
        List<UserFavorItem> llUserFavorItems = null;
        if (ListUtils.isEmpty(serverPrefers))
            return null;
        else
            llUserFavorItems = new ArrayList<>();


        int arrayMapSize = ListUtils.size(allLocalPreferences);
        // The map capacity is kept at 1 or more, so an empty local list still gives a valid
        // HashMap size.
        if (arrayMapSize <= 0)
            arrayMapSize = 1;
        Map<String, Integer> preferSet = new HashMap<>(arrayMapSize);
        for (Integer prefer : serverPrefers) {
            preferSet.put(String.valueOf(prefer), prefer);
        }

        Integer integer;
        for (UserFavorItem userFavorLocalItem : allLocalPreferences) {
            // Null local items are skipped.
            if (userFavorLocalItem != null && !StringUtils.isEmpty(String.valueOf(userFavorLocalItem.preferencesId))) {
                integer = preferSet.get(String.valueOf(userFavorLocalItem.preferencesId));
                if (integer != null) {
                    llUserFavorItems.add(userFavorLocalItem);
                }
            }
        }
        Logging.i("liwei", "message list user favor = " + llUserFavorItems.toString());
        return llUserFavorItems;
    }

    private SavePreferencesPresenter savePresenter;
    private LoadPreferencesPresenter loadPresenter;

    private void initSavePresenter() {
        savePresenter = new SavePreferencesPresenter();
        savePresenter.attachView(new SavePreferencesView() {
            @Override
            public void onSaveSuccess(List<Integer> preferenceIds) {
                PreferenceStats.reportPreferenceSelected("2", preferenceIds);
                showToast("设置成功");
                settingResult = 0;
                // The button is re-enabled in both outcomes because onClick disabled it before
                // sending.
                UserFavorUtils.setButtonEnabled(true, agreeButton);
                EventBusManager.postSticky(EventType.OTHER, new FlagEvent(true));
                // finish reports RESULT_OK here because settingResult was set to 0 just above.
                finish();
            }

            @Override
            public void onSaveError() {
                showToast("设置失败");
                settingResult = SETTING_RESULT_FAILED;
                EventBusManager.postSticky(EventType.OTHER, new FlagEvent(false));
                UserFavorUtils.setButtonEnabled(true, agreeButton);
            }
        });
    }

    private void initLoadPresenter() {
        loadPresenter = new LoadPreferencesPresenter();
        loadPresenter.attachView(new LoadPreferencesView() {
            @Override
            public void showPreferences(List<Integer> preferences) {
                List<UserFavorItem> userFavorItems = filterPreferences(preferences, allPreferences);
                if (ListUtils.isNotEmpty(userFavorItems)) {
                    // Replaces the selection with the local items that match the server ids; a
                    // null or empty match leaves the user's current taps untouched.
                    selectedPreferences = userFavorItems;
                    adapter.setSelectedItems(selectedPreferences);
                    updateAgreeButton(false);
                }
            }

            @Override
            public void showLoadError() {
                // On load failure the screen stays usable with no pre-selection, and this activity
                // is registered again as the adapter's select listener.
                adapter.setSelectListener(ReadPreferencesActivity.this);
            }
        });
        loadPresenter.loadPreferences();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_intro_agree:
                // Disabled before sending so a second tap cannot start another save; both save
                // callbacks re-enable it.
                UserFavorUtils.setButtonEnabled(false, agreeButton);
                List<Integer> preferenceIds = UserFavorUtils.extractIds(selectedPreferences);
                savePresenter.savePreferences(preferenceIds);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick() {
        // Selection changes reported by the adapter update the button the same way list taps do.
        updateAgreeButton(true);
    }

    @Override
    protected void onDestroy() {
        // After detaching, late results are dropped by the presenters' null view checks instead of
        // reaching a destroyed activity.
        if (savePresenter != null) {
            savePresenter.detachView();
        }
        if (loadPresenter != null) {
            loadPresenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // settingResult starts as SETTING_RESULT_FAILED, so leaving without a successful save
        // returns result code 2, and only a save sets RESULT_OK.
        if (settingResult == 0) {
            setResult(Activity.RESULT_OK);
        } else if (settingResult == SETTING_RESULT_FAILED) {
            setResult(SETTING_RESULT_FAILED);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.finish();
    }
}
