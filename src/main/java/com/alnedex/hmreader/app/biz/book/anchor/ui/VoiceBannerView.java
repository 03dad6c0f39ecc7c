/*
 * Shows operation contents as a banner carousel inside one list row. Each bindData call puts a new
 * VoiceBannerAdapter over the given contents into the pager, using one AnchorBannerHandler that is
 * shared by every bind.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.iflytek.lab.widget.banner.BannerViewPager;
import com.iflytek.lab.widget.recyclerview.IDataBinder;
import com.iflytek.lab.widget.recyclerview.ItemData;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.book.anchor.action.AnchorBannerHandler;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;

import java.util.List;

/**
 * 我的主播列表页面--运营主播轮播，点播放可试听
 */
public class VoiceBannerView extends FrameLayout implements IDataBinder<List<OppContent>> {

    private BannerViewPager bannerPager;
    /**
     * Created on the first bind and reused afterwards; creating it casts the context, so the host
     * must be an HMBaseActivity.
     */
    private AnchorBannerHandler bannerHandler;

    public VoiceBannerView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_voice_banner, this);
        bannerPager = (BannerViewPager) findViewById(R.id.banner_pager);
    }

    @Override
    public void bindData(List<OppContent> contents, ItemData itemData, int position) {
        if (bannerHandler == null) {
            bannerHandler = new AnchorBannerHandler((HMBaseActivity) getContext(), bannerPager);
        }
        // A new adapter is set on each bind, so a rebind replaces the banner content entirely.
        bannerPager.setAdapter(new VoiceBannerAdapter(getContext(), contents, bannerHandler));
    }
}
