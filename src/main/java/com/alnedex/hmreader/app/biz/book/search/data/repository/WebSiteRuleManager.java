/*
 * Manages the rules used to match book websites. loadMatchers turns the rules JSON from
 * ConfigManager into WebsiteMatcher objects, falling back to the bundled raw rule_config when
 * there are none. It caches the resulting wrapper in a static field, and later loads reuse that
 * cache. fetchRules asks the server for document info whose name holds a rule URL. It downloads
 * the body only if that URL is not already saved, then stores it through ConfigManager. fetchRules
 * never touches cachedMatchers, so a process that already holds cached matchers keeps using them.
 */
package com.alnedex.hmreader.app.biz.book.search.data.repository;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.WebBookSite;
import com.alnedex.hmreader.app.biz.book.bean.model.WebsiteMatcher;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.PassthroughKeyMapper;
import com.alnedex.hmreader.app.biz.book.search.bean.WebMatcherWrapper;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.domain.DocInfo;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.update.repository.remote.AppApi;
import com.alnedex.hmreader.app.rx.HttpUrlConnectionObservable;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WebSiteRuleManager {

    /**
     * Once set, this is never cleared by the shown code. It also records whether the bundled
     * defaults were used.
     */
    private static WebMatcherWrapper cachedMatchers;

    public static Observable<DTO<WebMatcherWrapper>> loadMatchers() {
        return Observable.create(new ObservableOnSubscribe<DTO<WebMatcherWrapper>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<WebMatcherWrapper>> emitter) throws Exception {

                // Checked once without the lock for the fast path and again inside it, so only one
                // subscriber parses the rules.
                if (cachedMatchers != null) {
                    RxUtils.onNextAndComplete(emitter, DTO.success(cachedMatchers));
                } else {
                    synchronized (WebSiteRuleManager.class) {
                        if (cachedMatchers != null) {
                            RxUtils.onNextAndComplete(emitter, DTO.success(cachedMatchers));
                        } else {
                            String siteInfo = ConfigManager.getWebRules();
                            boolean isDefaultRules = false;//是否使用的是默认网站规则
                            // Malformed stored JSON makes Gson throw here. Observable.create turns
                            // that into onError, and the bundled fallback is not tried.
                            List<WebsiteMatcher> list = parseMatchers(siteInfo);
                            // Blank stored text and an empty rule array both end up here, since
                            // parseMatchers returns null for either.
                            if (ListUtils.isEmpty(list)) {//如果本地没有下载过网站规则,使用默认网站规则
                                siteInfo = FileUtils.readResSilent(HMApp.getApp(), R.raw.rule_config);
                                list = parseMatchers(siteInfo);
                                isDefaultRules = true;
                            }
                            DTO<WebMatcherWrapper> dto = new DTO<>(0);
                            // Cached even if the bundled rules also parsed to null, in which case
                            // later loads return a wrapper with a null list instead of retrying.
                            cachedMatchers = new WebMatcherWrapper(list, isDefaultRules);
                            dto.data = cachedMatchers;
                            RxUtils.onNextAndComplete(emitter, dto);
                        }
                    }
                }
            }
        });
    }

    /**
     * Each WebBookSite becomes one WebsiteMatcher in the same order. Blank input or an empty array
     * gives null rather than an empty list.
     */
    private static List<WebsiteMatcher> parseMatchers(String data) {
        if (StringUtils.isBlank(data)) {
            return null;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<WebBookSite>>(){}.getType();
        List<WebBookSite> webBookSites = gson.fromJson(data, type);
        if (ListUtils.isNotEmpty(webBookSites)) {
            List<WebsiteMatcher> matchers = new ArrayList<>(webBookSites.size());
            for (WebBookSite site : webBookSites) {
                matchers.add(new WebsiteMatcher(site));
            }
            return matchers;
        } else {
            return null;
        }
    }

    /**
     * The Disposable returned by subscribe is discarded, so the request cannot be cancelled from
     * here.
     */
    @SuppressLint("CheckResult")
    public static void fetchRules() {
        Logging.d("WebSitesManager", "开始从服务端请求规则");
        AppApi.queryDocedInfo(1, null)
                .flatMap(new Function<ResultDto<DocInfo>, ObservableSource<ResultDto<String>>>() {
                    @Override
                    public ObservableSource<ResultDto<String>> apply(ResultDto<DocInfo> response) throws Exception {
                        String ruleUrl = null;
                        if (response.data != null) {
                            ruleUrl = response.data.name;
                        }

                        ObservableSource<ResultDto<String>> observable;
                        // A download happens only when the server returned a non-blank URL that
                        // ConfigManager has not already saved. Otherwise a ResultDto built with 3
                        // is emitted, and the consumer checks it with success() before saving
                        // anything.
                        if (!StringUtils.isBlank(ruleUrl) && !ConfigManager.isRuleUrlSaved(ruleUrl)) {
                            // The URL is passed again as the tag, so the consumer can read it back
                            // from response.tag and save it alongside the body.
                            observable = new HttpUrlConnectionObservable<>(ruleUrl,
                                    PassthroughKeyMapper.getInstance(),
                                    new HttpUrlConnectionObservable.PlainBodyDecoder(), ruleUrl).
                                    subscribeOn(Schedulers.io());
                        } else {
                            observable = Observable.just(new ResultDto<String>(3));
                        }
                        return observable;
                    }
                })
                .subscribe(new Consumer<ResultDto<String>>() {
                    @Override
                    public void accept(ResultDto<String> response) throws Exception {
                        if (response.success()) {
                            String ruleUrl = (String) response.tag;
                            if (!StringUtils.isBlank(ruleUrl)) {
                                Logging.d("WebSitesManager", "把规则保存到本地：");
                                // Saving the body under its URL is what the isRuleUrlSaved check
                                // above consults on the next fetch.
                                ConfigManager.saveWebRules(ruleUrl, response.data);
                            }
                        }
                    }
                }, RxUtils.noThrow());
    }

}
