/*
 * Holds the reader's in-page menu. The whole view's visibility says whether the menu is open; the
 * toolbar and main panel show together, and the settings panel takes the main panel's place.
 * ReadSettings holds every setting: each control handler writes there, then settingsChanged
 * re-reads all controls through refreshSettings and tells the listener. afterViews must run once
 * the views are bound and before show, since it attaches the click handlers and the theme adapter.
 * The chapter seek bar works from the names and count given to setChapters.
 */
package com.alnedex.hmreader.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.widget.bookview.BookView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.domain.ReadingTheme;
import com.alnedex.hmreader.app.biz.book.reading.settings.theme.ThemeManager;
import com.alnedex.hmreader.app.biz.book.reading.ui.ReadThemeAdapter;
import com.alnedex.hmreader.app.biz.config.ReadSettings;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;

import java.util.List;

/**
 * 阅读界面菜单：顶部工具栏、底部主菜单与设置面板（字号、亮度、背景、翻页方式、日夜间）。
 * Views and click bindings come from ReadMenuView_; each change is kept in ReadSettings and
 * handed to the listener, which applies it to the page.
 */
public class ReadMenuView extends FrameLayout {

    /**
     * Offered font sizes: {size shown in the menu, value kept in ReadSettings.fontSize}. The fourth
     * entry is the default that ReadSettings falls back to.
     */
    public static final int[][] FONT_SIZES = {{14, 28}, {15, 30}, {16, 32}, {18, 36}, {20, 40}, {22, 44}, {24, 48}, {26, 52}};

    /**
     * Implemented by the reading screen. Every callback is skipped while no listener is set, and
     * onMenuSettingsChanged comes after ReadSettings already holds the new value.
     */
    public interface MenuListener {
        void onMenuBack();

        void onMenuCatalog();

        void onMenuBookmark();

        void onMenuListen();

        void onMenuMore();

        void onMenuDownload();

        /**
         * Called with -1 from the previous-chapter button and 1 from the next-chapter button.
         */
        void onMenuChapterStep(int step);

        /**
         * Receives the seek bar progress when a drag ends, a zero-based index in 0..count-1 as set
         * by setChapters.
         */
        void onMenuChapterSelected(int chapterIndex);

        void onMenuSettingsChanged();

        void onMenuChangeFont();

        void onMenuVip();

        void onMenuSubmitError();
    }

    /**
     * Bound views; most uses below check them for null, so a layout may leave some out.
     */
    protected View statusBar;
    protected View layoutBright;
    protected View layoutFont;
    protected LinearLayout layoutChapter;
    protected SeekBar chapterSeekBar;
    protected ViewGroup mainMenuLayout;
    protected ViewGroup settingMenuLayout;
    protected View btnMore;
    protected ImageView menuBtnBookmark;
    protected ViewGroup btnTextCatalog;
    protected TextView btnTextCatalogText;
    protected ViewGroup btnDayNightMode;
    protected ViewGroup btnSettings;
    protected ImageView dayNightImage;
    protected TextView dayNightText;
    protected SimpleDraweeView btnListen;
    protected View btnFontDecrease;
    protected View btnFontIncrease;
    protected TextView fontSize;
    protected Button btnPreviousChapter;
    protected Button btnNextChapter;
    protected View layoutBottomMenu;
    protected ViewGroup actionbar;
    protected SeekBar brightSeekbar;
    protected CheckBox checkboxSystemBright;
    protected GridView themeGridView;
    protected Button btnFlipEmulate;
    protected Button btnFlipCover;
    protected Button btnFlipSlide;
    protected Button btnFlipScroll;
    protected ImageView fontTag;
    protected TextView btnChangeFont;
    protected LinearLayout changeReadProgressLayout;
    protected TextView chapterName;
    protected TextView chapterProgress;
    protected View btnDownload;
    protected LinearLayout layoutVipExpired;
    protected TextView tvVipExpiredTips;
    protected TextView btnVip;
    protected ImageView closeVipTips;
    protected View updateBubble;
    protected ImageView submitError;

    /**
     * Started on the panels by show, hide and showSettings; a null animation just skips the start.
     */
    protected Animation settingsBottomEnterAnim;
    protected Animation settingsBottomExitAnim;
    protected Animation toolbarTopEnterAnim;
    protected Animation toolbarTopExitAnim;

    private MenuListener listener;
    /**
     * Created only when the theme grid exists; refreshSettings marks the current theme in it.
     */
    private ReadThemeAdapter themeAdapter;
    /**
     * Grid positions index this list, so onThemeItemClick maps a tapped cell to its theme name.
     */
    private List<ReadingTheme> themes;
    /**
     * Indexed by seek bar progress to show the chapter name while dragging; chapterCount gives the
     * total in the n/count text.
     */
    private List<String> chapterNames;
    private int chapterCount;

    public ReadMenuView(Context context) {
        super(context);
    }

    public ReadMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuListener(MenuListener listener) {
        this.listener = listener;
    }

    protected void afterViews() {
        // The menu starts closed; show opens it.
        setVisibility(GONE);
        themes = ThemeManager.getInstance().getThemes();
        if (themeGridView != null) {
            themeAdapter = new ReadThemeAdapter(getContext(), themes);
            themeGridView.setAdapter(themeAdapter);
        }
        // One handler tells the five buttons apart by identity. The settings button opens its
        // panel in place, the other buttons go to the listener, and nothing happens without one.
        OnClickListener clicks = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (v == btnMore) {
                    listener.onMenuMore();
                } else if (v == menuBtnBookmark) {
                    listener.onMenuBookmark();
                } else if (v == btnListen) {
                    listener.onMenuListen();
                } else if (v == btnDownload) {
                    listener.onMenuDownload();
                } else if (v == btnSettings) {
                    showSettings();
                }
            }
        };
        // Absent buttons are skipped, so layouts without them still bind.
        for (View v : new View[]{btnMore, menuBtnBookmark, btnListen, btnDownload, btnSettings}) {
            if (v != null) {
                v.setOnClickListener(clicks);
            }
        }
        // A tap outside the panels closes the menu.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // Brings the controls in line with the stored settings before the first show.
        refreshSettings();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        // Whichever panel was last shown, the menu opens on the main panel.
        setPanel(mainMenuLayout, true, settingsBottomEnterAnim);
        setPanel(actionbar, true, toolbarTopEnterAnim);
        setPanel(settingMenuLayout, false, null);
        // Re-read because ReadSettings may have changed since the last refresh.
        refreshSettings();
        VipStatus vipStatus = ModuleRegistry.getUserModule().getVipStatus();
        // The expiry banner is only ever shown here; hide leaves it as it is, so it stays until
        // its close button is tapped.
        if (layoutVipExpired != null && vipStatus != null && vipStatus.isVipExpired()) {
            tvVipExpiredTips.setText(R.string.vip_expired_tip);
            layoutVipExpired.setVisibility(VISIBLE);
        }
    }

    public void hide() {
        // When the menu is already closed, returning keeps the exit animations from replaying.
        if (!isShowing()) {
            return;
        }
        setPanel(actionbar, false, toolbarTopExitAnim);
        setPanel(mainMenuLayout, false, settingsBottomExitAnim);
        setPanel(settingMenuLayout, false, null);
        setVisibility(GONE);
    }

    public void showSettings() {
        // Swaps the main panel for the settings panel; the toolbar stays.
        setPanel(mainMenuLayout, false, null);
        setPanel(settingMenuLayout, true, settingsBottomEnterAnim);
        refreshSettings();
    }

    private void setPanel(View panel, boolean visible, Animation animation) {
        // A panel missing from the layout is ignored.
        if (panel == null) {
            return;
        }
        panel.setVisibility(visible ? VISIBLE : GONE);
        if (animation != null) {
            panel.startAnimation(animation);
        }
    }

    /**
     * The chapter seek bar runs over 0..count-1; names give the text shown while dragging.
     */
    public void setChapters(List<String> names, int count, int currentIndex, String currentName) {
        this.chapterNames = names;
        this.chapterCount = count;
        if (chapterSeekBar != null) {
            // Example: count 20 and index 5 give max 19 and progress 5; count 0 gives max 0, and a
            // negative index becomes 0.
            chapterSeekBar.setMax(Math.max(0, count - 1));
            chapterSeekBar.setProgress(Math.max(0, currentIndex));
        }
        if (chapterName != null) {
            chapterName.setText(currentName);
        }
    }

    public void setBookmarked(boolean bookmarked) {
        if (menuBtnBookmark != null) {
            menuBtnBookmark.setSelected(bookmarked);
        }
    }

    /**
     * Pushes every stored setting into its control; it changes no setting itself.
     */
    private void refreshSettings() {
        if (fontSize != null) {
            // Shows the menu size paired with the stored value; for example, a stored 40 shows 20.
            fontSize.setText(String.valueOf(FONT_SIZES[fontSizeIndex()][0]));
        }
        boolean night = ReadSettings.isNightMode(getContext());
        if (dayNightText != null) {
            dayNightText.setText(night ? R.string.read_menu_day_mode : R.string.read_menu_night_mode);
        }
        if (dayNightImage != null) {
            dayNightImage.setSelected(night);
        }
        if (brightSeekbar != null) {
            // Brightness is stored as a fraction of the bar: 0.42 on a bar with max 100 sets 42,
            // truncated.
            brightSeekbar.setProgress((int) (ReadSettings.getBrightness() * brightSeekbar.getMax()));
        }
        if (checkboxSystemBright != null) {
            checkboxSystemBright.setChecked(ReadSettings.isUseSystemBrightness());
        }
        if (themeAdapter != null) {
            themeAdapter.setSelectedTheme(ReadSettings.getTheme().getName());
            themeAdapter.notifyDataSetChanged();
        }
        // Buttons and modes are parallel arrays, so their orders must match; only the button whose
        // mode equals the effective mode is selected.
        int flipMode = ReadSettings.getEffectiveFlipMode();
        Button[] flipButtons = {btnFlipEmulate, btnFlipCover, btnFlipSlide, btnFlipScroll};
        int[] flipModes = {BookView.FLIP_MODE_EMULATE, BookView.FLIP_MODE_COVER, BookView.FLIP_MODE_SLIDE, BookView.FLIP_MODE_SCROLL};
        for (int i = 0; i < flipButtons.length; i++) {
            if (flipButtons[i] != null) {
                flipButtons[i].setSelected(flipModes[i] == flipMode);
            }
        }
    }

    /**
     * Finds the row whose stored value equals ReadSettings' font size; a value not in the table
     * counts as row 3.
     */
    private static int fontSizeIndex() {
        int size = ReadSettings.getFontSize();
        for (int i = 0; i < FONT_SIZES.length; i++) {
            if (FONT_SIZES[i][1] == size) {
                return i;
            }
        }
        return 3;
    }

    private void settingsChanged() {
        // Controls are refreshed before the listener is told.
        refreshSettings();
        if (listener != null) {
            listener.onMenuSettingsChanged();
        }
    }

    void onBackClick() {
        if (listener != null) {
            listener.onMenuBack();
        }
    }

    void onTextCatalogClick() {
        // Closes the menu before the catalog opens.
        hide();
        if (listener != null) {
            listener.onMenuCatalog();
        }
    }

    void onDayNightModeClick() {
        // In night mode this switches to the theme name that ReadSettings.getThemeName gives;
        // otherwise it switches to the night theme.
        boolean night = ReadSettings.isNightMode(getContext());
        ReadSettings.switchTheme(night ? ReadSettings.getThemeName() : "night");
        settingsChanged();
    }

    void onFontDecreaseClick() {
        int index = fontSizeIndex();
        // At the smallest size nothing is stored and the listener is not called. Example: a stored
        // 36 (row 3) becomes 32, shown as 16; an unknown stored value also steps down from row 3.
        if (index > 0) {
            ReadSettings.setFontSize(FONT_SIZES[index - 1][1]);
            settingsChanged();
        }
    }

    void onFontIncreaseClick() {
        int index = fontSizeIndex();
        // Stops at row 7, {26, 52}, the largest.
        if (index < FONT_SIZES.length - 1) {
            ReadSettings.setFontSize(FONT_SIZES[index + 1][1]);
            settingsChanged();
        }
    }

    void onPreviousChapterClick() {
        if (listener != null) {
            listener.onMenuChapterStep(-1);
        }
    }

    void onNextChapterClick() {
        if (listener != null) {
            listener.onMenuChapterStep(1);
        }
    }

    private void changeFlipMode(int mode) {
        // refreshSettings then selects the button for ReadSettings.getEffectiveFlipMode.
        ReadSettings.setFlipMode(mode);
        settingsChanged();
    }

    void onFlipSlideClick() {
        changeFlipMode(BookView.FLIP_MODE_SLIDE);
    }

    void onFlipEmulateClick() {
        changeFlipMode(BookView.FLIP_MODE_EMULATE);
    }

    void onFlipScrollClick() {
        changeFlipMode(BookView.FLIP_MODE_SCROLL);
    }

    void onFlipCoverClick() {
        changeFlipMode(BookView.FLIP_MODE_COVER);
    }

    void onChangeFontClick() {
        if (listener != null) {
            listener.onMenuChangeFont();
        }
    }

    void onVipClick() {
        if (listener != null) {
            listener.onMenuVip();
        }
    }

    void onCloseVipTipsClick() {
        // Only hides the banner; the next show brings it back while the membership is still
        // expired.
        if (layoutVipExpired != null) {
            layoutVipExpired.setVisibility(GONE);
        }
    }

    void onSubmitErrorClick() {
        if (listener != null) {
            listener.onMenuSubmitError();
        }
    }

    void onSystemBrightChecked(CheckBox checkBox) {
        // Stores the box's new state, then refreshes the bar and the box.
        ReadSettings.setUseSystemBrightness(checkBox.isChecked());
        settingsChanged();
    }

    void onThemeItemClick(int position) {
        // Positions outside the loaded themes list are ignored.
        if (themes != null && position >= 0 && position < themes.size()) {
            ReadSettings.switchTheme(themes.get(position).getName());
            settingsChanged();
        }
    }

    void onBrightTrackingStopped() {
        // Brightness is stored on each drag step, but the listener hears of it only once, when the
        // drag ends.
        settingsChanged();
    }

    void onBrightProgressChanged(SeekBar seekBar, boolean fromUser) {
        // Only user drags are stored, so progress set by refreshSettings is not written back; max
        // > 0 avoids dividing by zero. Example: progress 30 of 100 stores 0.3.
        if (fromUser && seekBar.getMax() > 0) {
            ReadSettings.setBrightness((float) seekBar.getProgress() / seekBar.getMax());
        }
    }

    void onChapterTrackingStarted(SeekBar seekBar) {
        // The progress preview is visible only during a drag.
        if (changeReadProgressLayout != null) {
            changeReadProgressLayout.setVisibility(VISIBLE);
        }
    }

    void onChapterProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so progress set in code also updates the texts. Example:
        // progress 4 with 20 chapters shows 5/20 and chapterNames[4].
        if (chapterProgress != null && chapterCount > 0) {
            chapterProgress.setText((progress + 1) + "/" + chapterCount);
        }
        // A progress past the end of the names list leaves the name unchanged.
        if (chapterName != null && chapterNames != null && progress < chapterNames.size()) {
            chapterName.setText(chapterNames.get(progress));
        }
    }

    void onChapterTrackingStopped(SeekBar seekBar) {
        if (changeReadProgressLayout != null) {
            changeReadProgressLayout.setVisibility(GONE);
        }
        // Hands on the final index even when it equals the chapter already open.
        if (listener != null) {
            listener.onMenuChapterSelected(seekBar.getProgress());
        }
    }
}
