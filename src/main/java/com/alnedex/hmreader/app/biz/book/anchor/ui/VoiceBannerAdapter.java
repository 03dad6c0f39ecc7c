/*
 * Builds ViewPager banner pages from a list of OppContent. Each page has a cover; type 14
 * activities with an anchor also get a share button, plus a play button when the anchor has an
 * audio URL. Taps on the cover, play and share buttons go to BannerListener with the position and
 * content, and the listener also supplies each page's initial play state. At construction the
 * adapter hands itself to the listener as a ProgressListener, so playback status reaches
 * onProgress, which redraws only the play button tapped last.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.anchor.progress.ProgressListener;
import com.alnedex.hmreader.app.biz.common.image.ImageOptions;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;

import java.util.List;

/**
 * ViewPager适配器
 */
public class VoiceBannerAdapter extends PagerAdapter implements ProgressListener {

    private Context context;
    private List<OppContent> items;
    private BannerListener listener;

    /**
     * The fields are set before onAdapterReady, so the listener can already use the adapter inside
     * that call.
     */
    VoiceBannerAdapter(Context context, List<OppContent> items, BannerListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;

        if (this.listener != null) {
            this.listener.onAdapterReady(this);
        }
    }

    @Override
    public int getCount() {
        return ListUtils.size(items);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check matches a
        // page to its view.
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final OppContent content = items.get(position);

        View view = LayoutInflater.from(context).inflate(R.layout.item_viewpager_voice_banner, container, false);

        // A page with no content or no activity comes back as the bare layout: it is not added to
        // the container and gets no cover and no click handling.
        if (content == null || content.activity == null) {
            return view;
        }

        // Stays 0 when there is no listener.
        int playState = 0;
        if (listener != null) {
            playState = listener.getPlayState(position, content);
        }

        ImageView coverView = (ImageView) view.findViewById(R.id.image);
        final ImageView playView = (ImageView) view.findViewById(R.id.btn_play);
        ImageView shareView = (ImageView) view.findViewById(R.id.btn_share);
        TextView name = (TextView) view.findViewById(R.id.act_name);
        TextView type = (TextView) view.findViewById(R.id.act_type);

        name.setVisibility(View.GONE);
        type.setVisibility(View.GONE);

        // Only type 14 can show the buttons; the name and type labels are hidden on every page.
        if (content.activity.type == 14) {
            if (content.activity.anchor == null) { //anchor can be null
                playView.setVisibility(View.GONE);
                shareView.setVisibility(View.GONE);
            } else {
                shareView.setVisibility(View.VISIBLE);

                if (StringUtils.isBlank(content.activity.anchor.audioUrl)) {
                    playView.setVisibility(View.GONE);
                } else {
                    playView.setVisibility(View.VISIBLE);

                    playView.clearAnimation();

                    // With a listener, state 4 shows pause and state 3 a spinning loading icon,
                    // while any other state keeps the layout's image. Without a listener the play
                    // icon is set.
                    if (listener != null) {
                        if (playState == 4) {
                            playView.setImageResource(R.drawable.ic_anchor_pause);
                        } else if (playState == 3) {
                            playView.setImageResource(R.drawable.ic_anchor_play_loading);
                            playView.startAnimation(createRotateAnimation());
                        }
                    } else {
                        playView.setImageResource(R.drawable.ic_anchor_play);
                    }
                }
            }
        } else {
            playView.setVisibility(View.GONE);
            shareView.setVisibility(View.GONE);
        }

        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, content);
                }
            }
        });

        // The cover is loaded with Glide using the shared cover options on every page that has an
        // activity.
        String url = content.activity.absoluteCoverUrl();
        Glide.with(context).load(url).apply(ImageOptions.coverOptions).into(coverView);

        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Tapping play on another page first resets the earlier button to a still play
                    // icon, then records this button so that onProgress draws on it.
                    if (playingView != null && playingView != playView) {
                        playingView.clearAnimation();
                        playingView.setImageResource(R.drawable.ic_anchor_play);
                    }

                    playingView = playView;
                    listener.onPlayClick(position, content);
                }
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick(position, content);
                }
            }
        });

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * One spin instance, shared by every page that shows loading.
     */
    private Animation rotateAnimation;
    /**
     * Play button tapped last; onProgress draws only on this view.
     */
    private ImageView playingView;

    /**
     * 创建一个圆形Rotate动画
     */
    private Animation createRotateAnimation() {
        // Built once: a full turn around the view's centre every 1000 ms, at a linear pace,
        // repeated without end.
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
        }
        return rotateAnimation;
    }

    @Override
    public void onProgress(int index, int status) {
        // The index is not consulted: status is drawn on the button tapped last, and nothing
        // happens before the first play tap.
        if (playingView != null) {
            // Clearing first stops any spin, so state 4 and the other non-loading states show a
            // still icon; state 3 starts the spin again.
            playingView.clearAnimation();
            if (status == 4) {
                playingView.setImageResource(R.drawable.ic_anchor_pause);
            } else if (status == 3) {
                playingView.setImageResource(R.drawable.ic_anchor_play_loading);
                playingView.startAnimation(createRotateAnimation());
            } else {
                playingView.setImageResource(R.drawable.ic_anchor_play);
            }
        }
    }

    public interface BannerListener {
        void onAdapterReady(ProgressListener progressListener);

        void onItemClick(int position, OppContent content);

        void onPlayClick(int position, OppContent content);

        void onShareClick(int position, OppContent content);

        int getPlayState(int position, OppContent content);
    }
}
