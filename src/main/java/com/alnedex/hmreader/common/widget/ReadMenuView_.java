/*
 * Subclass of ReadMenuView that loads the menu's enter and exit animations at construction,
 * inflates layout_read_menu into itself, then fills the inherited view fields and connects click,
 * check, item and seek listeners to the parent's handler methods. Each constructor calls
 * initAnimations, which registers this view as a listener on its own notifier. onFinishInflate
 * inflates the layout and fires that notifier, which calls onViewChanged; that method binds every
 * field, sets the listeners and ends with afterViews. A view id absent from the layout leaves its
 * field null and gets no listener.
 */
package com.alnedex.hmreader.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * 阅读界面菜单布局
 */
public final class ReadMenuView_ extends ReadMenuView implements HasViews, OnViewChangedListener {
    /**
     * Set on the first onFinishInflate so a repeated call does not inflate the layout and rebind
     * the views a second time.
     */
    private boolean viewInflated = false;
    /**
     * Owned by this view: initAnimations registers onViewChanged with it, and onFinishInflate
     * fires it once the layout is inflated.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public ReadMenuView_(Context context) {
        super(context);
        // Each constructor loads the animations and registers the view-change listener before any
        // inflation can occur.
        initAnimations();
    }

    public ReadMenuView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
    }

    public ReadMenuView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimations();
    }

    @Override
    public void onFinishInflate() {
        if (!this.viewInflated) {
            this.viewInflated = true;
            // Passing this as the root attaches the layout's children directly inside this view,
            // so findViewById on this view reaches them.
            inflate(getContext(), R.layout.layout_read_menu, this);
            // Calls onViewChanged with this view, binding the fields and listeners before
            // super.onFinishInflate runs.
            this.viewNotifier.notifyViewChanged((HasViews) this);
        }
        super.onFinishInflate();
    }

    private void initAnimations() {
        // Makes this view's notifier the current one so the registration on the next line adds
        // this view to its own notifier; the previous notifier is restored at the end, so other
        // instances are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // The four animation fields are inherited and are loaded from this view's context once per
        // instance.
        settingsBottomEnterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.book_reading_settings_bottom_enter);
        settingsBottomExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.book_reading_settings_bottom_exit);
        toolbarTopEnterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.book_reading_toolbar_top_enter);
        toolbarTopExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.book_reading_toolbar_top_exit);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Looks only within this view's subtree, which holds the inflated menu layout.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup searches by id in the inflated layout; a cast throws ClassCastException if
        // an id belongs to a widget of another type, and fields without a cast take the inferred
        // field type.
        this.statusBar = hasViews.internalFindViewById(R.id.status_bar);
        this.layoutBright = hasViews.internalFindViewById(R.id.layout_bright);
        this.layoutFont = hasViews.internalFindViewById(R.id.layout_font);
        this.layoutChapter = (LinearLayout) hasViews.internalFindViewById(R.id.layout_chapter);
        this.chapterSeekBar = (SeekBar) hasViews.internalFindViewById(R.id.chapter_seekBar);
        this.mainMenuLayout = (ViewGroup) hasViews.internalFindViewById(R.id.main_menu_layout);
        this.settingMenuLayout = (ViewGroup) hasViews.internalFindViewById(R.id.setting_menu_layout);
        this.btnMore = hasViews.internalFindViewById(R.id.btn_more);
        this.menuBtnBookmark = (ImageView) hasViews.internalFindViewById(R.id.menu_btn_bookmark);
        this.btnTextCatalog = (ViewGroup) hasViews.internalFindViewById(R.id.btn_text_catalog);
        this.btnTextCatalogText = (TextView) hasViews.internalFindViewById(R.id.btn_text_catalog_text);
        this.btnDayNightMode = (ViewGroup) hasViews.internalFindViewById(R.id.btn_day_night_mode);
        this.btnSettings = (ViewGroup) hasViews.internalFindViewById(R.id.btn_settings);
        this.dayNightImage = (ImageView) hasViews.internalFindViewById(R.id.day_night_image);
        this.dayNightText = (TextView) hasViews.internalFindViewById(R.id.day_night_text);
        this.btnListen = (SimpleDraweeView) hasViews.internalFindViewById(R.id.btn_listen);
        this.btnFontDecrease = hasViews.internalFindViewById(R.id.btn_font_decrease);
        this.btnFontIncrease = hasViews.internalFindViewById(R.id.btn_font_increase);
        this.fontSize = (TextView) hasViews.internalFindViewById(R.id.font_size);
        this.btnPreviousChapter = (Button) hasViews.internalFindViewById(R.id.btn_previous_chapter);
        this.btnNextChapter = (Button) hasViews.internalFindViewById(R.id.btn_next_chapter);
        this.layoutBottomMenu = hasViews.internalFindViewById(R.id.layout_bottom_menu);
        this.actionbar = (ViewGroup) hasViews.internalFindViewById(R.id.actionbar);
        this.brightSeekbar = (SeekBar) hasViews.internalFindViewById(R.id.bright_seekbar);
        this.checkboxSystemBright = (CheckBox) hasViews.internalFindViewById(R.id.checkbox_system_bright);
        this.themeGridView = (GridView) hasViews.internalFindViewById(R.id.theme_gridView);
        this.btnFlipEmulate = (Button) hasViews.internalFindViewById(R.id.btn_flip_emulate);
        this.btnFlipCover = (Button) hasViews.internalFindViewById(R.id.btn_flip_cover);
        this.btnFlipSlide = (Button) hasViews.internalFindViewById(R.id.btn_flip_slide);
        this.btnFlipScroll = (Button) hasViews.internalFindViewById(R.id.btn_flip_scroll);
        this.fontTag = (ImageView) hasViews.internalFindViewById(R.id.font_tag);
        this.btnChangeFont = (TextView) hasViews.internalFindViewById(R.id.btn_change_font);
        this.changeReadProgressLayout = (LinearLayout) hasViews.internalFindViewById(R.id.change_read_progress_layout);
        this.chapterName = (TextView) hasViews.internalFindViewById(R.id.chapter_name);
        this.chapterProgress = (TextView) hasViews.internalFindViewById(R.id.chapter_progress);
        this.btnDownload = hasViews.internalFindViewById(R.id.btn_download);
        this.layoutVipExpired = (LinearLayout) hasViews.internalFindViewById(R.id.layout_vip_expired);
        this.tvVipExpiredTips = (TextView) hasViews.internalFindViewById(R.id.tv_vip_expired_tips);
        this.btnVip = (TextView) hasViews.internalFindViewById(R.id.btn_vip);
        this.closeVipTips = (ImageView) hasViews.internalFindViewById(R.id.close_vip_tips);
        this.updateBubble = hasViews.internalFindViewById(R.id.update_bubble);
        this.submitError = (ImageView) hasViews.internalFindViewById(R.id.submit_error);
        // The back button is not kept in a field; only its click handler is connected.
        View view = hasViews.internalFindViewById(R.id.btn_back);
        // Each null check lets the layout omit a view: its listener is simply not set.
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuView_.this.onBackClick();
                }
            });
        }
        if (this.btnTextCatalog != null) {
            this.btnTextCatalog.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuView_.this.onTextCatalogClick();
                }
            });
        }
        if (this.btnDayNightMode != null) {
            this.btnDayNightMode.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuView_.this.onDayNightModeClick();
                }
            });
        }
        if (this.btnFontDecrease != null) {
            this.btnFontDecrease.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuView_.this.onFontDecreaseClick();
                }
            });
        }
        if (this.btnFontIncrease != null) {
            this.btnFontIncrease.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuView_.this.onFontIncreaseClick();
                }
            });
        }
        if (this.btnPreviousChapter != null) {
            this.btnPreviousChapter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuView_.this.onPreviousChapterClick();
                }
            });
        }
        if (this.btnNextChapter != null) {
            this.btnNextChapter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuView_.this.onNextChapterClick();
                }
            });
        }
        if (this.btnFlipSlide != null) {
            this.btnFlipSlide.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuView_.this.onFlipSlideClick();
                }
            });
        }
        if (this.btnFlipEmulate != null) {
            this.btnFlipEmulate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuView_.this.onFlipEmulateClick();
                }
            });
        }
        if (this.btnFlipScroll != null) {
            this.btnFlipScroll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuView_.this.onFlipScrollClick();
                }
            });
        }
        if (this.btnFlipCover != null) {
            this.btnFlipCover.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuView_.this.onFlipCoverClick();
                }
            });
        }
        if (this.btnChangeFont != null) {
            this.btnChangeFont.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuView_.this.onChangeFontClick();
                }
            });
        }
        if (this.btnVip != null) {
            this.btnVip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuView_.this.onVipClick();
                }
            });
        }
        if (this.closeVipTips != null) {
            this.closeVipTips.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuView_.this.onCloseVipTipsClick();
                }
            });
        }
        if (this.submitError != null) {
            this.submitError.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadMenuView_.this.onSubmitErrorClick();
                }
            });
        }
        if (this.checkboxSystemBright != null) {
            // The changed view is cast to CheckBox and passed on; isChecked is not forwarded, so
            // the handler reads the state from the view.
            this.checkboxSystemBright.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ReadMenuView_.this.onSystemBrightChecked((CheckBox) buttonView);
                }
            });
        }
        if (this.themeGridView != null) {
            // Only the clicked position is forwarded; the adapter view, item view and id are
            // dropped.
            this.themeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    ReadMenuView_.this.onThemeItemClick(position);
                }
            });
        }
        if (this.brightSeekbar != null) {
            // For brightness, release and each progress change are forwarded, while touch start
            // does nothing; the progress value itself is not passed, so the handler reads it from
            // the seek bar.
            this.brightSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    ReadMenuView_.this.onBrightTrackingStopped();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser lets the handler tell a drag by the user from a progress set in
                    // code.
                    ReadMenuView_.this.onBrightProgressChanged(seekBar, fromUser);
                }
            });
        }
        if (this.chapterSeekBar != null) {
            // The chapter seek bar forwards all three phases, start, change and release, so the
            // handler can track a drag from beginning to end; progress and fromUser are passed on
            // each change.
            this.chapterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    ReadMenuView_.this.onChapterTrackingStopped(seekBar);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    ReadMenuView_.this.onChapterTrackingStarted(seekBar);
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    ReadMenuView_.this.onChapterProgressChanged(seekBar, progress, fromUser);
                }
            });
        }
        // Called last, after every present field is bound and every listener connected.
        afterViews();
    }
}
