package com.iflytek.lab.widget.flipview.component;

import android.graphics.Bitmap;

/**
 * Stand-in for the page of the OpenGL page-curl engine, which is not in the tree. It keeps the
 * page size and whether each of its two textures is set; no texture is loaded into GL.
 */
public class Page {
    private float width;
    private float height;
    private boolean firstTextureSet;
    private boolean secondTextureSet;

    /**
     * Width and height are kept as given, with no check for zero or negative sizes.
     */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public boolean isFirstTextureSet() {
        return firstTextureSet;
    }

    public boolean isSecondTextureSet() {
        return secondTextureSet;
    }

    public void setFirstTexture(Bitmap bitmap) {
        // A null bitmap marks the texture as not set.
        firstTextureSet = bitmap != null;
    }

    public void setSecondTexture(Bitmap bitmap) {
        secondTextureSet = bitmap != null;
    }

    /**
     * The first texture takes the second's state and the second becomes unset; if the second was
     * unset, both end unset.
     */
    public void setFirstTextureWithSecond() {
        firstTextureSet = secondTextureSet;
        secondTextureSet = false;
    }

    public void removeTextures() {
        firstTextureSet = false;
        secondTextureSet = false;
    }
}
