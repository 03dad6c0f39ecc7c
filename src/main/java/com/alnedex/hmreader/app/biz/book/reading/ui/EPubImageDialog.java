/*
 * Shows one image full screen in a zoomable PhotoView that animates in from the position and size
 * passed to the constructor. The bitmap is loaded in the background through the caller's
 * ImageDialogCallback and appears once it arrives. A tap on or beside the image plays the reverse
 * animation and only then dismisses the dialog. Every dismissal goes through an internal
 * dispatcher. The dispatcher first hands the bitmap back to the callback and then calls whatever
 * listener the caller set.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.widget.photoview.OnOutsidePhotoTapListener;
import com.iflytek.lab.widget.photoview.OnPhotoTapListener;
import com.iflytek.lab.widget.photoview.PhotoView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.VolumeKeyDialog;

public class EPubImageDialog extends VolumeKeyDialog {
    private PhotoView photoView;
    private Context context;
    /**
     * Passed to PhotoView.setOriginalInfo, so transformIn and transformOut animate from and back
     * to this position and size.
     */
    private int originX, originY, imageWidth, imageHeight;
    private ImageDialogCallback callback;
    private DismissDispatcher dismissDispatcher;
    /**
     * Set only when background loading returns a non-null bitmap. It stays null until then, and it
     * is the value the dismiss callback receives.
     */
    private Bitmap bitmap;

    public interface ImageDialogCallback {
        Bitmap loadBitmap();

        void onBitmapDismissed(Bitmap bitmap);
    }

    public EPubImageDialog(Context context, ImageDialogCallback callback, int originX, int originY, int width, int height) {
        super(context, R.style.Dialog_Image_FullScreen);
        this.context = context;
        this.callback = callback;
        this.originX = originX;
        this.originY = originY;
        this.imageWidth = width;
        this.imageHeight = height;
        initView();
        dismissDispatcher = new DismissDispatcher();
        // The dispatcher is registered through super because the overridden setOnDismissListener
        // would store it inside itself, and it would then call itself on dismiss.
        super.setOnDismissListener(dismissDispatcher);
    }

    /**
     * Caller listeners are kept inside the dispatcher instead of replacing it, so
     * onBitmapDismissed still runs on every dismissal. A second call replaces the earlier caller
     * listener.
     */
    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        dismissDispatcher.setListener(listener);
    }

    private void initView() {
        photoView = new PhotoView(context);
        photoView.setOriginalInfo(imageWidth, imageHeight, originX, originY);
        photoView.transformIn();
        photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(photoView);
        if (bitmap != null && !bitmap.isRecycled()) {
            photoView.setImageBitmap(bitmap);
        }
        // With no callback nothing is loaded and the view stays empty apart from the animation.
        if (callback != null) {
            CommonExecutor.execute(new CommonExecutor.ReturnTask<Bitmap>() {
                @Override
                public Bitmap run() throws Exception {
                    return callback.loadBitmap();
                }

                @Override
                public String getTaskName() {
                    return "EPubImageDialog-initView";
                }
            }, new CommonExecutor.OnExecuteCompleteListener2<Bitmap>() {
                @Override
                public void onExecuteComplete(boolean success, Bitmap bitmap, Throwable throwable) {
                    // A null result leaves the view unchanged; the success flag and throwable are
                    // not consulted.
                    if (bitmap != null) {
                        EPubImageDialog.this.bitmap = bitmap;
                        photoView.setImageBitmap(bitmap);
                    }
                }
            });
        }

        // Taps on the image and taps outside it both lead to the same animated close.
        OnPhotoTapListener onPhotoTapListener = new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                closeWithTransform();
            }
        };
        photoView.setOnPhotoTapListener(onPhotoTapListener);


        photoView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
            @Override
            public void onOutsidePhotoTap(ImageView imageView) {
                closeWithTransform();
            }
        });
    }

    /**
     * Dismissal waits until transformOut reports completion. The transform listener is installed
     * fresh on each close, replacing any earlier one.
     */
    private void closeWithTransform() {
        photoView.setOnTransformListener(new PhotoView.TransformListener() {
            @Override
            public void onTransformComplete(int mode) {
                // mode 2: the transform-out animation has finished
                if (mode == 2) {
                    dismiss();
                }
            }
        });
        photoView.transformOut();
    }

    private class DismissDispatcher implements DialogInterface.OnDismissListener {

        private DialogInterface.OnDismissListener listener;

        public void setListener(DialogInterface.OnDismissListener listener) {
            this.listener = listener;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The bitmap is still null here if the dialog closes before loading delivered one.
            if (callback != null) {
                callback.onBitmapDismissed(bitmap);
            }
            if (listener != null) {
                listener.onDismiss(dialog);
            }
        }
    }
}
