/*
 * Stores anchor settings in one named shared-preference file through a lazily created singleton.
 * JSON strings and the selected voice index are written with the async put helpers and read back
 * with the plain getters.
 */
package com.alnedex.hmreader.app.biz.book.anchor;

import com.iflytek.lab.util.AbstractSharedPreference;

public final class AnchorPreferences extends AbstractSharedPreference {

    // Key
    private static final String KEY_VIRTUAL_ANCHOR = "key.result.virtual.anchor";
    private static final String KEY_ALL_OLD_ANCHORS = "key.all.old.anchors";
    private static final String KEY_OLD_ANCHORS = "key.old.anchors";
    private static final String KEY_SELECTED_VOIDE_FRAGMENT = "key.selected.voice.fragment";

    public static AnchorPreferences instance;

    private AnchorPreferences() {
    }

    /**
     * Double-checked locking, so two threads calling this first still end up sharing one instance.
     */
    public static AnchorPreferences getInstance() {
        if (instance == null) {
            synchronized (AnchorPreferences.class) {
                if (instance == null) {
                    instance = new AnchorPreferences();
                }
            }
        }
        return instance;
    }

    public void setVirtualAnchor(String json) {
        putStringAsync(KEY_VIRTUAL_ANCHOR, json);
    }

    public String getVirtualAnchor() {
        return super.getString(KEY_VIRTUAL_ANCHOR);
    }

    public void setAllOldAnchors(String json) {
        putStringAsync(KEY_ALL_OLD_ANCHORS, json);
    }

    public void setOldAnchors(String json) {
        putStringAsync(KEY_OLD_ANCHORS, json);
    }

    /**
     * 获取/设置所选主播的音色类型
     */
    public void setSelectedVoiceFragment(int index) {
        putIntAsync(KEY_SELECTED_VOIDE_FRAGMENT, index);
    }

    public int getSelectedVoiceFragment() {
        // Returns -1 when no voice type was ever saved, which keeps an unset choice apart from a
        // real index 0.
        return getInt(KEY_SELECTED_VOIDE_FRAGMENT, -1);
    }

    @Override
    protected String sharedPreferenceName() {
        // Every key above is stored in the preference file with this name, so changing it leaves
        // earlier saved values unread.
        return "biz.anchor";
    }

}
