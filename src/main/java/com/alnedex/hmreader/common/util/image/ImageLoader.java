/*
 * Loads a url into a Fresco view through a request whose post-processor box-blurs the decoded
 * picture, so the view shows a blurred copy.
 */
package com.alnedex.hmreader.common.util.image;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Loads a picture blurred (as a background) into a Fresco view.
 */
public class ImageLoader {

    /**
     * @param blurRadius the radius of the box blur, in pixels
     */
    public static void load(Context context, String url, SimpleDraweeView view, int blurRadius) {
        // The blur runs on the decoded bitmap before it is shown; a larger radius gives a softer
        // picture.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(new IterativeBoxBlurPostProcessor(blurRadius))
                .build();
        // Passing the view's current controller lets Fresco reuse it instead of building a new one
        // for each load.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .build();
        view.setController(controller);
    }
}
