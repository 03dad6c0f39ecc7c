/*
 * Persists string settings in two places: encrypted and Base64-encoded in LogSettings, and as
 * encrypted files under several external-storage directories. Each value is wrapped as a one-entry
 * JSON object keyed by its own key before encryption, and unwrapped with optString on read.
 * saveToFile writes a copy into every usable directory; readFromFile returns the first non-empty
 * copy in DIR_SUFFIXES order. Both file methods are synchronized and need the external-storage
 * write permission. The settings store uses a fixed cipher key, while each file uses its directory
 * suffix as key.
 */
package com.iflytek.statssdk.storage;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.iflytek.common.util.data.StringUtils;
import com.iflytek.common.util.log.Logging;
import com.iflytek.common.util.security.Base64Utils;
import com.iflytek.common.util.security.Md5Utils;
import com.iflytek.common.util.system.RequestPermissionUtil;
import com.iflytek.common.util.system.SdCardUtils;
import com.iflytek.statssdk.control.LogSettings;
import com.iflytek.statssdk.util.crypto.CipherUtils;
import com.iflytek.statssdk.util.io.FileStorage;
import com.iflytek.statssdk.log.SdkLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置持久读写类
 *
 */
public final class SettingsPersistHelper {

    /**
     * Resolved once at class load; all file paths are built under it.
     */
    private static final String ROOT_DIR = SdCardUtils.getExternalStorageDirectory();

    /**
     * Order matters: reads try directories in this order and stop at the first non-empty value.
     * Only the two iFly directories are created on demand.
     */
    private static final String[] DIR_SUFFIXES = {
            "/iFly/", "/.iFly/",
            "/Android/", "/.Android/"};

    /**
     * The suffix is kept beside the path because it doubles as the cipher key for that file.
     */
    private static final class FileInfo {
        String path;
        String suffix;
    }

    /**
     * 读取存储在设置中的配置项
     */
    public static String readSettings(String key) {
        // Null for an empty key, a missing entry, failed decryption or unparseable JSON; an entry
        // whose JSON lacks the key yields an empty string.
        String ret = null;
        if (!StringUtils.isEmpty(key)) {
            String valueStr = LogSettings.getString(key, null);
            if (valueStr != null) {
                byte[] initValue = Base64Utils.decode(valueStr);
                // Must be the same key saveSettings encrypts with, or decryption yields garbage
                // and JSON parsing fails.
                byte[] realValue = CipherUtils.crypt(initValue, "ify_settings".getBytes());
                if (null != realValue) {
                    ret = getValueFromJson(key, new String(realValue));
                }
            }
        }
        return ret;
    }

    /**
     * 读取存储在外部存储的配置项
     */
    public static synchronized String readFromFile(Context context, String key) {
        String ret = null;

        if (StringUtils.isEmpty(key)) {
            return null;
        }

        // Even reading is gated on the write permission, not a read permission.
        if (RequestPermissionUtil.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            List<FileInfo> fileList = buildFileList(key);

            for (FileInfo fileInfo : fileList) {
                byte[] feedback = FileStorage.read(fileInfo.path);
                // Decrypted with the directory suffix, matching how saveToFile encrypted that
                // copy.
                byte[] initValue = CipherUtils.crypt(feedback, fileInfo.suffix.getBytes());
                if (initValue != null) {
                    String json = new String(initValue);
                    if (Logging.isDebugLogging()) {
                        SdkLog.warn("SettingsPersistHelper", "read settings from file " + fileInfo.path
                                + ":" + json);
                    }
                    ret = getValueFromJson(key, json);
                }
                // Null or empty, from a missing file, failed decryption or an absent key, falls
                // through to the next directory.
                if (TextUtils.isEmpty(ret)) {
                    continue;
                }
                return ret;
            }
            // No directory held a non-empty value.
            return null;
        } else {
            if (Logging.isDebugLogging()) {
                SdkLog.warn("SettingsPersistHelper", "readValueFromFile | has no permission of sdcard");
            }
        }
        // Reached only without permission, so this is always null.
        return ret;
    }

    /**
     * 写入存储在设置中的配置项
     */
    public static void saveSettings(String key, String value) {
        // Empty values are ignored, so this cannot be used to clear a stored setting.
        if (StringUtils.isEmpty(key) || StringUtils.isEmpty(value)) {
            return;
        }

        String json = buildJsonString(key, value);
        if (null == json) {
            return;
        }
        // Encrypted with the fixed key, then Base64-encoded so the bytes can be stored as a
        // string.
        byte[] feedback = CipherUtils.crypt(json.getBytes(), "ify_settings".getBytes());
        // Stored under the plaintext key name; readSettings looks it up the same way.
        LogSettings.setString(key, Base64Utils.encode(feedback));
    }

    /**
     * 写入存储在外部存储的配置项
     */
    public static synchronized void saveToFile(Context context, String key, String value) {
        if (StringUtils.isEmpty(key) || StringUtils.isEmpty(value)) {
            return;
        }

        if (!RequestPermissionUtil.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (Logging.isDebugLogging()) {
                SdkLog.warn("SettingsPersistHelper", "saveValueToFile | has no permission of sdcard");
            }
            return;
        }

        // Built before the JSON, so the iFly directories may be created even if nothing is
        // written.
        List<FileInfo> fileList = buildFileList(key);
        String json = buildJson(key, value);
        if (json == null) {
            return;
        }
        for (FileInfo fileInfo : fileList) {
            // Each copy uses its own suffix as key, so the same value produces different bytes in
            // each directory.
            byte[] feedback = CipherUtils.crypt(json.getBytes(), fileInfo.suffix.getBytes());
            // A null cipher result skips that directory silently; the caller gets no error.
            if (null != feedback) {
                FileStorage.write(fileInfo.path, feedback);
            }
        }
    }

    /**
     * Returns null on JSONException without logging.
     */
    private static String buildJson(String key, String value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key, value);
            return jsonObject.toString();
        } catch (JSONException e) {
        }
        return null;
    }

    private static List<FileInfo> buildFileList(String key) {
        List<FileInfo> fileList = new ArrayList<FileInfo>();
        for (String suffix : DIR_SUFFIXES) {
            String path = null;
            String dirPath = ROOT_DIR + suffix;
            File file = new File(dirPath);
            if (!file.exists()) {
                // Missing iFly directories are created; if mkdirs fails, that directory is
                // skipped.
                if ("/iFly/".equals(suffix) || "/.iFly/".equals(suffix)) {
                    // 默认或隐藏iFly路径手动创建
                    boolean result = file.mkdirs();
                    if (!result) {
                        continue;
                    }
                } else {
                    // Android路径不创建，如果Android路径存在直接使用
                    continue;
                }
            }

            // Mixing the suffix into the hash gives each directory a different file name for the
            // same key.
            String md5 = Md5Utils.md5Encode(suffix + key);
            if (StringUtils.isEmpty(md5)) {
                continue;
            }
            // Uses the last six characters of the hash as the file name, e.g. key "uid" in
            // "/iFly/" maps to ROOT_DIR + "/iFly/" + the last six characters of md5("/iFly/uid").
            String filename = md5.substring(md5.length() - 6);
            path = dirPath + filename;
            FileInfo fileInfo = new FileInfo();
            fileInfo.path = path;
            fileInfo.suffix = suffix;
            fileList.add(fileInfo);
        }
        return fileList;
    }

    /**
     * Same result as buildJson, but logs the key and value on failure when debug logging is on.
     */
    private static String buildJsonString(String key, String value) {
        JSONObject jsonObject = new JSONObject();
        String json = null;
        try {
            jsonObject.put(key, value);
            json = jsonObject.toString();
        } catch (JSONException e) {
            if (Logging.isDebugLogging()) {
                SdkLog.warn("SettingsPersistHelper", "buildJsonString fail, key = " + key + ", value = "
                        + value);
            }
        }
        return json;
    }

    private static String getValueFromJson(String key, String json) {
        String ret = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString yields an empty string, not null, when the key is absent, so callers must
            // test for emptiness.
            ret = jsonObject.optString(key);
        } catch (JSONException e) {
            if (Logging.isDebugLogging()) {
                SdkLog.warn("SettingsPersistHelper", "getValueFromJson fail, key = " + key + ", json = "
                        + json);
            }
        }
        return ret;
    }

}
