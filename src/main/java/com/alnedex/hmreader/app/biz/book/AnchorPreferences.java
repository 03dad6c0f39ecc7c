/*
 * Keeps the reader's voice-anchor choices in the shared preference file named by
 * sharedPreferenceName, using the base class's getters and async putters. saveLastUsedAnchor
 * writes several related values in one call: the per-book anchor id, the global anchor id, global
 * and per-book user-voice flags, and an audio mode per anchor. The matching getters read those
 * values back. The clear methods remove a single book's entries, or every per-book entry that
 * points at a given anchor. AnchorKeys builds all keys; per-book keys append the book id to a
 * fixed prefix. The same file also holds a cellular tip flag and the read orientation.
 */
package com.alnedex.hmreader.app.biz.book;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.iflytek.lab.util.AbstractSharedPreference;
import com.iflytek.lab.util.ISharedPreference;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;

import java.util.Map;
import java.util.Set;

public class AnchorPreferences extends AbstractSharedPreference {

    public static AnchorPreferences instance;

    private AnchorPreferences() {

    }

    /**
     * Created lazily under a class lock, so every call after the first returns the same object.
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

    @Override
    protected String sharedPreferenceName() {
        // Every getter and putter here uses this file name, so changing it points all reads at a
        // different, empty store.
        return "biz.book";
    }

    @Override
    protected String logTag() {
        return "BookModule";
    }

    /**
     * Removes each per-book entry whose stored value equals anchorId. For example,
     * "last.used.anchor.id.42" holding "a1" is removed for anchorId "a1". The global key
     * "last.used.anchor.id" has no trailing dot, so it never matches and is kept. A blank anchorId
     * changes nothing.
     */
    public void clearLastUsedAnchorById(String anchorId) {
        if (!StringUtils.isBlank(anchorId)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Removals are queued on the editor rather than on the map being iterated, and they
            // take effect only at apply.
            Map<String, ?> map = sharedPreferences.getAll();
            if (map != null && !map.isEmpty()) {
                Set<String> keySet = map.keySet();
                for (String key : keySet) {
                    if (key.startsWith(AnchorKeys.LAST_USED_ANCHOR_ID + ".")) {
                        Object valueObject = map.get(key);
                        if (valueObject instanceof String) {
                            String valueString = (String) valueObject;
                            if (TextUtils.equals(valueString, anchorId)) {
                                editor.remove(key);
                            }
                        }
                    }
                }
                editor.apply();
            }
        }
    }

    /**
     * Both virtualResult and its anchor must be non-null. book must also be non-null, because the
     * per-book keys call book.getBookId().
     */
    public void saveLastUsedAnchor(IBook book, VirtualResult virtualResult) {
        VirtualAnchor anchor = virtualResult.virtualAnchor;
        putStringAsync(AnchorKeys.lastUsedAnchorIdKey(book), anchor.id);
        Logging.d("anchor", "记录全局上次使用的主播ID：" + anchor.name + "(" + anchor.id + ")");
        putStringAsync(AnchorKeys.LAST_USED_ANCHOR_ID, anchor.id);
        //记录是否使用uservoice
        putBooleanAsync(AnchorKeys.USER_VOICE, anchor.isUserVoice());
        // The audio mode is keyed by anchor id only, so all books share one mode per anchor.
        putIntAsync(AnchorKeys.audioModeKey(anchor), virtualResult.identifierInfo.audioMode);
        putBooleanAsync(AnchorKeys.userVoiceKey(book), anchor.isUserVoice());
    }

    public String getLastUsedAnchorId() {
        return getString(AnchorKeys.LAST_USED_ANCHOR_ID);
    }

    /**
     * 最近使用的主播是否是uservoice
     */
    public boolean isLastUsedAnchorUserVoice() {
        return getBoolean(AnchorKeys.USER_VOICE, false);
    }

    public String getLastUsedAnchorIdForBook(IBook book) {
        // A null book returns null before any key is built, so getBookId is never called on null.
        return book == null ? null : getString(AnchorKeys.lastUsedAnchorIdKey(book));
    }

    public int getAnchorAudioMode(VirtualAnchor anchor) {
        return getInt(AnchorKeys.audioModeKey(anchor));
    }

    /**
     * 读取主播的 tmp 模式开关，默认为 true
     */
    public boolean isAnchorTmpModeEnabled(VirtualAnchor anchor) {
        // When the key has never been written, this returns true rather than false.
        return getBoolean(AnchorKeys.tmpModeKey(anchor), true);
    }

    /**
     * 该书最近使用的主播是否是uservoice
     */
    public boolean isLastUsedAnchorUserVoiceForBook(IBook book) {
        // A null book short-circuits to false before the key is built.
        return book != null && getBoolean(AnchorKeys.userVoiceKey(book));
    }

    public boolean isOnlineAnchorTipOnCellular() {
        return getBoolean(AnchorKeys.USE_ONLINE_ANCHOR_TIP_ONCELLULAR);
    }

    public void setOnlineAnchorTipOnCellular(boolean v) {
        putBooleanAsync(AnchorKeys.USE_ONLINE_ANCHOR_TIP_ONCELLULAR, v);
    }

    /**
     * Only the book's own two keys are removed. The global anchor id, the global user-voice flag
     * and the per-anchor audio mode stay in place. book must be non-null.
     */
    public void clearBookAnchorState(IBook book) {
        remove(AnchorKeys.lastUsedAnchorIdKey(book));
        remove(AnchorKeys.userVoiceKey(book));
    }

    private static final String FEATURE_PRE = "new.feature.";

    public void clearSwitchAnchorEffect() {
        // Removes the single key "new.feature.switch.anchor.effect".
        remove(featureKey("switch.anchor.effect"));
    }

    private String featureKey(String key) {
        return FEATURE_PRE + key;
    }

    /**
     * The key constants are private, but the outer class can still read them because this class is
     * nested inside it.
     */
    public static class AnchorKeys implements ISharedPreference.IKey {

        private static final String LAST_USED_ANCHOR_ID = "last.used.anchor.id";

        private static final String USER_VOICE = "last.used.anchor.is.user.voice";

        private static final String USE_ONLINE_ANCHOR_TIP_ONCELLULAR = "use.online.anchor.tip.on.cellular";

        /**
         * Book id "42" gives "last.used.anchor.id.42". clearLastUsedAnchorById finds these entries
         * by the "last.used.anchor.id." prefix.
         */
        static String lastUsedAnchorIdKey(IBook book) {
            return LAST_USED_ANCHOR_ID + "." + book.getBookId();
        }

        static String audioModeKey(VirtualAnchor anchor) {
            // Anchor id "a1" gives "anchor.last.used.mode.a1".
            return "anchor.last.used.mode." + anchor.id;
        }

        public static String tmpModeKey(VirtualAnchor anchor) {
            return "anchor.last.used.mode.tmp." + anchor.id;
        }

        public static String offAlertAnchorIdKey(String anchorId) {
            return "off.alert.anchor.id." + anchorId;
        }

        static String userVoiceKey(IBook book) {
            // "uservoice" differs from the global key's "user.voice", so the per-book flag never
            // collides with the global one.
            return "last.used.anchor.is.uservoice." + book.getBookId();
        }
    }

    public int getReadOrientation() {
        // Returns 1 until an orientation has been saved.
        return getInt("key.read.orientation", 1);
    }

    public void setReadOrientation(int o) {
        putIntAsync("key.read.orientation", o);
    }

}
