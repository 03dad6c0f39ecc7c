/*
 * Shows the first operation content as a floating 100dp square cover image with a close button,
 * placed inside a caller-supplied container. canDisplay only allows display when the container
 * exists, contents is non-empty and the first content's activity has a non-blank cover URL, then
 * defers to the base class rules. display builds the views, replaces the container's children and
 * notifies the listener. Closing by the button or by tapping the image both end in onClosed, which
 * records the closure in OppActPrefs and hides the container. The container, contents, listener
 * and contentView fields come from ViewOppPosition.
 */
package com.alnedex.hmreader.app.biz.oppact;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;

public class OppActFloatView extends ViewOppPosition {

    /**
     * Compared against "1" and "2" to pick the page name used in log messages, and also part of
     * equals.
     */
    public String location;
    
    /**
     * @param location 1：书架，2：书城
     */
    public OppActFloatView(String location, ViewGroup parentView) {
        // Rejected up front because display and onClosed both work through the container.
        if (parentView == null) {
            throw new IllegalArgumentException("parentView can not be null");
        }
        this.location = location;
        this.container = parentView;
        // The fixed position id is also passed to OppPosition.describe to build log text.
        this.positionId = 21;
        this.displayType = 1;
    }

    @Override
    public boolean isPopup() {
        return true;
    }

    @Override
    protected boolean canDisplay() {
        boolean canDisplay = false;
        if (container != null && !ListUtils.isEmpty(contents)) {
            OppContent oppContent = contents.get(0);
            if (oppContent != null && oppContent.activity != null
                    && !StringUtils.isBlank(oppContent.activity.absoluteCoverUrl())) {
                // The base class rules are consulted only after the local content checks pass.
                canDisplay = super.canDisplay();
            }
        }
        return canDisplay;
    }

    @Override
    public void display() {
        // Assumes canDisplay passed, so contents has a first element with a non-null activity.
        final OppContent content = contents.get(0);
        String imgUrl = content.activity.absoluteCoverUrl();

        String pageName;
        // Any location other than "1" or "2", including null, gives an empty page-name prefix.
        if ("1".equals(location)) {
            pageName = "书架";
        } else if ("2".equals(location)) {
            pageName = "书城";
        } else {
            pageName = "";
        }

        final String oppId = OppContent.generateId(content);
        final String message = pageName + OppPosition.describe(this.positionId);
        Logging.d("IOppModule", message + " 展示 " + oppId + " 活动");
        if (listener != null) {
            listener.onShown(this, content);
        }

        final Context context = container.getContext();
        RelativeLayout layoutOpp = new RelativeLayout(context);
        ImageView imgOpp = new ImageView(context);
	    String title = content.activity.title;
	    if (StringUtils.isNotBlank(title)) {
		    imgOpp.setContentDescription(title);
	    }
        // Kept so onClosed can find the container through this view's parent.
        this.contentView = layoutOpp;

        int oppEdgeSize = CommonUtils.dp2px(context, 100);   //放置活动的正方形View的边长
        layoutOpp.addView(imgOpp, new ViewGroup.LayoutParams(oppEdgeSize, oppEdgeSize));
        Glide.with(context).load(imgUrl).into(imgOpp);

        ImageView imgClose = new ImageView(context);
        imgClose.setImageResource(R.drawable.ic_close_opp);
	    imgClose.setContentDescription("关闭悬浮框");

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With both rules and default top placement, the close button sits in the top-right corner
        // over the image; ALIGN_PARENT_END is added only on API 17 and above, where it exists.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        layoutOpp.addView(imgClose, layoutParams);

        // Clearing first leaves this float as the container's only child.
        container.removeAllViews();
        container.addView(layoutOpp);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told about the dismissal before onClosed marks the content
                // closed.
                if (listener != null) {
                    listener.onDismissed(OppActFloatView.this, content);
                }
                onClosed();
            }
        });

        imgOpp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the image opens the activity through the type-specific handler and then
                // closes the float, so it shows only once per tap.
                Logging.d("IOppModule", "点击了 " + message + " 上的 " + oppId + " 活动");
                if (listener != null) {
                    listener.onClicked(OppActFloatView.this, content);
                }

                OppActHandlerFactory.getHandler(content.activity).onShow(context, content);
                onClosed();
            }
        });
    }

    @Override
    public void onClosed() {
        super.onClosed();
        if (!ListUtils.isEmpty(contents)) {
            OppActPrefs.getInstance().markClosed(contents.get(0));
            // After display the parent is the container, so the whole container becomes GONE, not
            // just this view.
            if (contentView.getParent() != null) {
                ((View)contentView.getParent()).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OppActFloatView)) {
            return false;
        } else {
            OppActFloatView other = (OppActFloatView) o;
            // Equal only when the base class agrees and both locations match; a null location on
            // the other object never matches.
            return super.equals(o)
                    && other.location != null
                    && other.location.equals(location);
        }
    }
}
