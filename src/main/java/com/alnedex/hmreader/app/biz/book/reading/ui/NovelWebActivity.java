/*
 * Shows a book chapter inside an embedded browser instead of the native reader. onCreate reads the
 * book, an optional catalog, the chapter index and the site id from the intent, and repairs the
 * index from the shelf. loadCatalog then reuses that catalog or fetches one through CatalogLoader,
 * and loadChapter puts a BrowserFragment on the chosen chapter's URL. As pages change,
 * onUrlChanged matches the URL against the catalog to keep chapterIndex current for the reader
 * button. A site change, whether returned by SourceSiteActivity or noticed in onResume, clears
 * chapters so the next loadCatalog fetches again; a nested interceptor filters requests and hides
 * page elements.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.biz.book.catalog.callback.CatalogCallback;
import com.alnedex.hmreader.app.biz.book.catalog.loader.CatalogLoader;
import com.alnedex.hmreader.app.biz.book.domain.BookSitesUpdate;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.app.biz.config.SiteConfig;
import com.alnedex.hmreader.app.biz.shelf.ShelfManager;
import com.alnedex.hmreader.common.store.BookSiteStore;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

public class NovelWebActivity extends HMBaseActivity implements BrowserFragment.UrlWatcher {

    /**
     * URL of the chapter last opened by loadChapter; it is only shown in urlText.
     */
    private String currentUrl;
    private Book book;
    private String fromSource;
    /**
     * Catalog of the current site; null or empty makes loadCatalog fetch it again.
     */
    private ArrayList<TextChapterInfo> chapters;
    private BrowserFragment browserFragment;
    /**
     * Site whose catalog is held; onResume compares it with SiteConfig to detect a change made
     * elsewhere.
     */
    private String siteId;
    /**
     * False until the first onResume; openSourceSiteChooser resets it so the resume after the
     * chooser closes skips the site comparison.
     */
    private boolean resumed = false;
    /**
     * 1-based chapter number kept as a string, for example "3" for the third catalog entry.
     */
    private String chapterIndex;

    private View loadingView;
    private View errorView;
    private ImageView errorImage;
    private TextView errorText;

    private View backButton;
    private View closeButton;
    private View useReaderButton;
    /**
     * Both animations get fillAfter in onCreate, so the close button keeps the end state of the
     * last animation.
     */
    Animation enterAnimation;
    Animation exitAnimation;
    private TextView urlText;
    private View changeSourceButton;
    private View readTipView;

    /**
     * Pending catalog request; it is cancelled before a new one starts and in onDestroy, so only
     * the latest callback updates the fields.
     */
    private CallHandler catalogCall;

    /**
     * Created on first use in createBrowserFragment and then shared by every later
     * BrowserFragment.
     */
    private AdBlockClient adInterceptor;

    /**
     * Holds the getChapterIndex value of the last catalog entry whose URL matched the page.
     */
    private String currentChapterTitle;

    /**
     * 加载目录
     */
    private void loadCatalog() {
        // With a catalog already present, no request is made and the chapter opens directly.
        if (ListUtils.isEmpty(chapters)) {
            showLoading();
            setErrorVisible(false);
            if (catalogCall != null) {
                catalogCall.cancel();
                catalogCall = null;
            }
            catalogCall = new CatalogLoader(new CatalogCallback() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onFinish() {
                    hideLoading();
                }

                @Override
                public void onSuccess(List<TextChapterInfo> chapters, String site) {
                    // An empty reply is routed to onError, so loadChapter never runs on an empty
                    // list, where chapters.get(0) would fail.
                    if (ListUtils.isEmpty(chapters)) {
                        onError(new IflyException("-9994", "服务器返回的目录为空"));
                    } else {
                        // Stores the serving site in both SiteConfig and the field, so the next
                        // onResume finds them equal and does not reload.
                        SiteConfig.setSiteId(book, site);
                        NovelWebActivity.this.siteId = site;
                        NovelWebActivity.this.chapters = new ArrayList<>(chapters);
                        loadChapter();
                    }
                }

                @Override
                public void onError(final IflyException e) {
                    showToast("请求目录失败");
                    hideLoading();
                    // The error view is clickable and calls loadCatalog again as a retry.
                    setErrorVisible(true);
                    // Wraps the underlying exception as the cause when there is one; otherwise a
                    // plain exception with the same message is reported.
                    ExceptionHandler.report("error.download.chapters", e != null && e.getException() != null ? new RuntimeException("网页看书,加载聚合书籍目录出错", e.getException()) : new RuntimeException("网页看书,加载聚合书籍目录出错"));
                }
            }).load(book, siteId);
        } else {
            loadChapter();
        }
    }

    /**
     * 加载章节
     */
    private void loadChapter() {
        // This runs from the catalog callback too, which can arrive after the activity started
        // finishing; then no fragment is added.
        if (!isFinishing() && !isDestroyed()) {
            // Unparseable text falls back to 1. The index is 1-based: "3" reads list position 2.
            int index = NumberUtils.parseInt(chapterIndex, 1);
            TextChapterInfo chapter = ListUtils.getItem(chapters, index - 1);
            // When no item is found at that position, for example "50" with a 40-chapter catalog,
            // the first chapter opens.
            if (chapter == null) {
                chapter = chapters.get(0);
            }
            String url = chapter.getUrl();
            currentUrl = url;
            urlText.setText(currentUrl);
            // A new fragment is built for each load; replace removes any earlier one in the
            // container.
            browserFragment = createBrowserFragment(url);
            browserFragment.setUrlWatcher(this);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.webview_container, browserFragment);
            // commitAllowingStateLoss does not throw when state has already been saved, which
            // plain commit does.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 返回上一页
     */
    private void goBack() {
        onBackPressed();
    }

    private void closeActivity() {
        finish();
    }

    /**
     * 有上一页时显示关闭按钮
     */
    private void updateCloseButton(final WebView webView) {
        // Checks canGoBack 500 ms later, not at once. The close button is shown only while the
        // page has back history, and the visibility checks keep it from replaying an animation
        // when its state has not changed.
        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
            @Override
            public void run() {
                if (webView.canGoBack()) {
                    if (closeButton.getVisibility() != View.VISIBLE) {
                        closeButton.setVisibility(View.VISIBLE);
                        closeButton.startAnimation(enterAnimation);
                    }
                } else {
                    if (closeButton.getVisibility() == View.VISIBLE) {
                        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The exit animation only moves the view; the button is made GONE
                                // when that animation ends.
                                closeButton.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        closeButton.startAnimation(exitAnimation);
                    }
                }
            }
        }, 500);
    }

    /**
     * @return 是否显示切换源站气泡
     */
    public static boolean shouldShowChangeSourceBubble() {
        // Defaults to true until disableChangeSourceBubble stores false; that happens the first
        // time the change-source button is tapped.
        return PreferenceUtils.getInstance().getBoolean("key.show.change.source.site.bubble", true);
    }

    /**
     * 禁用切换源站气泡显示
     */
    public static void disableChangeSourceBubble() {
        PreferenceUtils.getInstance().putBoolean("key.show.change.source.site.bubble", false);
    }

    /**
     * 设置加载失败页面是否可见
     */
    private void setErrorVisible(boolean visible) {
        errorView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 恢复阅读位置
     */
    private void restoreChapterIndex() {
        //正常情况下，chapterIndex应该有效，异常情况下，如果chapterIndex无效，则从书架上找到readTextChapterId
        if (!TextChapter.isValidChapterIndex(chapterIndex)) {
            // Only when the intent gave no valid index: reading and listening progress is copied
            // from the shelf copy of the book, and the shelf's chapter id becomes the index. If
            // that is still invalid, or the book is not on the shelf, the first chapter is used.
            Book bookOnShelf = ShelfManager.getInstance().getBook(book.getBookId());
            if (bookOnShelf != null) {
                chapterIndex = String.valueOf(bookOnShelf.getReadTextChapterId());
                int readTextChapterOffset = bookOnShelf.getReadTextChapterOffset();
                book.setReadType(bookOnShelf.getReadType());
                book.setReadTextChapterId(bookOnShelf.getReadTextChapterId());
                if (!TextChapter.isValidChapterIndex(chapterIndex)) {
                    chapterIndex = String.valueOf(bookOnShelf.getReadTextChapterId());
                }
                book.setReadTextChapterOffset(readTextChapterOffset);
                book.setListenAudioChapterId(bookOnShelf.getListenAudioChapterId());
                book.setListenTime(bookOnShelf.getListenTime());
                book.setVisibility(bookOnShelf.getVisibility());
            }
            if (!TextChapter.isValidChapterIndex(chapterIndex)) {
                chapterIndex = "1";
            }
        }
    }

    private BrowserFragment createBrowserFragment(String url) {
        Log.d("devuser", "orgin-url: " + url);
        BrowserFragment browserFragment = BrowserFragment.newInstance(url, getPageName());
        // One interceptor instance reads the block list from resources once and serves every
        // fragment.
        if (adInterceptor == null) {
            adInterceptor = new AdBlockClient(this);
        }
        browserFragment.setADInterceptor(adInterceptor);
        return browserFragment;
    }

    /**
     * 跳转到换源界面
     */
    private void openSourceSiteChooser() {
        // Keeps onResume from comparing site ids on return; the result callback below handles the
        // switch instead.
        resumed = false;
        SourceSiteActivity.start(this, this, book, new ActivityResultCallback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                //切换源站后更新源站
                if (data != null && resultCode == RESULT_OK) {
                    BookSitesUpdate siteSelected = SourceSiteActivity.getSelectedSite(data);
                    if (siteSelected != null) {
                        String newSiteId = String.valueOf(siteSelected.siteId);
                        // Only a different site causes a reload; clearing chapters makes
                        // loadCatalog fetch the new site's catalog instead of reopening the old
                        // one.
                        if (siteId == null || !siteId.equals(newSiteId)) {
                            chapters = null;
                            siteId = newSiteId;
                            //记录书籍的新源站
                            BookSiteStore.saveBookSite(book.getBookId(), siteId, false);
                            //移除已有的浏览器
                            if (browserFragment != null) {
                                // The old page is removed so it is not shown while the new catalog
                                // loads.
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.remove(browserFragment);
                                fragmentTransaction.commitAllowingStateLoss();
                            }
                            loadCatalog();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onUrlChanged(WebView webView, String url) {
        updateCloseButton(webView);
        //更新章节
        if (ListUtils.isNotEmpty(chapters) && StringUtils.isNotBlank(url)) {
            // Scans the whole catalog; if several entries share the URL, the last one wins. Only a
            // valid index overwrites chapterIndex, so an invalid one leaves the previous chapter
            // in place. Example: opening the URL of the entry with index "12" sets chapterIndex to
            // "12".
            for (TextChapterInfo chapter : chapters) {
                if (chapter != null && url.equals(chapter.getUrl())) {
                    currentChapterTitle = chapter.getChapterIndex();
                    if (TextChapter.isValidChapterIndex(currentChapterTitle)) {
                        chapterIndex = currentChapterTitle;
                    }
                    Log.d("devuser", "页面发生了切换: " + currentChapterTitle);
                }
            }
        }
    }

    @Override
    protected void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        TextView text = (TextView) loadingView.findViewById(R.id.loading_text);
        text.setText(getString(R.string.loading_common_text));
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view's history; the activity closes only when there is no
        // fragment, no web view or no earlier page.
        if (browserFragment == null) {
            closeActivity();
        } else {
            WebView webView = browserFragment.getWebView();
            if (webView == null) {
                closeActivity();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                    updateCloseButton(webView);
                } else {
                    closeActivity();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //停止播放
        PlayerService.stopPlayerService();
        resumed = false;
        Intent intent = getIntent();
        book = (Book) intent.getSerializableExtra("book");
        chapters = (ArrayList<TextChapterInfo>) intent.getSerializableExtra("catalog");
        chapterIndex = intent.getStringExtra("chapter.index");
        // Needs book, so it runs after the extras are read; it may copy shelf progress into book
        // before the site id is resolved.
        restoreChapterIndex();
        siteId = intent.getStringExtra("siteid");
        // Falls back to the site stored for the book when the intent gives none.
        if (StringUtils.isBlank(siteId)) {
            siteId = SiteConfig.getSiteId(book);
        }
        fromSource = intent.getStringExtra("from");
        setContentView(R.layout.activity_browser);

        loadingView = findViewById(R.id.loading_layout);
        errorView = findViewById(R.id.error);
        errorImage = (ImageView) findViewById(R.id.error_image);
        errorText = (TextView) findViewById(R.id.error_text);
        // Tapping the error view retries the catalog load.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCatalog();
            }
        });

        //1.浏览器框架
        urlText = (TextView) findViewById(R.id.broser_url);
        backButton = findViewById(R.id.btn_back);
        closeButton = findViewById(R.id.btn_close);
        changeSourceButton = findViewById(R.id.btn_change_source_site);
        useReaderButton = findViewById(R.id.btn_use_reader);
        readTipView = findViewById(R.id.read_tip);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // Closes at once, whatever the web view's history.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        changeSourceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSourceSiteChooser();
                disableChangeSourceBubble();
            }
        });
        useReaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readTipView.setVisibility(View.GONE);
                // Opens the native reader at the chapter tracked by onUrlChanged.
                BookReadListenActivity.start(NovelWebActivity.this, book, Integer.valueOf(chapterIndex), "from_web_page", null);
            }
        });
        readTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readTipView.setVisibility(View.GONE);
            }
        });
        // The reading tip is shown only when the caller passed "from.book.detail".
        if ("from.book.detail".equals(fromSource)) {
            readTipView.setVisibility(View.VISIBLE);
        } else {
            readTipView.setVisibility(View.GONE);
        }

        //动画
        enterAnimation = AnimationUtils.loadAnimation(this, R.anim.book_reading_listen_btn_enter);
        enterAnimation.setFillAfter(true);
        exitAnimation = AnimationUtils.loadAnimation(this, R.anim.book_reading_listen_btn_exit);
        exitAnimation.setFillAfter(true);
        // Runs last because its callbacks use the views and animations set up above.
        loadCatalog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a catalog request still in flight.
        if (catalogCall != null) {
            catalogCall.cancel();
            catalogCall = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //判断源站更改，如果进行切换，则加载
        if (!resumed) {
            resumed = true;
        } else {
            String newSiteId = SiteConfig.getSiteId(book);
            if (!TextUtils.equals(siteId, newSiteId)) {
                siteId = newSiteId;
                chapters = null;
                loadCatalog();
            }
        }
    }

    /**
     * Blocks a request when its lowercased URL contains any string from the adBlockUrl array. It
     * also runs the same page cleanup when a page starts and when it finishes.
     */
    private static class AdBlockClient implements BrowserFragment.AdInterceptor {

        private String[] adBlockUrls = null;

        public AdBlockClient(Context ctx) {
            adBlockUrls = ctx.getResources().getStringArray(R.array.adBlockUrl);
        }

        @Override
        public boolean shouldBlock(String url) {
            if (url != null && !ListUtils.isEmpty(adBlockUrls)) {
                // Only the URL is lowercased; array entries are compared exactly as they are
                // stored.
                String lowerCaseUrl = url.toLowerCase();
                for (String adBlockUrl : adBlockUrls) {
                    if (lowerCaseUrl.contains(adBlockUrl)) {
                        return true;
                    }
                }
                // Only URLs that were not blocked reach this log line.
                Log.d("devuser", "url:" + lowerCaseUrl);
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            hideElement(webView,".google-ad");
            hideElement(webView,"#top-read-ad");
            removeAd(webView);
        }


        /**
         * Uses the page's jQuery $ to remove each fixed-position div that has a non-empty id,
         * selecting it again by that id.
         */
        private void removeAd(WebView webView) {
            webView.loadUrl("javascript:function removead() {$(\"div\").each(function(index, el) {\n" +
                    "\tif($(this).css('position')==\"fixed\")\n" +
                    "\t{\n" +
                    "\t\tvar divClass=$(this).attr('id');\n" +
                    "\t\tif(divClass!=null&&divClass!=\"\")\n" +
                    "\t\t{\n" +
                    "\t\t\t$('#' + divClass).remove();\n" +
                    "\t\t}\n" +
                    "\t}\n" +
                    "});} removead()");
        }


        /**
         * Hides the first element matching the selector. If no element matches, querySelector
         * gives null and that snippet stops with a script error in the page.
         */
        private void hideElement(WebView webView, String element) {
            webView.loadUrl("javascript:function setTop(){document.querySelector('"+element+"').style.display=\"none\";}setTop();");
        }

        @Override
        public void onPageStarted(WebView webView) {
            hideElement(webView,".google-ad");
            hideElement(webView,"#top-read-ad");
            removeAd(webView);
        }

    }

}
