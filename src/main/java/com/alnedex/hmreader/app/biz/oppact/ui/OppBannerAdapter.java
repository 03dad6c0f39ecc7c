/*
 * Supplies ViewPager pages for a banner of operation contents, inflating one view per item. Each
 * page shows the activity cover through Glide. A tap reports a receive event and passes the
 * content to the handler from OppActHandlerFactory. instantiateItem returns the page view itself
 * as the key object, so isViewFromObject compares by identity and destroyItem removes the object
 * as a view.
 */
package com.alnedex.hmreader.app.biz.oppact.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.image.ImageOptions;
import com.alnedex.hmreader.app.biz.oppact.OppActHandlerFactory;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.shelf.stat.OppActStats;

import java.util.List;

public class OppBannerAdapter extends PagerAdapter {

    private List<OppContent> contents;
    private Context context;

    public OppBannerAdapter(Context context, List<OppContent> contents) {
        this.context = context;
        this.contents = contents;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as stale, so notifyDataSetChanged destroys all
        // pages and rebuilds them from the current list.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return ListUtils.size(contents);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final OppContent oppContent = contents.get(position);
        // Inflated with attachToRoot false because the adapter adds the view to the container
        // itself before returning it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_viewpager_bookshelf_banner, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView actName = (TextView) view.findViewById(R.id.act_name);
        TextView actType = (TextView) view.findViewById(R.id.act_type);
        // The name and type labels are hidden on every page; only the image is used.
        actName.setVisibility(View.GONE);
        actType.setVisibility(View.GONE);
        // Items with no activity or a blank cover URL get a bare page with no click handling.
        if(oppContent.activity != null){
            if(StringUtils.isNotBlank(oppContent.activity.absoluteCoverUrl())){
                String title = oppContent.activity.title;
                if(StringUtils.isNotBlank(title)){
                    // The title becomes the image's accessibility description; a blank title
                    // leaves it null.
                    image.setContentDescription(title);
                }else {
                    image.setContentDescription(null);
                }
                String coverUrl = oppContent.activity.absoluteCoverUrl();
                Glide.with(context).load(coverUrl).apply(ImageOptions.roundPlaceholderOptions).into(image);

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OppActStats.reportReceive(oppContent.activity);
                        OppActHandlerFactory.getHandler(oppContent.activity).onShow(context, oppContent);
                    }
                });
            }
        }
        container.addView(view);
        return view;
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
}
