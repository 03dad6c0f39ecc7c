/*
 * A builder that reads one JSON text from an asset (when named, through the context) or else a
 * file path, and delivers it like a network answer: onStart runs on the main thread, a new thread
 * reads and converts the text, and onResponse or onFailure followed by onFinish are posted back to
 * the main thread. Conversion takes the named node of an object, then uses a fresh instance of the
 * parser class or, without one, Gson with the callback's declared type.
 */
package com.iflytek.lab.net;

import android.content.Context;

import com.google.gson.Gson;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.Logging;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads JSON from a file or an asset on a background thread and hands it to a callback on the
 * main thread, like an answer of the network: the node (if named) is taken, then read with the
 * parser (if given) or with Gson into the callback's type.
 */
public class LocalFileManager {
    private static final String TAG = "LocalFileManager";

    private String mFilePath;
    private String mAssetName;
    private Context mContext;
    private String mNode;
    private Class<? extends AbstractParser> mParserClass;

    public static LocalFileManager newInstance() {
        return new LocalFileManager();
    }

    public LocalFileManager file(String path) {
        mFilePath = path;
        return this;
    }

    public LocalFileManager asset(String name) {
        mAssetName = name;
        return this;
    }

    public LocalFileManager context(Context context) {
        mContext = context;
        return this;
    }

    public LocalFileManager node(String node) {
        mNode = node;
        return this;
    }

    public LocalFileManager parser(Class<? extends AbstractParser> parserClass) {
        mParserClass = parserClass;
        return this;
    }

    public <T> void callback(final ActionCallback<T> callback) {
        // With no callback nothing is read at all.
        if (callback == null) {
            return;
        }
        Dispatch.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = read(callback);
                    Dispatch.getInstance().postByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                            callback.onFinish();
                        }
                    });
                } catch (final Exception e) {
                    Logging.e(TAG, "read " + (mAssetName != null ? mAssetName : mFilePath), e);
                    Dispatch.getInstance().postByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(IflyException.getException(e));
                            callback.onFinish();
                        }
                    });
                }
            }
        }, TAG).start();
    }

    @SuppressWarnings("unchecked")
    private <T> T read(ActionCallback<T> callback) throws Exception {
        String text = readText();
        Object json = new JSONTokener(text).nextValue();
        // The node is only looked up when the top value is an object; a top-level array passes
        // through unchanged.
        if (mNode != null && json instanceof JSONObject) {
            json = ((JSONObject) json).opt(mNode);
        }
        // A missing node makes opt return null, which becomes a failure here rather than a null
        // response.
        if (json == null) {
            throw new IllegalStateException("no node " + mNode);
        }
        if (mParserClass != null) {
            // The parser class is instantiated for each read through its no-argument constructor;
            // an array goes to parseList, anything else is cast to an object for parse.
            AbstractParser parser = mParserClass.newInstance();
            return (T) (json instanceof JSONArray ? parser.parseList((JSONArray) json) : parser.parse((JSONObject) json));
        }
        // Gson rereads the selected value from its string form into the callback's type, e.g. a
        // List type for an array.
        return new Gson().fromJson(json.toString(), callback.getType());
    }

    private String readText() throws Exception {
        InputStream in = null;
        try {
            // An asset name wins over a file path when both are set.
            if (mAssetName != null) {
                in = mContext.getAssets().open(mAssetName);
            } else {
                in = new FileInputStream(mFilePath);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The whole stream is buffered in memory and decoded as UTF-8.
            return out.toString("UTF-8");
        } finally {
            FileUtils.closeObj(in);
        }
    }
}
