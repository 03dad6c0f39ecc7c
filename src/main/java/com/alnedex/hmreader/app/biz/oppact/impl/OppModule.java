/*
 * Loads operation-position (opp) lists and picks out the contents of one position that suit the
 * current user. fetchOpps either queries the server directly or tries the memory cache, then the
 * local cache, then the server, passing along a tag of 1, 2 or 3 that records which layer
 * answered. A server answer is written to both caches and pushed to the listeners, and a local
 * answer refills memory. filterOpps then drops deleted contents, book activities whose books are
 * all on the shelf, contents whose audience tags don't fit the user, and app activities neither
 * downloaded nor installed. One shared instance holds the listener list.
 */
package com.alnedex.hmreader.app.biz.oppact.impl;

import android.content.Context;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.common.UserTagManager;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.oppact.OppPosition;
import com.alnedex.hmreader.app.biz.oppact.domain.Opp;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActBooks;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.localcache.OppLocalCache;
import com.alnedex.hmreader.app.biz.oppact.memcache.OppMemoryCache;
import com.alnedex.hmreader.app.biz.oppact.remote.OppRemoteQuery;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.util.ApkUtils;
import com.alnedex.hmreader.common.util.DownloadUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * desc: 运营位数据的获取与过滤
 */
public class OppModule {
    private static OppModule instance = null;

    private List<Listener> listeners;

    private OppModule() {
    }

    public static OppModule getInstance() {
        // The unlocked check skips locking once the instance exists, and the second check inside
        // the lock stops two racing threads from each creating one.
        if (null == instance) {
            synchronized (OppModule.class) {
                if (null == instance) {
                    instance = new OppModule();
                }
            }
        }
        return instance;
    }

    private List<Listener> getListeners() {
        // Created on first use under a lock on this instance, with the same double check as
        // getInstance.
        if (null == listeners) {
            synchronized (this) {
                if (null == listeners) {
                    listeners = new LinkedList<>();
                }
            }
        }
        return listeners;
    }

    /**
     * Runs inside the stream operators before any observeOn, so listeners are called on whichever
     * thread delivers the result, not on the main thread.
     */
    private void onOpps(List<Opp> opps) {
        for (Listener listener : getListeners()) {
            listener.onOpps(opps);
        }
    }

    /**
     * 获取运营位列表
     *
     * @param fromNet 是否从网络获取
     */
    public Observable<DTO<List<Opp>>> fetchOpps(final Context context, boolean fromNet) {
        // This branch has no scheduler switch of its own, so the caller decides where the query
        // and the callbacks run.
        if (fromNet) { // 直接从服务端获取
            return OppRemoteQuery.queryOpPosList("", "", IflyHelper.getDeviceId(context), Integer.valueOf(3)).flatMap(new Function<ResultDto<List<Opp>>, ObservableSource<DTO<List<Opp>>>>() {
                @Override
                public ObservableSource<DTO<List<Opp>>> apply(ResultDto<List<Opp>> result) throws Exception {
                    if (result.success()) {
                        Logging.d("IOppModule", "从网络获取运营位数据成功");
                        OppMemoryCache.setOpps(result.data);
                        OppLocalCache.saveToLocal(result.data);
                        onOpps(result.data);
                    }
                    // A failed result is passed on as well, so subscribers must check success()
                    // themselves.
                    return Observable.just(result.copy());
                }
            });
        } else { // 从缓存获取
            return Observable.create(new ObservableOnSubscribe<DTO<List<Opp>>>() {
                @Override
                public void subscribe(ObservableEmitter<DTO<List<Opp>>> emitter) throws Exception {
                    List<Opp> opps = OppMemoryCache.getOpps();
                    // Tag 1 marks a memory answer; an empty or null memory list gets errorType 3
                    // and no data.
                    DTO<List<Opp>> dto = new DTO<List<Opp>>().setTag(1); // 1.从内存中获取
                    if (ListUtils.isNotEmpty(opps)) {
                        dto.setErrorType(0).setData(opps);
                    } else {
                        dto.setErrorType(3);
                    }
                    RxUtils.onNext(emitter, dto);
                }
            }).subscribeOn(Schedulers.io()).flatMap(new Function<DTO<List<Opp>>, ObservableSource<DTO<List<Opp>>>>() { // 从内存中获取
                @Override
                public ObservableSource<DTO<List<Opp>>> apply(DTO<List<Opp>> dto) throws Exception {
                    if (!dto.success()) {
                        Logging.e("IOppModule", "内存缓存中无运营位数据，从本地缓存中加载");
                        // The local load is tagged 2, which the last step uses to refill memory.
                        return OppLocalCache.loadFromLocal(Integer.valueOf(2)); // 如果内存中没有数据，则从本地获取
                    }
                    return Observable.just(dto);
                }
            }).subscribeOn(Schedulers.io()).flatMap(new Function<DTO<List<Opp>>, ObservableSource<ResultDto<List<Opp>>>>() {
                @Override
                public ObservableSource<ResultDto<List<Opp>>> apply(DTO<List<Opp>> dto) throws Exception {
                    if (!dto.success()) {
                        Logging.e("IOppModule", "本地缓存中无运营位数据，从网络中加载");
                        // The server is reached only after both memory and local cache failed; the
                        // query is tagged 3.
                        return OppRemoteQuery.queryOpPosList("", "", IflyHelper.getDeviceId(context), Integer.valueOf(3));
                    }
                    // Converting the cache hit lets memory, local and server answers reach the
                    // last step as the same ResultDto type.
                    return Observable.just(ResultDto.fromDto(dto));
                }
            }).subscribeOn(Schedulers.io()).flatMap(new Function<ResultDto<List<Opp>>, ObservableSource<DTO<List<Opp>>>>() {
                @Override
                public ObservableSource<DTO<List<Opp>>> apply(ResultDto<List<Opp>> result) throws Exception {
                    if (result.success()) {
                        // For example, a memory hit (tag 1) writes nothing, a local hit (tag 2)
                        // only refills memory, and a server hit (tag 3) fills both caches and
                        // notifies listeners.
                        int tag = (int) result.tag;
                        if (3 == tag) { // 从网络获取
                            Logging.d("IOppModule", "从网络获取运营位数据成功");
                            OppMemoryCache.setOpps(result.data);
                            OppLocalCache.saveToLocal(result.data);
                            onOpps(result.data);
                        } else if (2 == tag) { // 从本地缓存获取
                            Logging.d("IOppModule", "从本地缓存中获取运营位数据成功");
                            OppMemoryCache.setOpps(result.data);
                        } else if (1 == tag) { // 从内存缓存获取
                            Logging.d("IOppModule", "从内存缓存中获取运营位数据成功");
                        }

                    }
                    // The final result is emitted even on failure, so the subscriber sees the last
                    // layer's error.
                    return Observable.just(result.copy());
                }
            }).observeOn(AndroidSchedulers.mainThread()); // 切换到主线程
        }
    }

    /**
     * 根据运营位id过滤列表
     *
     * @param posId 运营位id
     * @param opps  运营列表
     */
    public static List<OppContent> filterOpps(Context context, int posId, List<Opp> opps) {
        // Returns null for null or empty input, and also at the end when no opp with this posId
        // has any contents.
        if (ListUtils.isEmpty(opps)) {
            Logging.e("IOppModule", "运营位活动列表为空");
            return null;
        }

        List<OppContent> result = new ArrayList<>();
        // For posId 4 the key is "position#4"; both deletion strings are searched for the
        // generated id followed by a comma, so "abc" is looked up as "abc,".
        String key = "position#" + posId;
        String deleteById = PreferenceUtils.getInstance().getString(key);
        String deleteByName = PreferenceUtils.getInstance().getString("key.oppact.delete");
        boolean isLogin = ModuleRegistry.getUserModule().isLogin();
        // User state is read once before the loop, so every content is judged against the same
        // snapshot.
        boolean isRecharger = PreferenceUtils.getInstance().getBoolean("is_recharge_user");
        VipStatus vipStatus = ModuleRegistry.getUserModule().getVipStatus();
        boolean vipUser = PreferenceUtils.getInstance().getBoolean("is_open_vip_user");

        for (Opp opp : opps) {
            if (opp.posId != posId) {
                continue;
            }

            if (ListUtils.isEmpty(opp.posContent)) {
                Logging.e("IOppModule", "运营位：" + OppPosition.describe(posId) + "对应的活动列表为空");
                continue;
            }

            for (OppContent content : opp.posContent) {
                String id = OppContent.generateId(content) + ",";
                // The sign-in position skips both deletion checks and always goes on to the other
                // filters.
                if (posId != Opp.POS_ID_TYPE_SIGN) {
                    if (deleteById != null && deleteById.contains(id)) { // 不是签到状态，并且活动已从运营位删除
                        Logging.e("IOppModule", "运营位活动" + id + "已删除，活动被过滤");
                        continue;
                    }

                    if (deleteByName != null && deleteByName.contains(id)) { // 不是签到状态，并且活动已从运营位删除
                        Logging.e("IOppModule", "运营位活动" + id + "已删除，活动被过滤");
                        continue;
                    }
                } else {
                    Logging.d("IOppModule", "签到活动不判断本地参加状态");
                }

                OppAct activity = content.activity;
                if (activity == null) {
                    continue;
                }

                // 已加入过的书籍需要过滤掉
                if (activity.type == OppAct.TYPE_OPP_ACT_BOOKS) {
                    // This edits the activity's own book list, so the removal is seen by anyone
                    // holding the same Opp objects.
                    List<OppActBooks> books = activity.books;
                    if (ListUtils.isEmpty(books)) {
                        Logging.e("IOppModule", "书架书籍位运营位活动" + id + "的书籍列表为空，活动被过滤");
                        continue;
                    }

                    List<OppActBooks> onShelfBooks = new ArrayList<>();
                    // On-shelf books are gathered first and removed afterwards, because removing
                    // from the list while iterating it would throw
                    // ConcurrentModificationException.
                    for (OppActBooks book : books) {
                        if (BookShelfModules.getInstance().isBookInShelf(String.valueOf(book.id))) {
                            onShelfBooks.add(book);
                        }
                    }
                    books.removeAll(onShelfBooks);

                    // For example, 3 books with 2 on the shelf leaves 1 and the content stays;
                    // with all 3 on the shelf the list is empty and the content is dropped.
                    if (ListUtils.isEmpty(books)) {
                        Logging.e("IOppModule", "运营位活动" + id + "的书籍都已加入书架，活动被过滤");
                        continue;
                    }
                }

                String userType = activity.userType;
                // Each audience tag is paired with a user state; the first pair that matches drops
                // the content.
                if (UserTagManager.isTag5(userType) && isRecharger) {
                    Logging.e("IOppModule", activity.id + "活动用户集是充值用户，当前是非充值用户，活动被过滤");
                    continue;
                }

                if (UserTagManager.isTag10(userType) && isLogin) {
                    Logging.e("IOppModule", activity.id + "活动用户集是登录用户，当前是游客，活动被过滤");
                    continue;
                }

                // With no VIP status every VIP tag check is skipped, so contents tagged 11 to 15
                // pass.
                if (vipStatus != null) { // 会员信息
                    // The stored open-VIP flag counts as VIP for tags 11 and 15, but not for tag
                    // 12.
                    if (UserTagManager.isTag11(userType) && (vipStatus.isVip() || vipUser)) {
                        Logging.e("IOppModule", activity.id + "活动用户集是非会员用户，当前是会员用户，活动被过滤");
                        continue;
                    }

                    if (UserTagManager.isTag12(userType) && !vipStatus.isVip()) {
                        Logging.e("IOppModule", activity.id + "活动用户集是会员用户，当前是非会员用户，活动被过滤");
                        continue;
                    }

                    if (UserTagManager.isTag13(userType) && !vipStatus.isVipFastExpired()) {
                        Logging.e("IOppModule", activity.id + "活动用户集是会员即将过期用户，当前是用户会员不是即将过期，活动被过滤");
                        continue;
                    }

                    if (UserTagManager.isTag14(userType) && !vipStatus.isVipExpired()) {
                        Logging.e("IOppModule", activity.id + "活动用户集是会员过期用户，当前用户会员未过期，活动被过滤");
                        continue;
                    }

                    if (UserTagManager.isTag15(userType) && (!vipStatus.isNotOpenVip() || vipUser)) {
                        Logging.e("IOppModule", activity.id + "活动用户集是未开通过会员的用户，当前用户开通过会员，活动被过滤");
                        continue;
                    }
                }

                // An app activity survives only if its APK already sits at the computed file name
                // or linkContent is installed.
                if (activity.type == OppAct.TYPE_OPP_ACT_APPLICATION) {
                    String address = AppConfigHelper.resolveOssUrl(activity.linkUrl);
                    String fileName = ApkUtils.toFileName(activity.linkContent + activity.id);
                    String linkContent = activity.linkContent;

                    boolean isDownloaded = DownloadUtils.isDownloaded(context, address, fileName);
                    boolean isInstalled = IflyHelper.isInstalled(context, linkContent);
                    if (!isDownloaded && !isInstalled) {
                        continue;
                    }
                }

                // The position is written onto the activity object itself, so it is seen by anyone
                // holding the same content.
                content.activity.posId = posId;
                result.add(content);
            }
            // The method returns after the first matching opp that has contents, so any later opp
            // with the same posId is never read.
            return result;
        }

        return null;
    }

    /**
     * Receives each list fetched successfully from the server.
     */
    public interface Listener {
        void onOpps(List<Opp> opps);
    }
}
