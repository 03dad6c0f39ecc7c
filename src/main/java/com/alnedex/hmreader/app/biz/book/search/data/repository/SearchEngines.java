/*
 * Supplies search engine definitions. There are three built-in engines, and a loader parses a
 * bundled raw JSON resource into engines and keeps only those that pass isValid. Icons are
 * resolved either from bundled drawables keyed by engine id or, for other icon types, from the
 * icon string through Glide. loadEngines never signals an error: any read or parse failure, or a
 * list with no valid engines, becomes a DTO with errorType 3 and business error "-9999".
 */
package com.alnedex.hmreader.app.biz.book.search.data.repository;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.SearchEngine;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchEngines {

    private static final Gson gson = new Gson();


    /**
     * Only iconType 1 with id "1", "2" or "3" maps to a drawable. Any other combination returns 0,
     * which loadIcon treats as "clear the image".
     */
    public static final int getIconResId(SearchEngine engine) {
        int iconResId = 0;
        if (engine.iconType == 1) {
            String id = engine.id;
            if (TextUtils.equals(id, "1")) {
                iconResId = R.drawable.ic_web_search;
            } else if (TextUtils.equals(id, "2")) {
                iconResId = R.drawable.search_engine_360;
            } else if (TextUtils.equals(id, "3")) {
                iconResId = R.drawable.search_engine_shenma;
            }
        }
        return iconResId;
    }


    public static final SearchEngine baiduEngine() {
        SearchEngine engine = new SearchEngine();
        engine.id = "1";
        engine.name = "百度搜索";
        engine.iconType = 1;
        engine.icon = "";
        engine.domain = "https://m.baidu.com";
        // The {keyword} token in urlPattern marks where the search text goes.
        engine.urlPattern = "https://m.baidu.com/s?wd={keyword}";
        return engine;
    }

    public static final SearchEngine so360Engine() {
        SearchEngine engine = new SearchEngine();
        engine.id = "2";
        engine.name = "360搜索";
        engine.iconType = 1;
        engine.icon = "";
        engine.domain = "https://m.so.com";
        engine.urlPattern = "https://m.so.com/s?q={keyword}";
        return engine;
    }

    public static final SearchEngine smEngine() {
        SearchEngine engine = new SearchEngine();
        engine.id = "3";
        engine.name = "神马搜索";
        engine.iconType = 1;
        engine.icon = "";
        engine.domain = "https://m.sm.cn";
        engine.urlPattern = "https://m.sm.cn/s?q={keyword}";
        return engine;
    }

    /**
     * Each call builds new engine objects in a fixed order (ids 1, 2, 3), so callers can change
     * the returned list and its entries without affecting later calls.
     */
    public static List<SearchEngine> defaultEngines() {
        List<SearchEngine> engines = new ArrayList<>();
        engines.add(baiduEngine());
        engines.add(so360Engine());
        engines.add(smEngine());
        return engines;
    }

    public static Observable<DTO<List<SearchEngine>>> loadEngines() {
        // No scheduler is applied, so the resource read and JSON parse run on whichever thread
        // subscribes.
        return Observable.create(new ObservableOnSubscribe<DTO<List<SearchEngine>>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<List<SearchEngine>>> emitter) throws Exception {
                List<SearchEngine> list = null;
                try {
                    String json = FileUtils.readResSilent(HMApp.getApp(), R.raw.search_engine);
                    // A blank resource makes parseEngines throw. The catch below handles that, and
                    // list stays null.
                    list = parseEngines(json);
                    if (ListUtils.isNotEmpty(list)) {
                        List<SearchEngine> result = new ArrayList<>(list.size());
                        // Invalid entries are dropped. If every entry is invalid, for example two
                        // entries that both fail isValid, the list ends up empty and the error
                        // branch below is taken.
                        for (SearchEngine engine : list) {
                            if (engine.isValid()) {
                                result.add(engine);
                            }
                        }
                        list = result;
                    }
                } catch(Throwable tr) {
                    ExceptionHandler.handle(tr);
                }

                DTO<List<SearchEngine>> dto = new DTO<>();
                // Covers both a null list (read or parse failure) and an empty list (nothing
                // valid), so subscribers see one error shape for all failures.
                if (ListUtils.isEmpty(list)) {
                    dto.data = null;
                    dto.errorType = 3;
                    dto.setBusiError("-9999", "读取数据失败");
                } else {
                    dto.data = list;
                    dto.errorType = 0;
                }
                RxUtils.onNextAndComplete(emitter, dto);
            }
        });
    }

    /**
     * Throwing on blank input lets loadEngines route "no data" through the same catch as malformed
     * JSON.
     */
    private static final List<SearchEngine> parseEngines(String data) {
        if (StringUtils.isBlank(data)) {
            throw new RuntimeException("没有读取到数据");
        }
        Type type = new TypeToken<List<SearchEngine>>(){}.getType();
        return gson.fromJson(data, type);
    }

    /**
     * The view is held weakly. If it has already been collected, nothing is loaded.
     */
    public static final void loadIcon(WeakReference<ImageView> reference, SearchEngine engine) {
        ImageView iv = reference.get();
        if (iv != null) {
            if (engine.iconType == 1) {
                int resId = getIconResId(engine);
                if (resId != 0) {
                    iv.setImageResource(resId);
                } else {
                    iv.setImageDrawable(null);
                }
            } else {
                // For any iconType other than 1, engine.icon is handed to Glide as the image
                // source.
                Glide.with(iv.getContext()).load(engine.icon).into(iv);
            }
        }
    }

}
