/*
 * Shows search suggestions as rows. Each row's icon and author tag depend on the suggestion type,
 * the suggestion text is highlighted with the keyword given at construction, and a tap is passed
 * to an optional listener along with the row position.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iflytek.lab.widget.HighLightTextView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HolderAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.biz.book.bean.SuggestInfo;

import java.util.List;

public class SuggestAdapter extends HolderAdapter<SuggestInfo> {

    private String keyword;
    private OnSuggestClickListener listener;

    private Drawable keywordIcon;
    private Drawable authorIcon;

    /**
     * Both icons are loaded once here and shared by every row, so binding loads no resources.
     */
    SuggestAdapter(Context context, List<SuggestInfo> list, String defKeyword) {
        super(context, list,R.layout.item_list_search_suggestion);
        this.keyword = defKeyword;
        keywordIcon = context.getResources().getDrawable(R.drawable.btn_search_suggest_list);
        authorIcon = context.getResources().getDrawable(R.drawable.btn_search_author_tag);
    }

    @Override
    public void bindView(ViewHolder holder, final SuggestInfo suggest, final int position) {
        RelativeLayout layout = (RelativeLayout) holder.findView(R.id.layout);
        HighLightTextView keywordView = (HighLightTextView) layout.findViewById(R.id.key_word);
        ImageView tagIcon = (ImageView) layout.findViewById(R.id.suggest_tag);
        View authorTagView = layout.findViewById(R.id.tag_author);
        // Only type "1" gets the keyword icon and hides the author tag. Any other value, including
        // null, shows the author icon and tag.
        if ("1".equals(suggest.type)) {
            tagIcon.setImageDrawable(keywordIcon);
            authorTagView.setVisibility(View.GONE);
        } else {
            tagIcon.setImageDrawable(authorIcon);
            authorTagView.setVisibility(View.VISIBLE);
        }

        // The two-argument highLight is given the fixed keyword and the suggestion text to search
        // within.
        keywordView.highLight(keyword, suggest.keyword);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until setOnSuggestClickListener provides a listener. Because
                // the field is read at tap time, a listener set after binding still takes effect.
                if (listener != null) {
                    listener.onSuggestClick(suggest,position);
                }
            }
        });
    }

    public void setOnSuggestClickListener(OnSuggestClickListener listener) {
        this.listener = listener;
    }

    public interface OnSuggestClickListener {
        void onSuggestClick(SuggestInfo suggest, int position);
    }
}
