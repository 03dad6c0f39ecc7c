/*
 * Shares the agent's strategy among the app's processes through a content provider backed by one
 * private preferences file, "sp_apm_strategy". Callers go through call(). A save writes each extra
 * of the bundle into that file and then notifies observers of getStrategyUri. A query reads the
 * whole file back into a Bundle. Boolean, Long and Integer values keep their type, and other
 * values travel as strings.
 */
package com.iflytek.mobileapm.agent.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

/**
 * Keeps the agent's strategy for all of the app's processes: "METHOD_SAVE" stores the given
 * values and tells the observers of the strategy uri, "METHOD_QUERY" returns all stored values.
 * Declared in the manifest with the authority "&lt;package&gt;.mobileapm.strategy".
 */
public class ApmStrategyProvider extends ContentProvider {

    public static final String METHOD_SAVE = "METHOD_SAVE";
    public static final String METHOD_QUERY = "METHOD_QUERY";

    public static Uri getStrategyUri(Context context) {
        // Observers register on this uri, and METHOD_SAVE notifies it after each write that had
        // extras.
        return Uri.parse("content://" + context.getPackageName() + ".mobileapm.strategy/strategy");
    }

    private SharedPreferences preferences() {
        return getContext().getSharedPreferences("sp_apm_strategy", Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (METHOD_SAVE.equals(method)) {
            // A save without extras writes nothing and notifies nobody.
            if (extras != null) {
                SharedPreferences.Editor editor = preferences().edit();
                // Any other type becomes a string, so a Float 1.5 is stored as "1.5" and comes
                // back from METHOD_QUERY as a String. Null values are skipped and leave any stored
                // value as it was.
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value instanceof Boolean) {
                        editor.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Long) {
                        editor.putLong(key, (Long) value);
                    } else if (value instanceof Integer) {
                        editor.putInt(key, (Integer) value);
                    } else if (value != null) {
                        editor.putString(key, String.valueOf(value));
                    }
                }
                // commit writes synchronously, so the values are in place before observers are
                // told and query again.
                editor.commit();
                getContext().getContentResolver().notifyChange(getStrategyUri(getContext()), null);
            }
            return null;
        } else if (METHOD_QUERY.equals(method)) {
            Bundle result = new Bundle();
            for (Map.Entry<String, ?> entry : preferences().getAll().entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Boolean) {
                    result.putBoolean(entry.getKey(), (Boolean) value);
                } else if (value instanceof Long) {
                    result.putLong(entry.getKey(), (Long) value);
                } else if (value instanceof Integer) {
                    result.putInt(entry.getKey(), (Integer) value);
                } else {
                    // Any type not handled above, such as a Float or a string set, is returned as
                    // its String.valueOf.
                    result.putString(entry.getKey(), String.valueOf(value));
                }
            }
            return result;
        }
        // Unknown methods fall through to the ContentProvider default.
        return super.call(method, arg, extras);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The table-style operations do nothing: query, getType and insert return null, and delete
        // and update return 0.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
