/*
 * Builds an ad card from a layout resource: a title styled from the reader's theme and font
 * settings, an image that handles its own touches, and an ad tag and close button that start
 * hidden. The image's touch listener follows one gesture at a time and, on release, reports a
 * click for clickUrl to the reading statistics. Callers reach the image through getImageView and
 * attach a close handler through setOnCloseListener.
 */
package com.alnedex.hmreader.app.ad.baidu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.report.BookReadStat;
import com.alnedex.hmreader.app.biz.config.ReadSettings;

public class BaiduNativeADView extends RelativeLayout {
    private TextView titleView;
    private SimpleDraweeView imageView;
    private View adTagView;
    private Button closeButton;
    private AdListener adListener;

    public BaiduNativeADView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaiduNativeADView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(final Context context) {
        // Inflating with this view as the root attaches the layout's children directly, so the
        // findViewById calls below search inside it.
        LayoutInflater.from(context).inflate(R.layout.layout_baidu_adview, this);
        // 滑动判定阈值按屏幕密度换算为像素
        clickSlop = (int) (CommonUtils.getDensity(context) * clickSlop);

        int fontColor = Color.BLACK;
        if(null != ReadSettings.getTheme()){
            fontColor = ReadSettings.getTheme().getFooterColor();
        }
        titleView = (TextView) findViewById(R.id.title);
        titleView.setTextColor(fontColor);
        if(!StringUtils.isBlank(ReadSettings.getSystemFontPath())){
            Typeface tface = CommonUtils.createFromFile(ReadSettings.getSystemFontPath());
            titleView.setTypeface(tface);
        }

        imageView = (SimpleDraweeView) findViewById(R.id.image);
        // The listener keeps per-gesture state in its own fields: DOWN sets touchActive and
        // records the start X, and MOVE clears touchActive once the horizontal distance reaches
        // clickSlop, e.g. a start at 100 and a move to 165 with a 60-pixel slop.
        imageView.setOnTouchListener(new OnTouchListener() {

            private float touchStartX;
            private boolean touchActive;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchActive = true;
                        touchStartX = event.getX();
                        Logging.d("advert", "ACTION_DOWN:" + touchActive + "|" + touchStartX);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if ((Math.abs(event.getX() - touchStartX)) >= clickSlop) {
                            touchActive = false;
                        }
                        Logging.d("advert", "ACTION_MOVE:" + touchActive + "|" + Math.abs(event.getX()));
                        break;
                    case MotionEvent.ACTION_UP:
                        Logging.d("advert", "ACTION_UP:" + touchActive + "|" + Math.abs(event.getX()));
                        // In debug builds a release before any impression is recorded only shows a
                        // toast and skips the click report; in other builds every release is
                        // reported.
                        if (!impressionRecorded && IflyHelper.isDebug()) {
                            HMToast.show(context, "invoke recordImpression() first");
                            break;
                        }
                        BookReadStat.reportReaderAdClick(clickUrl);
                        break;
                }
                // Returning true consumes every event, so the image keeps receiving the rest of
                // the gesture after DOWN.
                return true;
            }
        });

        // INVISIBLE hides the tag and the close button while keeping the space they take in the
        // layout.
        adTagView = findViewById(R.id.ad_tag);
        adTagView.setVisibility(INVISIBLE);

        closeButton = (Button) findViewById(R.id.btn_close);
        closeButton.setVisibility(INVISIBLE);
    }

    private boolean impressionRecorded;
    private String clickUrl;
    /**
     * Starts at 30 and is scaled once by screen density in initView; field initializers run before
     * the constructor body calls initView, so density 2.0 gives 60 pixels and 1.5 gives 45 after
     * the int cast.
     */
    private int clickSlop = 30;
    private boolean clickedFlag = false;

    public void recordImpression2(){}

    public void setADListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public interface AdListener {

    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setOnCloseListener(final OnClickListener listener) {
        // The listener is attached only when the close button was found; otherwise the call does
        // nothing.
        if (null != closeButton) {
            Logging.d("advert", "setOnCloseListener");
            closeButton.setOnClickListener(listener);
        }
    }

}
