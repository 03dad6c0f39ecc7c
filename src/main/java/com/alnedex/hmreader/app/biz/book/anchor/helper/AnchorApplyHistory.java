/*
 * Remembers, across launches, which user-voice batch ids have already been applied for, so that
 * the same batch is offered only once. A single instance is built when the class initialises, and
 * its constructor loads a JSON array of ids from preferences into memory. After every add or
 * remove that changes the list, the whole array is rewritten, and canApply and add share the same
 * eligibility test.
 */
package com.alnedex.hmreader.app.biz.book.anchor.helper;

import android.text.TextUtils;

import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AnchorApplyHistory {
    /**
     * The package name is prefixed to the preference key so the key belongs to this app's package.
     */
    private static final String historyKey = IflyHelper.getPackageName()
            + ".ANCHOR_APPLY_HISTORY";

    private List<String> batchIds = new ArrayList<>();
    private static AnchorApplyHistory instance = new AnchorApplyHistory();

    private AnchorApplyHistory() {
        load();
    }

    public static AnchorApplyHistory getInstance() {
        return instance;
    }

    /**
     * True only for a non-null voice whose recommendation status is not passed and whose batch id
     * is non-empty and not yet recorded; for example, batch 'b1' already in the list gives false.
     */
    public boolean canApply(HMUserVoice userVoice) {
        boolean flag = false;
        if (userVoice != null && userVoice.notPassedRecomdStatus()) {
            String batchId = userVoice.batchId;
            flag = !TextUtils.isEmpty(batchId) && !batchIds.contains(batchId);
        }
        return flag;
    }

    public void add(HMUserVoice userVoice) {
        if (userVoice != null && userVoice.notPassedRecomdStatus()) {
            String batchId = userVoice.batchId;
            if (!TextUtils.isEmpty(batchId) && !batchIds.contains(batchId)) {
                batchIds.add(batchId);
                save();
            }
        }
    }

    public void remove(HMUserVoice userVoice) {
        if (userVoice != null) {
            String batchId = userVoice.batchId;
            // Unlike add, remove ignores the recommendation status, and it saves only when the id
            // was actually in the list.
            if (!TextUtils.isEmpty(batchId) && batchIds.remove(batchId)) {
                save();
            }
        }
    }

    private void load() {
        batchIds.clear();
        String history = PreferenceUtils.getInstance().getString(historyKey, "[]");
        try {
            JSONArray jsonArray = new JSONArray(history);
            for (int i = 0; i < jsonArray.length(); i++) {
                batchIds.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            Logging.d("AnchorApplyHelper", "", e);
        }
    }

    private void save() {
        // The list is copied on the caller's thread so the background writer serialises a fixed
        // list, even if add or remove runs again in the meantime.
        final List<String> snapshot = new ArrayList<>(batchIds);
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < snapshot.size(); i++) {
                        jsonArray.put(i, snapshot.get(i));
                    }
                    PreferenceUtils.getInstance().putString(historyKey, jsonArray.toString());
                } catch (JSONException e) {
                    Logging.d("AnchorApplyHelper", "", e);
                }
            }
        });
    }
}
