/*
 * A debug screen that lists API modules read from the mock.json asset in an expandable list. Each
 * group is a module and each child is one API item, and each row has a checkbox for that item's
 * mock flag. Flags are loaded from DebugSharedPreference, keyed by item id, and written back
 * asynchronously on every toggle. A module's flag is derived from its items: it is checked only
 * when all of its items are. Clicking a module checkbox sets every item in that module to the
 * module's new value.
 */
package com.alnedex.hmreader.app.biz.debug.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.lab.DebugSharedPreference;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.LocalFileManager;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.debug.domain.ApiItem;
import com.alnedex.hmreader.app.biz.debug.domain.ApiModule;

import java.util.List;

public class MockSettingsActivity extends HMBaseActivity {

    /**
     * This holds the list delivered by the asset callback; bindModules receives the same list as a
     * parameter.
     */
    private List<ApiModule> modules;

    private ExpandableListView listView;
    private Button mockButton;
    private LayoutInflater inflater;

    public static void start(Context context) {
        Intent intent = new Intent(context, MockSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mock_settings);

        listView = (ExpandableListView) findViewById(R.id.list);
        mockButton = (Button) findViewById(R.id.button);

        // The loader reads the "modules" node of the asset and hands the parsed list to the
        // callback. On failure nothing is set, and the list stays blank.
        LocalFileManager.newInstance().asset("mock.json").context(HMApp.getApp()).node("modules")
                .callback(new ActionCallback<List<ApiModule>>() {

                    @Override
                    public void onResponse(List<ApiModule> response) {
                        handleModules(response);
                    }

                    @Override
                    public void onFailure(IflyException exception) {
                        //nothing to do.
                    }

                    public void handleModules(List<ApiModule> data) {
                        modules = data;
                        // A null or empty result never reaches bindModules, so no adapter is set.
                        if (!ListUtils.isEmpty(modules)) {
                            for (ApiModule module : modules) {
                                // The module flag starts true and is ANDed with each item. For
                                // items true, false and true, the result is false.
                                boolean status = true;
                                if (!ListUtils.isEmpty(module.apis)) {
                                    for (ApiItem item : module.apis) {
                                        // An item with no stored value defaults to not mocked.
                                        item.mock = DebugSharedPreference.getInstance().getBoolean(item.id, false);
                                        status &= item.mock;
                                    }
                                } else {
                                    // A module with no APIs is shown unchecked here.
                                    status = false;
                                }
                                module.mock = status;
                            }

                            bindModules(data);
                        }
                    }
                });

        // The inflater is used only when the list builds its rows, which happens after onCreate
        // returns.
        inflater = LayoutInflater.from(this);
    }

    private void bindModules(final List<ApiModule> modules) {
        listView.setAdapter(new BaseExpandableListAdapter() {
            @Override
            public int getGroupCount() {
                return modules.size();
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                return modules.get(groupPosition).apis.size();
            }

            @Override
            public Object getGroup(int groupPosition) {
                return modules.get(groupPosition);
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return modules.get(groupPosition).apis.get(childPosition);
            }

            @Override
            public long getGroupId(int groupPosition) {
                // Ids come from the id string's hash. hasStableIds returns false, so the list does
                // not rely on them across refreshes.
                return modules.get(groupPosition).id.hashCode();
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return modules.get(groupPosition).apis.get(childPosition).id.hashCode();
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                // A fresh row is inflated on every call, and convertView is not reused.
                View view = inflater.inflate(R.layout.item_list_mock_group, parent, false);
                TextView mockAddressTextView = (TextView) view.findViewById(R.id.api_name);
                TextView mockDescTextView = (TextView) view.findViewById(R.id.api_desc);
                ImageView mockStatusImageView = (ImageView) view.findViewById(R.id.mock);
                final ApiModule module = modules.get(groupPosition);

                // The module flag is recomputed each time the group is drawn, so a child toggle
                // followed by notifyDataSetChanged updates the group checkbox. In this loop, an
                // empty APIs list leaves the status true.
                boolean status = true;
                for (ApiItem item : module.apis) {
                    status &= item.mock;
                }
                module.mock = status;

                // A module with three APIs shows its id followed by " (3个接口)".
                mockAddressTextView.setText(module.id + " (" + ListUtils.size(module.apis) + "个接口)");
                mockDescTextView.setText(module.name);
                mockStatusImageView.setImageResource(module.mock ? R.mipmap.checkbox_checked : R.mipmap.checkbox_normal);
                mockStatusImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The module flag is flipped and copied onto every item. For example, with
                        // two of three items checked, the module is false, and one click makes all
                        // three true. Each item's flag is saved under its id.
                        module.mock = !module.mock;
                        for (ApiItem item : module.apis) {
                            item.mock = module.mock;
                            DebugSharedPreference.getInstance().putBooleanAsync(item.id, item.mock);
                        }
                        // The refresh redraws both the group and its children, so every child
                        // checkbox shows the new value.
                        notifyDataSetChanged();
                    }
                });

                return view;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                View view = inflater.inflate(R.layout.item_list_mock_child, parent, false);
                TextView mockAddressTextView = (TextView) view.findViewById(R.id.api_name);
                TextView mockDescTextView = (TextView) view.findViewById(R.id.api_desc);
                ImageView mockStatusImageView = (ImageView) view.findViewById(R.id.mock);
                final ApiItem item = modules.get(groupPosition).apis.get(childPosition);
                mockAddressTextView.setText(item.id);
                mockDescTextView.setText(item.name);
                mockStatusImageView.setImageResource(item.mock ? R.mipmap.checkbox_checked : R.mipmap.checkbox_normal);
                mockStatusImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is flipped and the list refreshed first, so the group's
                        // recomputed flag shows at once, while the preference write completes
                        // asynchronously.
                        item.mock = !item.mock;
                        notifyDataSetChanged();
                        DebugSharedPreference.getInstance().putBooleanAsync(item.id, item.mock);
                    }
                });

                return view;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                // Children report as selectable, so the list can deliver child clicks.
                return true;
            }
        });
    }
}
