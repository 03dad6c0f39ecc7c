/*
 * Shows a debug menu as a plain ListView of fixed label strings, and tapping a row hands that
 * row's label to openModule, which launches the matching debug screen. The label list is built
 * once in onCreate and serves two roles: it is the data the adapter displays and the key that
 * openModule switches on. Each label added in loadModuleNames must match a case string in
 * openModule character for character, or tapping it does nothing.
 */
package com.alnedex.hmreader.common.debug.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.debug.ui.DebugActivity;
import com.alnedex.hmreader.app.biz.debug.ui.DebugDownloadActivity;
import com.alnedex.hmreader.app.biz.debug.ui.MockSettingsActivity;
import com.alnedex.hmreader.app.biz.oppact.ui.OppDebugActivity;

import java.util.ArrayList;
import java.util.List;

public class TopDebugActivity extends HMBaseActivity {

    private ListView listView;
    private List<String> moduleNames;

    /**
     * Opens the menu from any caller that holds a Context; no extras are attached to the Intent.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, TopDebugActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_top);
        listView = (ListView) findViewById(R.id.listview);
        // The list must be filled before the adapter is built over it, and the click handler later
        // reads the same list.
        loadModuleNames();
        listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, moduleNames));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter shows moduleNames in order, so the clicked position indexes straight
                // back into that list.
                openModule(moduleNames.get(position));
            }
        });
    }

    /**
     * Insertion order sets the row order on screen.
     */
    private void loadModuleNames() {
        moduleNames = new ArrayList<String>();
        moduleNames.add("基础模块");
        moduleNames.add("留声模块");
        moduleNames.add("推送模块");
        moduleNames.add("下载模块");
        moduleNames.add("运营位模块");
        moduleNames.add("接口Mock配置");
    }


    private void openModule(String moduleName) {
        // A String switch compares with equals; a label with no case goes to default and is
        // ignored.
        switch (moduleName) {
            case "基础模块":
                DebugActivity.start(this);
                break;
            case "留声模块":
                // These two entries call a module's own debug hook through ModuleRegistry rather
                // than starting a screen class directly.
                ModuleRegistry.getKeepVoiceModule().debug(this);
                break;
            case "推送模块":
                ModuleRegistry.getMessageModule().debug(this);
                break;
            case "下载模块":
                DebugDownloadActivity.start(this);
                break;
            case "运营位模块":
                OppDebugActivity.start(this);
                break;
            case "接口Mock配置":
                MockSettingsActivity.start(this);
                break;
            default:
                break;
        }
    }


}
