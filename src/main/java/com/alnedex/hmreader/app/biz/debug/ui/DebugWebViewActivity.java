/*
 * A debug browser screen that loads novel sites in a WebView and tries to apply crawl rules from
 * the rule_config.json asset to the open page. When a page starts loading, its URL is matched
 * against the configured sites and their plates. When it finishes, injected script sends the page
 * markup back through the log bridge, which stores it in html and currentPage. The reader-mode and
 * bookshelf buttons then run the extraction helpers on that stored state. The site list arrives
 * through an asynchronous callback, so matching finds nothing until it has been delivered.
 */
package com.alnedex.hmreader.app.biz.debug.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.LocalFileManager;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.CrawleRuleDescriptor;
import com.alnedex.hmreader.app.bean.CrawlerRule;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebBookSite;
import com.alnedex.hmreader.app.bean.WebChapterInfo;
import com.alnedex.hmreader.app.bean.WebPage;
import com.alnedex.hmreader.app.bean.WebPlate;
import com.alnedex.hmreader.app.biz.book.bean.model.WebPlatePattern;
import com.alnedex.hmreader.app.biz.book.bean.extractor.HtmlRegularExtractor;
import com.alnedex.hmreader.app.biz.book.bean.extractor.XPathExtractor;
import com.alnedex.hmreader.app.biz.book.bean.model.WebsiteMatcher;
import com.alnedex.hmreader.app.biz.book.domain.WebChapterSet;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DebugWebViewActivity extends HMBaseActivity {
    private Button backButton;
    private Button readerModeButton;
    private Button addToBookshelfButton;
    private Button goButton;
    private EditText urlEditText;
    private Button changeWebsiteButton;

    /**
     * Replaced as a whole by the asset callback; it stays an empty list until then, and also if
     * loading fails.
     */
    private List<WebBookSite> sites = new ArrayList<>();

    private WebView webView;

    /**
     * Markup of the most recent page as reported by the script bridge. It is not cleared when a
     * new page starts, so it holds the previous page's markup until log runs again.
     */
    private String html;

    /**
     * Entries offered by the change-website dialog, in display order.
     */
    private List<String> urls = new ArrayList<>();

    /**
     * Set in onPageStarted; currentPlate is null whenever no site matched, or when the matched
     * site has no plate pattern matching the URL.
     */
    private WebBookSite currentSite;
    private WebPlate currentPlate;
    private WebPage currentPage;

    /**
     * Launches the screen with a plain intent; no extras are passed.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DebugWebViewActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_webview);

        urls.add("http://www.166xs.com");
        urls.add("http://www.xqqxs.com");
        urls.add("https://m.2kxs.com");
        urls.add("https://m.qu.la");
        urls.add("http://mip.biqugecom.com");
        urls.add("http://h5.17k.com");
        urls.add("http://m.biquge.com.tw");

        webView = (WebView) findViewById(R.id.webView);
        backButton = (Button) findViewById(R.id.btn_back);
        readerModeButton = (Button) findViewById(R.id.btn_reader_mode);
        addToBookshelfButton = (Button) findViewById(R.id.btn_add_to_bookshelf);
        goButton = (Button) findViewById(R.id.btn_go);
        urlEditText = (EditText) findViewById(R.id.textView);
        changeWebsiteButton = (Button) findViewById(R.id.btn_change_website);


        // JavaScript must be enabled, otherwise the markup-reporting script injected in
        // onPageFinished cannot run.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Exposes this activity's @JavascriptInterface methods (log) to page script as
        // window.extractor.
        webView.addJavascriptInterface(this, "extractor");
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps link navigation inside this
                // WebView.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                urlEditText.setText(url);
                // Holds only the URL for now; log replaces it with a page that also carries the
                // markup once loading finishes.
                currentPage = new WebPage(url);
                // Runs on every page start, so the site and plate always describe the latest
                // navigation.
                currentSite = findSiteByUrl(url);
                if (currentSite != null) {
                    currentPlate = findPlate(currentSite, url);
                    if (currentPlate != null) {
                        showToast("欢迎来到 " + currentSite.name + ", " + currentPlate.name + " 板块");
                    } else {
                        showToast("欢迎来到 " + currentSite.name);
                    }
                } else {
                    // Clears a plate left over from a previously matched site, so extractChapter
                    // cannot use rules from another site.
                    currentPlate = null;
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logging.d("webdebug", "URL:" + url);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // On API 19 and above, the html element's innerHTML is wrapped in html tags
                    // and passed to log.
                    view.evaluateJavascript("javascript:window.extractor.log('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');", null);
                } else {
                    // Older versions pass only the URL string to log, so html then holds a URL
                    // rather than markup.
                    view.loadUrl("javascript:window.extractor.log('" + url + "');");
                }
                super.onPageFinished(view, url);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks back through WebView history first and closes the screen only when no
                // history is left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is loaded exactly as typed, with no scheme added.
                webView.loadUrl(urlEditText.getEditableText().toString());
            }
        });

        readerModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebBook webBook = extractBook();
                WebChapterSet webChapterSet = extractChapter();
                BookReadListenActivity.enterReaderModeFromWeb(DebugWebViewActivity.this, webBook, webChapterSet, getLogBundle());
                if (webChapterSet == null) {
                    showToast("没有提取到正文内容，无法进入阅读器模式");
                } else {
                    showToast("进入阅读器模式...还没有开发，别着急，先给你看看我提取的内容吧！" + webChapterSet.getContent());
                }
            }

        });

        addToBookshelfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebBook webBook = extractBook();
                // A book counts as extracted only if it is non-null and at least one of its name,
                // cover and catalog URL is not blank.
                if (webBook == null || (StringUtils.isBlank(webBook.name) && StringUtils.isBlank(webBook.cover) && StringUtils.isBlank(webBook.catalogUrl))) {
                    showToast("没有提取到书籍信息，无法加入书架");
                } else {
                    showToast("提取到书籍信息：\n书籍名称：" + webBook.name + "，\n书籍封面：" + webBook.cover + "，\n书籍目录：" + webBook.catalogUrl);
                }
            }
        });

        changeWebsiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog lists urls through a simple adapter; the tapped position indexes back
                // into the same list.
                new AlertDialog.Builder(DebugWebViewActivity.this).setAdapter(new ArrayAdapter<>(DebugWebViewActivity.this, android.R.layout.simple_list_item_1, urls), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        String url = urls.get(position);
                        urlEditText.setText(url);
                        webView.loadUrl(url);
                    }
                }).show();
            }
        });

        // Reads the "sites" node of the bundled rule_config.json and delivers it as a list of
        // WebBookSite.
        LocalFileManager.newInstance().asset("rule_config.json").context(DebugWebViewActivity.this).node("sites").callback(new ActionCallback<List<WebBookSite>>() {

            @Override
            public void onResponse(List<WebBookSite> response) {
                setSites(response);
            }

            // A failure leaves sites as the empty list, so no page will match any site.
            @Override
            public void onFailure(IflyException exception) {
            }

            public void setSites(List<WebBookSite> response) {
                sites = response;
            }
        });

        // The first page is requested right after the rule load starts; if the callback has not
        // run yet, that page matches no site.
        webView.loadUrl("http://h5.17k.com");
        urlEditText.setText("http://h5.17k.com");
    }

    /**
     * The page script calls this bridge method with the markup, or with the URL on older API
     * levels.
     */
    @JavascriptInterface
    public void log(final String html) {
        // Called on the bridge thread: the WebView and the page fields belong to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DebugWebViewActivity.this.html = html;
                // Takes the URL from the WebView at the time the runnable runs, pairing it with
                // the reported markup.
                currentPage = new WebPage(webView.getUrl(), html);
            }
        });
        // Logs the full markup, so the log entry can be very large.
        Logging.d("webdebug", "HTML:" + html);
    }

    /**
     * Returns the first site in configuration order whose WebsiteMatcher accepts the URL, or null
     * if none does.
     */
    private WebBookSite findSiteByUrl(String url) {
        WebBookSite matched = null;
        for (WebBookSite site : sites) {
            WebsiteMatcher matcher = new WebsiteMatcher(site);
            if (matcher.isMatch(url)) {
                matched = site;
                break;
            }
        }
        return matched;
    }

    private WebPlate findPlate(WebBookSite site, String url) {
        WebPlate matched = null;
        for (WebPlate plate : site.plates) {
            for (String regx : plate.urlMatchRegxs) {
                Pattern pattern = Pattern.compile(regx);
                Matcher matcher = pattern.matcher(url);
                // The break only exits the pattern loop; later plates are still checked, so the
                // last plate with any matching pattern is returned.
                if (matcher.find()) {
                    matched = plate;
                    break;
                }
            }
        }
        return matched;
    }

    /**
     * Shows a toast when no matcher could be built or no plate pattern fits currentPage's URL,
     * then returns null.
     */
    private WebBook extractBook() {
        String url = webView.getUrl();

        WebsiteMatcher matcher = null;
        for (WebBookSite site : sites) {
            matcher = new WebsiteMatcher(site);
            if (matcher.isMatch(url)) {
                break;
            }
        }
        // The matcher is null only when sites is empty, because the loop assigns a new matcher for
        // every site.
        if (matcher == null) {
            showToast("没有匹配到对应的网站");
        } else {
            WebPlatePattern plate = matcher.selectPlate(currentPage.url);
            if (plate == null) {
                showToast("没有匹配到对应的板块");
            }
        }

        return null;
    }

    private WebChapterSet extractChapter() {
        WebChapterSet webChapterSet = null;
        // Chapter text is only extracted on plates whose type is "2"; for any other plate, or
        // none, the result is null.
        if (currentPlate != null && "2".equals(currentPlate.type)) {
            String plateType = currentPlate.type;
            if ("2".equals(plateType)) {
                // Looks up the descriptor stored under key "8" in the plate's crawl rule map and
                // runs it against the last reported markup.
                CrawleRuleDescriptor crawleRuleDescriptor = currentPlate.crawleRuleDescriptor.get("8");
                String content = extractContent(html, crawleRuleDescriptor);
                if (StringUtils.isNotBlank(content)) {
                    webChapterSet = new WebChapterSet();
                    webChapterSet.setChapterInfo(new WebChapterInfo("123","测试书籍章节名称",""));
                    webChapterSet.setContent(content);
                }
            }
        }
        return webChapterSet;
    }

    /**
     * Applies the descriptor's rules to the markup; an empty rule list or any type other than "0"
     * or "1" returns null.
     */
    private String extractContent(String html, CrawleRuleDescriptor crawleRuleDescriptor) {
        //0；一次取页面  1；多次取页面
        String content = null;
        // In type "0", each rule is tried on the full markup and the first non-blank result wins;
        // if every result is blank, the last rule's result is kept.
        if ("0".equals(crawleRuleDescriptor.type)) {
            for (CrawlerRule crawlerRule : crawleRuleDescriptor.rules) {
                content = extractByRule(html, crawlerRule);
                if (StringUtils.isNotBlank(content)) {
                    break;
                }
            }

        } else if ("1".equals(crawleRuleDescriptor.type)) {
            // In type "1", the rules form a chain: with three rules, rule 0 runs on the markup,
            // rule 1 on rule 0's output, and the final result is rule 2 applied to rule 1's
            // output.
            String input = html;
            for (int i = 0; i < crawleRuleDescriptor.rules.size(); i++) {
                // A null from any step propagates to the end, because extractByRule returns null
                // for null input.
                if (i == crawleRuleDescriptor.rules.size() - 1) {
                    content = extractByRule(input, crawleRuleDescriptor.rules.get(i));
                } else {
                    String ruleResult = extractByRule(input, crawleRuleDescriptor.rules.get(i));
                    input = ruleResult;
                }
            }
        }
        return content != null ? content.replaceAll(String.valueOf('\u3000'), "") : content;
    }


    private String extractByRule(String content, CrawlerRule crawlerRule) {
        // Passing null through lets a failed step in a chained descriptor end the chain without an
        // exception.
        if (content == null) return null;
        String returnValue = null;
        //0:xpath  1:regex
        if ("0".equals(crawlerRule.type)) {
            // Type "0" runs the rule string as an XPath expression; type "1" runs it as an HTML
            // regular-expression extractor. Any other type returns null.
            XPathExtractor xPathExtractor = new XPathExtractor(crawlerRule.rule);
            returnValue = xPathExtractor.extract(content);
        } else if ("1".equals(crawlerRule.type)) {
            HtmlRegularExtractor regularExtractor = new HtmlRegularExtractor(crawlerRule.rule);
            returnValue = regularExtractor.extract(content);
        }
        return returnValue;
    }

}
