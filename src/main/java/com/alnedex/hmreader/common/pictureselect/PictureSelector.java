/*
 * Opens the system image picker through the activity's TaskJumper. Once a picture is chosen, it
 * copies the picture into the app cache and gives the copy's path to the listener. The listener
 * gets onError when the activity is not a TaskJumper, the result has no data, or the copy fails.
 * It gets onCancel when the picker returns anything other than RESULT_OK.
 */
package com.alnedex.hmreader.common.pictureselect;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.base.TaskJumper;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick a picture from the gallery and hands back the path of a copy of it in the
 * app's cache.
 */
public class PictureSelector {

    /**
     * The request code under which the pick is launched through jumpForTask.
     */
    private static final int REQUEST_PICK = 1025;

    public interface PictureSelectListener {
        void onSuccess(String filePath);

        void onError();

        void onCancel();
    }

    public static void start(final Activity activity, final PictureSelectListener listener) {
        // The pick result can come back only through TaskJumper's ResultHandler, so onError is
        // reported at once and no picker opens.
        if (!(activity instanceof TaskJumper)) {
            listener.onError();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        ((TaskJumper) activity).jumpForTask(REQUEST_PICK, intent, new ResultHandler() {
            @Override
            public void handleResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    listener.onCancel();
                    return;
                }
                // A missing intent or uri counts as an error, not a cancel.
                String path = data == null ? null : copyToCache(activity, data.getData());
                if (path == null) {
                    listener.onError();
                } else {
                    listener.onSuccess(path);
                }
            }
        });
    }

    private static String copyToCache(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            // Every pick writes to the same file name, so a new pick overwrites the previous copy,
            // and a path handed out earlier then points at the new picture.
            File out = new File(activity.getCacheDir(), "picked_picture");
            InputStream in = activity.getContentResolver().openInputStream(uri);
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buffer = new byte[8 * 1024];
                int len;
                while ((len = in.read(buffer)) > -1) {
                    os.write(buffer, 0, len);
                }
            } finally {
                // Both streams are closed even when the copy fails. Any exception, including a
                // null stream from the resolver, goes to ExceptionHandler and gives null.
                in.close();
                os.close();
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return null;
        }
    }
}
