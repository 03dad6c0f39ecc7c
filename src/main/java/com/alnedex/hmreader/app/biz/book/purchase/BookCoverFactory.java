/*
 * Builds a cover view for an IBook in three shapes: full size, small rectangle (30×40 dp) and
 * small circle (40×40 dp). Each method branches on book.getType(). Types 1 and 3 load a network
 * cover URL into a shadow image view. Type 2, plus type 5 in the two small variants, inflates a
 * text placeholder labelled TXT or 网页. Type 4 uses the extracted EPUB cover file if it exists, and
 * otherwise a placeholder labelled EPUB. The branches are separate ifs on distinct values, so at
 * most one matches; any other type, including 5 in createCover, returns null.
 */
package com.alnedex.hmreader.app.biz.book.purchase;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.skin.SkinManager;
import com.iflytek.lab.skin.view.ShadowCircleImageView;
import com.iflytek.lab.skin.view.ShadowImageView;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.common.util.ImageUrlUtils;
import com.alnedex.hmreader.common.storage.FileManager;

import java.io.File;

/**
 * 封面处理器
 *
 */
public class BookCoverFactory {

    /**
     * The full-size cover gets no layout params, so the parent decides its size. The requested
     * image size comes from the listen-cover dimension resources, not from the view.
     */
    public static View createCover(Context context, IBook book) {
        View result = null;
        if (book.getType() == 1) {
            ShadowImageView shadowView = new ShadowImageView(context);
            result = shadowView;

            // Types 1 and 3 follow identical steps: build the URL for the resource dimensions,
            // register the night-shadow skin attribute, then start the Glide load.
            String bookCoverUrl = ImageUrlUtils.getCoverUrl(IflyApplication.getApp().getResources().getDimensionPixelSize(R.dimen.book_listen_cover_width),
                    IflyApplication.getApp().getResources().getDimensionPixelSize(R.dimen.book_listen_cover_height), book);
            SkinManager.with(result)
                    .addViewAttrs("drawShadow", R.color.color_night_shadow)
                    .applySkin(false);
            Glide.with(context).load(bookCoverUrl).into(shadowView);
        }
        if (book.getType() == 2) {
            // With a null parent, the root layout_ attributes in the XML are dropped, so the
            // caller must size this view.
            View coverView = LayoutInflater.from(context).inflate(R.layout.layout_local_book_cover, null);
            TextView bookName = (TextView) coverView.findViewById(R.id.local_book_name);
            TextView bookType = (TextView) coverView.findViewById(R.id.local_book_type);
            bookName.setText(book.getName());
            bookType.setText("TXT");
            result = coverView;
        }
        if (book.getType() == 3) {
            ShadowImageView shadowView = new ShadowImageView(context);
            result = shadowView;

            String bookCoverUrl = ImageUrlUtils.getCoverUrl(IflyApplication.getApp().getResources().getDimensionPixelSize(R.dimen.book_listen_cover_width),
                    IflyApplication.getApp().getResources().getDimensionPixelSize(R.dimen.book_listen_cover_height), book);
            SkinManager.with(result)
                    .addViewAttrs("drawShadow", R.color.color_night_shadow)
                    .applySkin(false);
            Glide.with(context).load(bookCoverUrl).into(shadowView);
        }
        if (book.getType() == 4) {
            // Type 4 books must be LocalBook instances, or this cast throws. The cover path comes
            // from the book's file path.
            File bookCover = FileManager.getEpubCoverFile(((LocalBook) book).getPath());
            // If no extracted cover file exists yet, a text placeholder labelled EPUB is built
            // instead.
            if (bookCover.exists()) {
                // Glide loads the local cover from a file Uri instead of a network URL.
                Uri bookCoverUrl = Uri.fromFile(bookCover);
                ShadowImageView shadowView = new ShadowImageView(context);
                result = shadowView;

                SkinManager.with(result)
                        .addViewAttrs("drawShadow", R.color.color_night_shadow)
                        .applySkin(false);
                Glide.with(context).load(bookCoverUrl).into(shadowView);
            } else {
                View coverView = LayoutInflater.from(context).inflate(R.layout.layout_local_book_cover, null);
                TextView bookName = (TextView) coverView.findViewById(R.id.local_book_name);
                TextView bookType = (TextView) coverView.findViewById(R.id.local_book_type);
                bookName.setText(book.getName());
                bookType.setText("EPUB");
                result = coverView;
            }
        }

        return result;
    }

    /**
     * Both variants share the same branch layout as createCover but fix the view size. The same
     * pixel size is passed to getCoverUrl, so the requested image matches the view.
     */
    public static View createSmallCover(Context context, IBook book) {
        View result = null;
        int markWidth = CommonUtils.dp2px(context, 30);
        int markHeight = CommonUtils.dp2px(context, 40);
        if (book.getType() == 1) {
            ShadowImageView watermarkView = new ShadowImageView(context);
            result = watermarkView;
            // The border drawable is set as the background behind the loaded image.
            watermarkView.setBackgroundResource(R.drawable.book_cover_border);
            // Explicit layout params fix the view at 30×40 dp, because the inflated placeholders
            // below lose their XML root size.
            result.setLayoutParams(new ViewGroup.LayoutParams(markWidth, markHeight));

            String bookCoverUrl = ImageUrlUtils.getCoverUrl(markWidth, markHeight, book);
            SkinManager.with(result)
                    .addViewAttrs("drawShadow", R.color.color_night_shadow)
                    .applySkin(false);
            Glide.with(context).load(bookCoverUrl).into(watermarkView);
        }
        // Type 5 is handled only in the small and circle variants; the inner check picks the
        // label.
        if (book.getType() == 2 || book.getType() == 5) {
            View coverView = LayoutInflater.from(context).inflate(R.layout.layout_local_book_cover_small, null);
            result = coverView;
            coverView.setLayoutParams(new ViewGroup.LayoutParams(markWidth, markHeight));
            TextView bookType = (TextView) coverView.findViewById(R.id.local_book_type);
            if (book.getType() == 2) {
                bookType.setText("TXT");
            } else {
                bookType.setText("网页");
            }
        }
        if (book.getType() == 3) {
            ShadowImageView watermarkView = new ShadowImageView(context);
            result = watermarkView;
            watermarkView.setBackgroundResource(R.drawable.book_cover_border);
            result.setLayoutParams(new ViewGroup.LayoutParams(markWidth, markHeight));

            String bookCoverUrl = ImageUrlUtils.getCoverUrl(markWidth, markHeight, book);
            SkinManager.with(result)
                    .addViewAttrs("drawShadow", R.color.color_night_shadow)
                    .applySkin(false);
            Glide.with(context).load(bookCoverUrl).into(watermarkView);
        }
        if (book.getType() == 4) {
            File bookCover = FileManager.getEpubCoverFile(((LocalBook) book).getPath());
            if (bookCover.exists()) {
                Uri bookCoverUrl = Uri.fromFile(bookCover);
                ShadowImageView watermarkView = new ShadowImageView(context);
                result = watermarkView;
                watermarkView.setBackgroundResource(R.drawable.book_cover_border);
                result.setLayoutParams(new ViewGroup.LayoutParams(markWidth, markHeight));

                SkinManager.with(result)
                        .addViewAttrs("drawShadow", R.color.color_night_shadow)
                        .applySkin(false);
                Glide.with(context).load(bookCoverUrl).into(watermarkView);
            } else {
                View coverView = LayoutInflater.from(context).inflate(R.layout.layout_local_book_cover_small, null);
                result = coverView;
                coverView.setLayoutParams(new ViewGroup.LayoutParams(markWidth, markHeight));
                TextView bookType = (TextView) coverView.findViewById(R.id.local_book_type);
                bookType.setText("EPUB");
            }
        }
        return result;
    }

    /**
     * The circle variant uses a square 40×40 dp view with a 1 dp light-grey border. Otherwise it
     * matches createSmallCover, including type 5 and the EPUB fallback.
     */
    public static View createCircleCover(Context context, IBook book) {
        View result = null;
        // This logs the book name on every call, including placeholder cases.
        Logging.d("dev_user", "加载" + book.getName() + "封面");
        int markWidth = CommonUtils.dp2px(context, 40);
        int markHeight = CommonUtils.dp2px(context, 40);
        int border = CommonUtils.dp2px(context, 1);
        if (book.getType() == 1) {
            ShadowCircleImageView watermarkView = new ShadowCircleImageView(context);
            result = watermarkView;
            // The border color and width are set on the circular view itself rather than through a
            // background drawable.
            watermarkView.setBorderColor(Color.parseColor("#E5E5E5"));
            watermarkView.setBorderWidth(border);
            result.setLayoutParams(new ViewGroup.LayoutParams(markWidth, markHeight));

            String bookCoverUrl = ImageUrlUtils.getCoverUrl(markWidth, markHeight, book);
            SkinManager.with(result)
                    .addViewAttrs("drawShadow", R.color.color_night_shadow)
                    .applySkin(false);
            Glide.with(context).load(bookCoverUrl).into(watermarkView);
        }
        if (book.getType() == 2 || book.getType() == 5) {
            // The circle placeholder layout replaces the rectangular one, and the same 40×40 dp
            // params are applied.
            View coverView = LayoutInflater.from(context).inflate(R.layout.layout_local_book_cover_circle_small, null);
            result = coverView;
            coverView.setLayoutParams(new ViewGroup.LayoutParams(markWidth, markHeight));
            TextView bookType = (TextView) coverView.findViewById(R.id.local_book_type);
            if (book.getType() == 2) {
                bookType.setText("TXT");
            } else {
                bookType.setText("网页");
            }
        }
        if (book.getType() == 3) {
            ShadowCircleImageView watermarkView = new ShadowCircleImageView(context);
            result = watermarkView;
            watermarkView.setBorderColor(Color.parseColor("#E5E5E5"));
            watermarkView.setBorderWidth(border);
            result.setLayoutParams(new ViewGroup.LayoutParams(markWidth, markHeight));

            String bookCoverUrl = ImageUrlUtils.getCoverUrl(markWidth, markHeight, book);
            SkinManager.with(result)
                    .addViewAttrs("drawShadow", R.color.color_night_shadow)
                    .applySkin(false);
            Glide.with(context).load(bookCoverUrl).into(watermarkView);
        }
        if (book.getType() == 4) {
            File bookCover = FileManager.getEpubCoverFile(((LocalBook) book).getPath());
            // As in the other variants, a missing EPUB cover file falls back to the circular text
            // placeholder.
            if (bookCover.exists()) {
                Uri bookCoverUrl = Uri.fromFile(bookCover);
                ShadowCircleImageView watermarkView = new ShadowCircleImageView(context);
                result = watermarkView;
                watermarkView.setBorderColor(Color.parseColor("#E5E5E5"));
                watermarkView.setBorderWidth(border);
                result.setLayoutParams(new ViewGroup.LayoutParams(markWidth, markHeight));

                SkinManager.with(result)
                        .addViewAttrs("drawShadow", R.color.color_night_shadow)
                        .applySkin(false);
                Glide.with(context).load(bookCoverUrl).into(watermarkView);
            } else {
                View coverView = LayoutInflater.from(context).inflate(R.layout.layout_local_book_cover_circle_small, null);
                result = coverView;
                coverView.setLayoutParams(new ViewGroup.LayoutParams(markWidth, markHeight));
                TextView bookType = (TextView) coverView.findViewById(R.id.local_book_type);
                bookType.setText("EPUB");
            }
        }
        // Null for any type not matched above.
        return result;
    }
}
