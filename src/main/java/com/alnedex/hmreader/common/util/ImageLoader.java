/*
 * Thin Glide wrappers that load a url into an ImageView, either with the shared default options or
 * with a given placeholder and error picture.
 */
package com.alnedex.hmreader.common.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alnedex.hmreader.app.biz.common.image.ImageOptions;

/**
 * Loads a picture from a url into an ImageView with Glide.
 */
public class ImageLoader {

    public static void displayImage(String url, ImageView imageView) {
        Glide.with(imageView).load(url).apply(ImageOptions.defaultOptions).into(imageView);
    }

    /**
     * The placeholder shows while the picture loads, and the error resource shows when loading
     * fails.
     */
    public static void loadImage(String url, ImageView imageView, int placeholderRes, int errorRes) {
        Glide.with(imageView).load(url)
                .apply(new RequestOptions().placeholder(placeholderRes).error(errorRes))
                .into(imageView);
    }
}
