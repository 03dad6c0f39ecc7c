/*
 * Immutable set of screen size, flip mode and two further int values for the book view. They are
 * filled through the fluent Builder and copied once by build(); any Builder field left unset stays
 * 0.
 */
package com.iflytek.lab.widget.bookview;

public class BookViewAttrs {
    public final int mScreenWidth;
    public final int mScreenHeight;
    public final int mFlipModeId;
    public final int mVTP;
    public final int mVBP;

    private BookViewAttrs(Builder builder) {
        mScreenWidth = builder.mScreenWidth;
        mScreenHeight = builder.mScreenHeight;
        mFlipModeId = builder.mFlipModeId;
        mVTP = builder.mVTP;
        mVBP = builder.mVBP;
    }

    /**
     * True only when the width strictly exceeds the height, so a square screen, or an unset 0 by 0
     * one, counts as not horizontal.
     */
    public boolean isHorizontal() {
        return mScreenWidth > mScreenHeight;
    }

    public static class Builder {
        private int mScreenWidth;
        private int mScreenHeight;
        private int mFlipModeId;
        private int mVTP;
        private int mVBP;

        public Builder setFlipModeId(int flipModeId) {
            mFlipModeId = flipModeId;
            return Builder.this;
        }

        public Builder setVTP(int vtp) {
            mVTP = vtp;
            return Builder.this;
        }

        public Builder setVBP(int vbp) {
            mVBP = vbp;
            return Builder.this;
        }

        public Builder setScreenWidth(int screenWidth) {
            mScreenWidth = screenWidth;
            return Builder.this;
        }

        public Builder setScreenHeight(int screenHeight) {
            mScreenHeight = screenHeight;
            return Builder.this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so the builder can be
         * reused and later changes do not affect instances already built.
         */
        public BookViewAttrs build() {
            return new BookViewAttrs(this);
        }
    }
}
