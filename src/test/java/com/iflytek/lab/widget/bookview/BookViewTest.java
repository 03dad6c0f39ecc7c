/*
 * Drives BookView with a three-page model in paused looper mode, so posted work runs only when the
 * test idles the main looper. PagesModel answers whether a flip is allowed and which renderer to
 * show, and it moves current only in its flipped callbacks. Its renderers log "page@WxH" on each
 * draw. layout measures the view at exactly 720x1280, lays it out and only then sets the model, so
 * the first render already has the full size. settle plays the flip animation by stepping looper
 * time and calling computeScroll until the flip state returns to idle.
 */
package com.iflytek.lab.widget.bookview;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.bookview.renderer.BaseRenderer;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The book view as a reading screen uses it: laid out at its size, it renders the current page
 * from its data model and turns pages forward and back in each flip mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IflyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BookViewTest {
    private static final int WIDTH = 720;
    private static final int HEIGHT = 1280;

    /** Pages 0..count-1 of a book; each page renders its number. */
    private static class PagesModel implements BookViewModel {
        final int count;
        /**
         * Changed only by the flipped callbacks, so after a flip settles, current counts completed
         * flips minus completed back-flips.
         */
        int current;
        final List<String> rendered = new ArrayList<>();

        PagesModel(int count) {
            this.count = count;
        }

        /**
         * Returns null outside 0..count-1, which is what the getters hand back for a page before
         * the first or past the last.
         */
        PageRenderer node(final int page) {
            if (page < 0 || page >= count) {
                return null;
            }
            return new BaseRenderer() {
                @Override
                public BookViewEventNode renderPage(HMCanvas canvas, ColorOrBitmapBackground bg, BookViewAttrs attrs) {
                    // Logs entries such as "1@720x1280", so a test can check both which page was
                    // drawn and at what canvas size.
                    rendered.add(page + "@" + canvas.getWidth() + "x" + canvas.getHeight());
                    if (bg != null) {
                        bg.draw(canvas);
                    }
                    return null;
                }

                @Override
                public String getDebugInfo() {
                    return "page " + page;
                }
            };
        }

        @Override public boolean isDataReady() { return true; }
        @Override public void onSizeChanged(int w, int h, int oldw, int oldh, int duration) { }
        @Override public boolean canPlay() { return false; }
        @Override public PageRenderer getCurrPageNode(PageRenderer.IOnPageDataChangedListener l) { return node(current); }
        /**
         * With count 3, a flip forward is allowed from pages 0 and 1 and refused from page 2.
         */
        @Override public int getFlipTypeToNextPage(int currIndex) { return current + 1 < count ? FLIP_TYPE_YES : FLIP_TYPE_NO; }
        @Override public void flippedToNextPage(boolean burn, int duration) { current++; }
        @Override public PageRenderer getNextPageNode(PageRenderer.IOnPageDataChangedListener l) { return node(current + 1); }
        @Override public int getFlipTypeToPrevPage(int currIndex) { return current > 0 ? FLIP_TYPE_YES : FLIP_TYPE_NO; }
        @Override public void flippedToPrevPage(boolean burn, int duration) { current--; }
        @Override public PageRenderer getPrevPageNode(PageRenderer.IOnPageDataChangedListener l) { return node(current - 1); }
    }

    private static class Theme implements IBookViewTheme {
        /**
         * Renderers paint this white background through bg.draw before returning.
         */
        @Override public ColorOrBitmapBackground getBookViewBackground() { return new ColorOrBitmapBackground(Color.WHITE, null); }
        @Override public int getPageBackColor() { return Color.LTGRAY; }
        @Override public void recycleBookViewBackground() { }
        @Override public int getCoverShadowWidth() { return 20; }
        @Override public int getPageShadowWidth() { return 30; }
        /**
         * The 300 ms scroller duration is far below the 200 * 16 = 3200 ms of looper time that
         * settle can advance.
         */
        @Override public int getScrollerDuration() { return 300; }
    }

    private BookView bookView;
    private PagesModel model;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bookView = new BookView(activity);
        bookView.setBookViewTheme(new Theme());
        model = new PagesModel(3);
        activity.setContentView(bookView);
    }

    private void layout(int flipMode) {
        bookView.setPageFlipMode(flipMode);
        bookView.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        bookView.layout(0, 0, WIDTH, HEIGHT);
        // as the reading screen does once the view is prepared (has its size)
        bookView.setDataModel(model);
    }

    /** Runs the page animation to its end, as drawing frames would. */
    private void settle() {
        // Each pass advances looper time by one 16 ms frame and lets the view step its scroller.
        // The final idle runs whatever was posted as the flip ended.
        for (int i = 0; i < 200 && bookView.getFlipState() != BookView.IOnPageFlipStateChangedListener.FLIP_STATE_IDLE; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            bookView.computeScroll();
        }
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void laysOutAndTurnsPagesWithTheCoverAnimation() {
        layout(BookView.FLIP_MODE_COVER);
        // The model is set after layout, so page 0 must already have been drawn at the full
        // 720x1280.
        assertTrue(model.rendered.toString(), model.rendered.contains("0@" + WIDTH + "x" + HEIGHT));

        bookView.flipToNextPage();
        settle();
        assertEquals(1, model.current);
        assertTrue(model.rendered.toString(), model.rendered.contains("1@" + WIDTH + "x" + HEIGHT));

        bookView.flipToNextPage();
        settle();
        assertEquals(2, model.current);

        bookView.flipToPrevPage();
        settle();
        assertEquals(1, model.current);
    }

    @Test
    public void doesNotTurnPastTheLastPage() {
        layout(BookView.FLIP_MODE_NONE);
        // Five forward flips from page 0 stop at page 2, because getFlipTypeToNextPage returns
        // FLIP_TYPE_NO there. SystemClock.sleep moves Robolectric's clock forward 400 ms before
        // each flip.
        for (int i = 0; i < 5; i++) {
            SystemClock.sleep(400);
            bookView.flipToNextPage();
            settle();
        }
        assertEquals(2, model.current);
        SystemClock.sleep(400);
        bookView.flipToPrevPage();
        settle();
        assertEquals(1, model.current);
    }

    @Test
    public void turnsPagesInTheEmulateMode() {
        layout(BookView.FLIP_MODE_EMULATE);
        bookView.flipToNextPage();
        settle();
        assertEquals(1, model.current);
        // The clock moves forward 400 ms before the backward flip, as in the previous test.
        SystemClock.sleep(400);
        bookView.flipToPrevPage();
        settle();
        assertEquals(0, model.current);
    }
}
