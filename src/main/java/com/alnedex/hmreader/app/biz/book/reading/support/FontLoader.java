/*
 * Loads the font list through FontCache and forwards each stage (start, success, failure, end) to
 * a weakly held FontListView, writing each raw response back into the cache.
 */
package com.alnedex.hmreader.app.biz.book.reading.support;

import android.content.Context;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.book.domain.Font;
import com.alnedex.hmreader.app.biz.book.reading.data.remote.FontCache;
import com.alnedex.hmreader.app.biz.book.reading.view.FontListView;

import java.lang.ref.WeakReference;
import java.util.List;

public class FontLoader {

    /**
     * Weak, so a slow load does not keep the list view alive; each callback checks get() and drops
     * the event if the view is gone.
     */
    private WeakReference<FontListView> view;
    private FontCache repository;

    public FontLoader(FontListView view) {
        this.view = new WeakReference<>(view);
        this.repository = new FontCache();
    }

    public void loadFonts(Context context) {
        repository.loadFonts(context, new ActionCallback<List<Font>>() {

            @Override
            public void onResponse(List<Font> o) {
                handleFonts(o);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (view != null && view.get() != null) {
                    view.get().onLoadFontsStart();
                }
            }

            @Override
            public void onRawResponse(String response) {
                super.onRawResponse(response);
                // The unparsed response is written back through the same FontCache that loads the
                // fonts.
                repository.saveFontsCache(response);
            }

            // Helper on the anonymous callback; onResponse passes the parsed list straight to the
            // view.
            public void handleFonts(List<Font> data) {
                if (view != null && view.get() != null) {
                    view.get().onLoadFontsSuccess(data);
                }
            }

            @Override
            public void onFailure(IflyException e) {
                if (view != null && view.get() != null) {
                    view.get().onLoadFontsFailed(e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (view != null && view.get() != null) {
                    view.get().onLoadFontsEnd();
                }
            }
        });
    }

}
