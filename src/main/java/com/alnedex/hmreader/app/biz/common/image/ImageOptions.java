/*
 * Shared Glide request option sets for loading images, made of static presets and factory methods
 * that differ in placeholder and error drawables and in how the bitmap is rounded. Rounding is
 * done by anonymous BitmapTransformation subclasses that delegate to BitmapUtils.getRoundBitmap,
 * either with its default radius or with a dp radius converted to pixels, while transformOptions
 * hands corner radius and margin to CornerTransform. The static presets are built once when the
 * class loads and are shared by all callers, whereas each factory call returns a new
 * RequestOptions.
 */
package com.alnedex.hmreader.app.biz.common.image;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;
import com.iflytek.lab.util.BitmapUtils;
import com.iflytek.lab.util.CommonUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.common.util.image.CornerTransform;

import java.security.MessageDigest;

public class ImageOptions {

    /**
     * Plain options with only the user voice icon as placeholder; no transformation.
     */
    public static RequestOptions defaultOptions = new RequestOptions()
            .placeholder(R.drawable.default_icon_for_user_voice);

    /**
     * Covers show the placeholder while loading and when the load fails.
     */
    public static RequestOptions coverOptions = new RequestOptions()
            .placeholder(R.drawable.ic_placeholder)
            .error(R.drawable.ic_placeholder);

    /**
     * Rounds with the default radius of getRoundBitmap and shows the round user voice icon while
     * loading; no error drawable is set.
     */
    public static RequestOptions roundOptions = new RequestOptions()
            .placeholder(R.drawable.default_icon_for_user_voice_round)
            .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation() {
                @Override
                protected Bitmap transform(@NonNull com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                    // The pool and the requested output size are unused, so the result size comes
                    // from getRoundBitmap alone.
                    return BitmapUtils.getRoundBitmap(toTransform);
                }

                @Override
                public void updateDiskCacheKey(@NonNull MessageDigest digest) {
                    // Feeds a fixed text into Glide's disk cache key, which keeps results of this
                    // transformation apart from untransformed loads of the same source.
                    digest.update("round-img".getBytes());
                }
            });


    /**
     * Uses the same drawable as placeholder and error image, and an 8dp corner radius converted to pixels on
     * each transform.
     */
    public static RequestOptions roundPlaceholderOptions = new RequestOptions()
            .placeholder(R.drawable.ic_placeholder)
            .error(R.drawable.ic_placeholder)
            .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation() {
                @Override
                protected Bitmap transform(@NonNull com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                    return BitmapUtils.getRoundBitmap(toTransform, CommonUtils.dp2px(HMApp.getApp(), 8.0F));
                }

                @Override
                public void updateDiskCacheKey(@NonNull MessageDigest digest) {
                    digest.update("round-img".getBytes());
                }
            });

    /**
     * Builds new options on each call whose corner radius is given in dp; the dp value is captured
     * and converted to pixels against the app context every time a bitmap is transformed, so the
     * pixel radius follows the device density.
     */
    public static RequestOptions roundOptionsDp(final int dp) {
        return new RequestOptions()
            .placeholder(R.drawable.ic_placeholder)
            .error(R.drawable.ic_placeholder)
            .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation() {
                @Override
                protected Bitmap transform(@NonNull com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                    return BitmapUtils.getRoundBitmap(toTransform, CommonUtils.dp2px(HMApp.getApp(), dp));
                }

                @Override
                public void updateDiskCacheKey(@NonNull MessageDigest digest) {
                    digest.update("round-img".getBytes());
                }
            });
    }

    /**
     * Only the given drawable is set as placeholder, while the bitmap is still rounded with the
     * default radius.
     */
    public static RequestOptions drawableOptions(int drawableId) {
        return new RequestOptions()
                .placeholder(drawableId)
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation() {
                    @Override
                    protected Bitmap transform(@NonNull com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                        return BitmapUtils.getRoundBitmap(toTransform);
                    }

                    @Override
                    public void updateDiskCacheKey(@NonNull MessageDigest digest) {
                        digest.update("round-img".getBytes());
                    }
                });
    }

    /**
     * Delegates corner rounding and margin to CornerTransform with the raw values given, using the
     * same placeholder and error drawable as the cover presets.
     */
    public static RequestOptions transformOptions(int cornerRadius, int margin) {
        return new RequestOptions()
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .transform(new CornerTransform(cornerRadius, margin));
    }
}
