/*
 * Keeps the app's one current user, guest or logged in, in memory, mirrors it to a local database
 * and to preferences, and fronts the network queries for guest id, profile, balance, VIP status,
 * tags and purchase records. Startup goes through init. It restores the stored user or, when there
 * is none, requests a guest id through a batching queue that every id-dependent call shares.
 * Balance and VIP results are cached with a timestamp and reused while still fresh. Each query
 * carries a version snapshot, so a result is stored only if it matches the current user and
 * version. Login, account switch and profile edits launch activities or updaters and fold their
 * results back into the cached user, and those updates then notify registered listeners on the
 * main thread.
 */
package com.alnedex.hmreader.app.biz.user.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.PurchaseRecordInfo;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;
import com.alnedex.hmreader.app.biz.shelf.sync.CloudBookQuerier;
import com.alnedex.hmreader.app.biz.user.DiscountManager;
import com.alnedex.hmreader.app.biz.user.IUserModule;
import com.alnedex.hmreader.app.biz.user.LoginFlowHelper;
import com.alnedex.hmreader.app.biz.user.QueryCallback;
import com.alnedex.hmreader.app.biz.user.UserInfoChangedListener;
import com.alnedex.hmreader.app.biz.user.UserUtils;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.app.biz.user.domain.QueryUserTagResp;
import com.alnedex.hmreader.app.biz.user.domain.ThirdPartyInfo;
import com.alnedex.hmreader.app.biz.user.domain.UserTag;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.alnedex.hmreader.app.biz.user.pay.callback.BalanceCallback;
import com.alnedex.hmreader.app.biz.user.pay.purchase4.ChapterChargeApi;
import com.alnedex.hmreader.app.biz.user.pay.order.PurchaseRecordManager2;
import com.alnedex.hmreader.app.biz.user.pay.purchase.BalanceQuery;
import com.alnedex.hmreader.app.biz.user.pay.ui.RechargeActivity2;
import com.alnedex.hmreader.app.biz.user.userinfo.ThirdPartyLogin;
import com.alnedex.hmreader.app.biz.user.userinfo.repository.province.BalanceApi;
import com.alnedex.hmreader.app.biz.user.userinfo.repository.browse.UserDbHelper;
import com.alnedex.hmreader.app.biz.user.userinfo.view.GiftListener;
import com.alnedex.hmreader.app.biz.user.userinfo.view.LoginListener;
import com.alnedex.hmreader.app.biz.user.userinfo.view.StringResultListener;
import com.alnedex.hmreader.app.biz.user.userinfo.view.UserInfoListener;
import com.alnedex.hmreader.app.biz.user.userinfo.view.UserTagListener;
import com.alnedex.hmreader.app.biz.user.userinfo.presenter.GiftPresenter;
import com.alnedex.hmreader.app.biz.user.userinfo.presenter.GuestUserIdLoader;
import com.alnedex.hmreader.app.biz.user.userinfo.presenter.ProfileUpdater;
import com.alnedex.hmreader.app.biz.user.userinfo.presenter.UserInfoLoader;
import com.alnedex.hmreader.app.biz.user.userinfo.presenter.UserTagsQuery;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.BaseMineFragment;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.BindAccountActivity;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.LoginActivity2;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.MineInformationActivity;
import com.alnedex.hmreader.app.biz.user.vip.data.remote.VipRemoteApi;
import com.alnedex.hmreader.app.biz.user.vip.fetch.VipStatusFetcher;
import com.alnedex.hmreader.app.biz.user.vip.listener.PayResultListener;
import com.alnedex.hmreader.app.biz.user.vip.listener.VipStatusListener;
import com.alnedex.hmreader.app.biz.user.vip.ui.MineVipActivity;
import com.alnedex.hmreader.app.event.PayloadEvent;
import com.alnedex.hmreader.app.event.ValueEvent;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户模块实现类
 * 
 */
@Keep
public class UserModuleImpl implements IUserModule {
    private static final String TAG = "UserModuleImpl";
    /**
     * Freshness window for cached balance and VIP data: 30 * 60 * 1000 = 1,800,000 ms, written as
     * a long literal and compared against elapsed time in needQuery.
     */
    public static final long MIN_QUERY_TIME_INTERVAL = 30 * 60 * 1000l;

    /**
     * Fixed page size passed to every gift query made by queryGift.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Persisted login flag. isLogin() reports true only when this flag is set and a user object
     * also exists, so a guest user has a user but this flag false.
     */
    private boolean isLogin;
    /**
     * The single current user, guest or logged in; null until a stored or guest id is found. Most
     * public methods read it without taking the lock.
     */
    private User user;
    /**
     * Last accepted balance, written only by checkUpdateBalance or updateLoginInfo and cleared by
     * deleteUserInfo. It is also the fallback answer when a balance query fails.
     */
    private BalanceInfo balanceInfo;
    /**
     * Last accepted VIP status, written by checkUpdateVIPInfo or updateLoginInfo; failed VIP
     * queries answer with it when it is non-null.
     */
    private VipStatus vipStatus;
    /**
     * Tag response whose tags and sysTime are sent with the next tag query; initUserTags resets it
     * to the single default tag.
     */
    private QueryUserTagResp userTagResp;

    /**
     * Wall-clock times of the last accepted balance and VIP results, compared with
     * MIN_QUERY_TIME_INTERVAL by needQuery.
     */
    private long queryBalanceTime;
    private long queryVIPTime;

    /**
     * 用于批量访问唯一用户Id的任务
     */
    private List<QueryCallback> taskList;

    /**
     * True while a guest-id request is in flight. It is read and written only under this object's
     * lock, so later callers join the queue instead of starting a second request.
     */
    private boolean isQueryingUnique = false;
    /**
     * Listeners told of user changes. The list is only touched on the main thread, which is where
     * notifyUserInfoChanged iterates it.
     */
    private List<UserInfoChangedListener> listenerList;


    /**
     * Version stamps for accepting results. A query snapshots the counter when it starts, and its
     * result is stored only if the counter has not moved, after which the counter is bumped. Login
     * sets the counters to -1, so results from queries started before it are dropped.
     */
    private int balanceVersion;
    private int userVersion;
    private int vipVersion;

    /**
     * 数据库的访问入口
     */
    private UserDbHelper userHelper;


    /**
     * Sets the counters to zero and takes the database helper. Loading the user waits for init, so
     * a new instance reports no user until then.
     */
    public UserModuleImpl() {
        balanceVersion = 0;
        userVersion = 0;
        vipVersion = 0;
        listenerList = new ArrayList<>(5);
        userHelper = UserDbHelper.getInstance();
    }

    /**
     * 初始化用户信息
     */
    private void initUserInfo() {
        // Reads both the database copy and the preference copy of the user id. The database user
        // wins when its id is valid; otherwise a valid preference id rebuilds a bare user.
        User storedUser = userHelper.getUser();
        String userId = PreferenceUtils.getInstance().getString("app_user_id");
        isLogin = PreferenceUtils.getInstance().getBoolean("app_user_is_login");

        //校验数据库中保存的用户数据
        if (storedUser == null || !UserUtils.isValidUserId(storedUser.getUserId())) {
            // A missing row or one with an invalid id is wiped, so it cannot be loaded again on a
            // later start.
            userHelper.clearUsers();
            storedUser = null;
        }

        // Example: the table is empty but preferences hold a valid id, so a User carrying only
        // that id is built here and saved below.
        if (storedUser == null && UserUtils.isValidUserId(userId)) {
            storedUser = new User();
            storedUser.setUserId(userId);
        }

        // A found user is saved back, announced, refreshed from the server and posted on the USER
        // event bus. Loading its details also triggers the balance and VIP refresh.
        if (storedUser != null) {
            this.user = storedUser;
            userHelper.saveUser(storedUser);
            notifyUserInfoChanged();

            queryUserDetail(user.getUserId());
            EventBusManager.post(EventType.USER, new PayloadEvent(user.userId));
        } else {
            // No usable id anywhere, so the user is treated as logged out and a guest id is
            // requested. When the id arrives, onSuccess in queryUnique sets user before running
            // the queued callback, which queryUserTagsFirstTime needs because it reads
            // user.getUserId().
            isLogin = false;
            //初始化用户为空
            queryUnique(new QueryCallback() {
                @Override
                public CallHandler startQuery(String userId) {
                    return queryUserTagsFirstTime();
                }

                @Override
                public void onQueryError(IflyException e) {
                }
            });
        }

        //初始化用户标签信息
        initUserTags();
        // The default tags are built before this query so doQueryUserTags can send
        // userTagResp.tags. With no user yet, the tag query is left to the guest-id callback
        // above.
        if (user != null) {
            queryUserTagsFirstTime();
        }
    }

    /**
     * Queries tags for the current user and replaces userTagResp on success; a failure keeps the
     * default tags. Callers must make sure user is non-null.
     */
    private CallHandler queryUserTagsFirstTime() {
        return doQueryUserTags(user.getUserId(), new UserTagListener() {
            @Override
            public void onSuccess(QueryUserTagResp queryUserTagResp) {
                userTagResp = queryUserTagResp;
            }

            @Override
            public void onFailure(IflyException e) {
            }
        });
    }

    /**
     * Replaces any fetched tags with a response holding only tag "03", scored 1 when logged in and
     * 0 otherwise, so getTags has a tag to return before any query succeeds.
     */
    private void initUserTags() {
        userTagResp = new QueryUserTagResp();
        // 默认的标签包括03
        UserTag defaultTag = new UserTag();
        defaultTag.tagName = "03";
        if (isLogin()) {
            defaultTag.tagScore = 1;
        } else {
            defaultTag.tagScore = 0;
        }
        userTagResp.addUserTag(defaultTag);
    }

    /**
     * 查询用户的详细信息
     * @param userId 用户id
     */
    private void queryUserDetail(String userId) {
        // Success replaces the cached user only when no user exists or the ids match, so a detail
        // reply for an account that was switched away from is ignored.
        UserInfoListener userInfoListener = new UserInfoListener() {
            @Override
            public void onSuccess(String userId, User mUser) {
                //如果当前用户Id一致，更新用户信息
                if (user == null || TextUtils.equals(user.userId, mUser.userId)) {
                    user = mUser;
                    // The new user is written to preferences, the database and listeners, and then
                    // balance and VIP are refreshed for it.
                    PreferenceUtils.getInstance().putString("app_user_id", mUser.userId);
                    userHelper.updateUser(mUser);
                    notifyUserInfoChanged();
                    initBalanceInfoAndVipInfo(true, true);
                }

            }

            @Override
            public void onFailure(String userId, IflyException exception) {
                // Failure still refreshes balance and VIP for whatever user is cached, so a guest
                // or an offline start still gets those values.
                if (user != null) {
                    initBalanceInfoAndVipInfo(true, true);
                }
            }
        };

        // Guests skip the server call. The failure path runs synchronously with a null exception,
        // and its only effect is the balance and VIP refresh.
        if (!isLogin()) {
            userInfoListener.onFailure(userId, null);
        } else {
            UserInfoLoader loader = new UserInfoLoader(userInfoListener);
            loader.loadUserInfo(userId);
        }

    }

    /**
     * 确保任务列表存在
     */
    private void ensureTaskListLocked() {
        // Methods named Locked must be called while holding this object's lock. The list is
        // created lazily here and may be set to null again after a failure.
        if (taskList == null) {
            taskList = new ArrayList<>();
        }
    }

    /**
     * 添加唯一用户请求任务
     */
    private void addUniqueTaskLocked(QueryCallback queryCallback) {
        ensureTaskListLocked();
        taskList.add(queryCallback);
    }

    /**
     * 移除请求任务
     */
    private void removeTaskList(QueryCallback queryCallback) {
        // Backs CallHandler.cancel: a cancelled callback is removed so it will not run when the
        // guest id arrives, while the shared request itself continues.
        synchronized (UserModuleImpl.this) {
            if (taskList != null) {
                taskList.remove(queryCallback);
            }
        }
    }

    /**
     * 执行批量任务,并清空列表
     * @param userId 指定用户Id
     */
    private void executeTasksLocked(String userId) {
        // Runs each queued callback with the new id and then clears the list for reuse. Callbacks
        // run while the lock is held, so one that calls queryUnique re-enters the same monitor,
        // which Java allows.
        if (taskList != null) {
            for (QueryCallback queryCallback : taskList) {
                queryCallback.startQuery(userId);
            }
            taskList.clear();
        }
    }

    /**
     * 执行批量任务的失败状况,并置空列表
     * @param exception 异常
     */
    private void executeTasksFailedLocked(IflyException exception) {
        // On failure each waiter is told, and the list is dropped; ensureTaskListLocked recreates
        // it for the next request.
        if (taskList != null) {
            for (QueryCallback queryCallback : taskList) {
                queryCallback.onQueryError(exception);
            }
            taskList = null;
        }
    }

    /**
     * 请求唯一的用户ID
     */
    private CallHandler queryUnique(final QueryCallback queryCallback) {
        // The handler only dequeues this caller; it does not stop the shared guest-id request that
        // other callers may be waiting on.
        CallHandler callHandler = new CallHandler() {
            @Override
            public void cancel() {
                removeTaskList(queryCallback);
            }
        };
        final StringResultListener resultListener = new StringResultListener() {
            @Override
            public void onSuccess(String userId) {
                // Only a guest id that arrives while no user exists creates one: it is saved to
                // preferences and the database, announced, detailed and posted on the event bus.
                // If a user already exists, for example after a login during the wait, the id is
                // only handed to the waiters.
                if (user == null) {
                    PreferenceUtils.getInstance().putString("app_user_id", userId);

                    user = new User();
                    user.userId = userId;
                    userHelper.saveUser(user);

                    notifyUserInfoChanged();
                    queryUserDetail(userId);

                    EventBusManager.post(EventType.USER, new PayloadEvent(userId));
                }

                // Waiters run and the flag resets under the lock, so a caller arriving now either
                // joins this batch before it runs or starts a new request.
                synchronized (UserModuleImpl.this) {
                    executeTasksLocked(userId);
                    isQueryingUnique = false;
                }
            }

            @Override
            public void onFailure(IflyException exception) {
                synchronized (UserModuleImpl.this) {
                    isQueryingUnique = false;
                    executeTasksFailedLocked(exception);
                }
            }
        };
        // Each caller is queued, and only a caller that finds no request in flight starts
        // GuestUserIdLoader with the device id. Example: three calls before the reply give one
        // network request and three callbacks, all run by executeTasksLocked.
        synchronized (this) {
            addUniqueTaskLocked(queryCallback);
            if (!isQueryingUnique) {
                isQueryingUnique = true;
                GuestUserIdLoader guestUserIdLoader = new GuestUserIdLoader(resultListener);
                guestUserIdLoader.loadGuestUserId(IflyHelper.getDeviceId(HMApp.getApp()));
            }
            return callHandler;
        }

    }

    /**
     * Accepts a balance only if it belongs to the current user and the version snapshot still
     * matches. Example: two queries both snapshot version 0; the first reply is stored and bumps
     * the counter to 1, and the second reply sees 1 ≠ 0 and is dropped.
     */
    private void checkUpdateBalance(String userId, int version, BalanceInfo balanceInfo) {
        synchronized (this) {

            if (user == null || !TextUtils.equals(userId, user.getUserId())
                || version != balanceVersion) {
                return;
            }

            queryBalanceTime = System.currentTimeMillis();
            balanceVersion++;
            this.balanceInfo = balanceInfo;
            // The balance is also copied into the user fields, with vt9 set to "1" whenever
            // vt9Balance is anything other than -1.0. The user is then saved and listeners are
            // notified.
            user.setBalance(String.valueOf(balanceInfo.balance));
            user.setVt9(balanceInfo.vt9Balance != -1.0F ? "1" : "0");
            user.setVt9Balance(String.valueOf(balanceInfo.vt9Balance));
            user.setVouBalance(balanceInfo.vouBalance);
            userHelper.saveUser(user);
            notifyUserInfoChanged();

        }
    }

    /**
     * Same acceptance rule as checkUpdateBalance, plus a guard for a null id. The VIP status is
     * kept only in memory: it is not written to the user or the database, and listeners are not
     * notified.
     */
    private void checkUpdateVIPInfo(String userId, int version, VipStatus vipStatus) {
        synchronized (this) {

            if (user == null || userId == null || !TextUtils.equals(userId, user.getUserId())
                || version != vipVersion) {
                return;
            }

            queryVIPTime = System.currentTimeMillis();
            vipVersion++;
            this.vipStatus = vipStatus;

        }
    }

    /**
     * Starts background refreshes of balance, VIP status or both for the current user, each
     * stamped with the version current at start. Failures are ignored and the cached values stay.
     * Requires user to be non-null.
     */
    private void initBalanceInfoAndVipInfo(final boolean queryBalance, final boolean queryVip) {

        final String userId = user.getUserId();

        if (queryBalance) {
            final int version = balanceVersion;
            queryBalanceInfo(userId, new BalanceCallback() {
                @Override
                public void onSuccess(String userId, BalanceInfo balanceInfo) {
                    checkUpdateBalance(userId, version, balanceInfo);

                }

                @Override
                public void onFailed(String userId, IflyException exception) {

                }
            });
        }

        if (queryVip) {
            final int version = vipVersion;
            queryVIPInfo(userId, new VipStatusListener() {
                @Override
                public void onStatus(VipStatus vipStatus) {
                    checkUpdateVIPInfo(userId, version, vipStatus);

                }

                @Override
                public void onError(IflyException exception) {

                }
            });
        }

    }

    /**
     * With no user, the call waits for a guest id. Otherwise it either answers from a fresh cache
     * on the UI thread and returns null, or starts a network query and returns its handler.
     */
    @Override
    public CallHandler queryBalanceInfo(boolean forceRefresh, final BalanceCallback callback) {
        final int version = balanceVersion;
        // Wrapper that stores the reply through checkUpdateBalance and then reports the module's
        // field rather than the raw reply, so a dropped stale reply still yields the currently
        // accepted balance.
        final BalanceCallback listener = new BalanceCallback() {

            @Override
            public void onSuccess(String userId, BalanceInfo balanceInfo) {
                checkUpdateBalance(userId, version, balanceInfo);
                if (callback != null) {
                    callback.onSuccess(userId, UserModuleImpl.this.balanceInfo);
                }

            }

            @Override
            public void onFailed(String userId, IflyException exception) {
                // Failure falls back to any cached balance and reports it as success; onFailed
                // reaches the caller only when nothing is cached.
                if (callback != null) {
                    if (UserModuleImpl.this.balanceInfo != null) {
                        callback.onSuccess(userId, UserModuleImpl.this.balanceInfo);
                    } else {
                        callback.onFailed(userId, exception);
                    }
                }

            }
        };

        CallHandler callHandler = null;

        // No user yet, so the query is deferred until queryUnique supplies a guest id. startQuery
        // reads user, which onSuccess sets before running the waiters, and its returned handler is
        // ignored by executeTasksLocked.
        if (user == null) {
            return queryUnique(new QueryCallback() {
                @Override
                public CallHandler startQuery(String userId) {
                    return queryBalanceInfo(user.getUserId(), listener);
                }

                @Override
                public void onQueryError(IflyException e) {
                    if (callback != null) {
                        callback.onFailed(null, e);
                    }
                }
            });

        }

        // False only when a balance exists, is under 30 minutes old, and its year, month and
        // weekday values match now.
        final boolean needQuery = needQuery(forceRefresh, queryBalanceTime, balanceInfo);

        final String userId = user.getUserId();
        if (!needQuery) {
            // A cached value is delivered asynchronously on the UI thread, so callers see the same
            // callback timing as with a network reply.
            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(userId, balanceInfo);
                    }
                }
            });
        } else {
            callHandler = queryBalanceInfo(userId, listener);
        }

        return callHandler;

    }

    @Override
    public CallHandler queryBalanceInfo(final String userId, final BalanceCallback callback) {
        // Direct network query with no caching, version check or fallback; the callback gets the
        // raw reply.
        return new BalanceQuery(callback).queryBalance(userId);
    }

    @Override
    public boolean isLogin() {
        // True only with both a user object and the login flag set, so a guest user returns false.
        return user != null && isLogin;
    }

    @Override
    public CallHandler queryVIPInfo(boolean forceRefresh, final VipStatusListener listener) {
        // needQuery is computed before the user check, but its value is used only once a valid
        // user exists.
        boolean needQuery = needQuery(forceRefresh, queryVIPTime, vipStatus);

        // A missing or invalid user id is reported as error "-9999" on the UI thread. Null is
        // returned because nothing is running that could be cancelled.
        if (user == null || !UserUtils.isValidUserId(user.getUserId())) {
            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        IflyException e = new IflyException("-9999", "用户信息为空,无法查询VIP信息");
                        listener.onError(e);
                    }
                }
            });
            return null;
        }
        final String userId = user.getUserId();
        if (!needQuery) {
            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStatus(vipStatus);
                    }
                }
            });
            return null;
        }

        // The version is snapshotted before the request so checkUpdateVIPInfo can drop the reply
        // if another result or a login landed first.
        final int version = vipVersion;
        return queryVIPInfo(userId, new VipStatusListener() {
            @Override
            public void onStatus(VipStatus vipStatus) {
                // Reports the module's accepted status, which may differ from this reply if the
                // reply was dropped as stale.
                checkUpdateVIPInfo(userId, version, vipStatus);
                if (listener != null) {
                    listener.onStatus(UserModuleImpl.this.vipStatus);
                }
            }

            @Override
            public void onError(IflyException exception) {
                if (listener != null) {
                    // An error falls back to the cached status field; the listener's onError is
                    // called only when nothing is cached.
                    if (vipStatus != null) {
                        listener.onStatus(vipStatus);
                    } else {
                        listener.onError(exception);
                    }
                }
            }
        });
    }

    @Override
    public Observable<DTO<VipStatus>> queryVIPInfo(boolean forceRefresh) {
        // Rx variant: a fresh cached status is returned at once, before the user check; otherwise
        // the request needs a current user.
        boolean needQuery = needQuery(forceRefresh, queryVIPTime, vipStatus);
        if (!needQuery) {
            return Observable.just(DTO.success(vipStatus));
        }
        if (user == null) {
            return Observable.just(DTO.<VipStatus>error(12));
        }

        // Without a user, a query that is needed maps to a DTO with error code 12.
        final String userId = user.getUserId();
        final int version = vipVersion;
        // Replies are moved to the main thread before being stored, and only successful replies
        // are stored; the subscriber gets a copy of the reply either way.
        return VipRemoteApi.fetchVipStatusObservable(userId, null).observeOn(AndroidSchedulers.mainThread()).flatMap(
            new Function<ResultDto<VipStatus>, ObservableSource<DTO<VipStatus>>>() {
                @Override
                public ObservableSource<DTO<VipStatus>> apply(ResultDto<VipStatus> result) throws Exception {
                    if (result.success()) {
                        checkUpdateVIPInfo(userId, version, result.data);
                    }
                    return Observable.just(result.copy());
                }
            });
    }

    @Override
    public CallHandler queryVIPInfo(String userId, VipStatusListener listener) {
        // Direct fetch with no caching or version check.
        return new VipStatusFetcher(listener).fetchVipStatus(userId);
    }

    @Override
    public int getUserType() {
        // 1 for a logged-in user, 0 for a guest or no user.
        return isLogin() ? 1 : 0;
    }

    /**
     * Applies a finished login: it stores the third-party names, the user, the login flag and any
     * balance or VIP status the login returned. Versions reset to -1, so replies to queries
     * started before the login are dropped. Timestamps are set only for values actually provided.
     */
    private void updateLoginInfo(final User user, final BalanceInfo balanceInfo,
                                 final VipStatus vipStatus) {
        synchronized (this) {
            PreferenceUtils.getInstance().putString("third_party_platform_name",
                user.getThirdPartyPlatformName());
            PreferenceUtils.getInstance().putString("third_party_user_name",
                user.getThirdPartyUserName());

            vipVersion = -1;
            balanceVersion = -1;
            userVersion = -1;

            UserModuleImpl.this.user = user;
            PreferenceUtils.getInstance().putString("app_user_id",
                user.getUserId());
            PreferenceUtils.getInstance().putBoolean("app_user_is_login", true);
            isLogin = true;
            UserModuleImpl.this.balanceInfo = balanceInfo;
            UserModuleImpl.this.vipStatus = vipStatus;
            long time = System.currentTimeMillis();
            if (balanceInfo != null) {
                queryBalanceTime = time;
            }
            if (vipStatus != null) {
                queryVIPTime = time;
            }
            UserModuleImpl.this.user.setBalanceInfo(balanceInfo);
        }
        // Preferences and the database are written again after the lock is released. Any missing
        // balance or VIP value is then fetched when charging is supported, and those fetches
        // snapshot version -1, which the first reply matches.
        PreferenceUtils.getInstance().putBoolean("app_user_is_login", isLogin);
        PreferenceUtils.getInstance().putString("app_user_id",
            UserModuleImpl.this.user.getUserId());
        userHelper.saveUser(UserModuleImpl.this.user);
        if ((balanceInfo == null || vipStatus == null)
            && AppConfigHelper.isChargeSupported()) {
            initBalanceInfoAndVipInfo((balanceInfo == null), (vipStatus == null));
        }

        // Tags restart from the default, now scored 1, before the new tag query, and listeners are
        // told last.
        initUserTags();
        queryUserTagsFirstTime();
        notifyUserInfoChanged();
    }

    /**
     * Login without balance or VIP data, used by renewLogin. The balanceInfo and vipStatus cached
     * from before are kept and their timestamps refreshed if present, so only missing values are
     * fetched again.
     */
    private void updateLoginInfo(final User user) {
        synchronized (this) {
            PreferenceUtils.getInstance().putString("third_party_platform_name",
                    user.getThirdPartyPlatformName());
            PreferenceUtils.getInstance().putString("third_party_user_name",
                    user.getThirdPartyUserName());

            vipVersion = -1;
            balanceVersion = -1;
            userVersion = -1;

            UserModuleImpl.this.user = user;
            PreferenceUtils.getInstance().putString("app_user_id",
                    user.getUserId());
            PreferenceUtils.getInstance().putBoolean("app_user_is_login", true);
            isLogin = true;
            long time = System.currentTimeMillis();
            if (balanceInfo != null) {
                queryBalanceTime = time;
            }
            if (vipStatus != null) {
                queryVIPTime = time;
            }
            UserModuleImpl.this.user.setBalanceInfo(balanceInfo);
        }
        PreferenceUtils.getInstance().putBoolean("app_user_is_login", isLogin);
        PreferenceUtils.getInstance().putString("app_user_id",
                UserModuleImpl.this.user.getUserId());
        userHelper.saveUser(UserModuleImpl.this.user);
        if ((balanceInfo == null || vipStatus == null)
                && AppConfigHelper.isChargeSupported()) {
            initBalanceInfoAndVipInfo((balanceInfo == null), (vipStatus == null));
        }

        initUserTags();
        queryUserTagsFirstTime();
        notifyUserInfoChanged();
    }

    @Override
    public void updateBindInfo(String phoneNo) {
        // Only a logged-in user takes the phone number; otherwise the call does nothing.
        synchronized (this) {
            if (isLogin()) {
                user.setPhoneNum(phoneNo);
                userHelper.updateUser(user);
                notifyUserInfoChanged();
            }
        }
    }

    @Override
    public void addUserInfoChangedListener(UserInfoChangedListener listener) {
        // Throws unless called on the main thread, because notifyUserInfoChanged iterates
        // listenerList there and ArrayList has no locking of its own. Null listeners are ignored,
        // and duplicates are added again.
        checkUIThread("addUserInfoChangedListener");
        if (listener != null) {
            listenerList.add(listener);
        }
    }

    public void removeUserInfoChangedListener(UserInfoChangedListener listener) {
        checkUIThread("removeUserInfoChangedListener");
        listenerList.remove(listener);
    }

    /**
     * Posts to the UI thread and reads user when the runnable runs, so listeners see the user
     * current at that moment, not the one at post time.
     */
    private void notifyUserInfoChanged() {
        Dispatch.getInstance().postByUIThread(new Runnable() {

            @Override
            public void run() {
                for (UserInfoChangedListener listener : listenerList) {
                    listener.onUserInfoChanged(user);
                }
            }
        });
    }

    /**
     * Compares the calling thread's Looper with the main Looper; any other thread, including one
     * with no Looper, gets a RuntimeException.
     */
    private void checkUIThread(String method) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException(method + "方法必须在主线程调用");
        }
    }

    @Override
    public User getUser() {
        return user;
    }

    /**
     * Clears the in-memory user, login flag and cached values, blanks the preferences and removes
     * the given user from the database. Versions, timestamps and tags are left as they are, and
     * listeners are not notified.
     */
    @Override
    public void deleteUserInfo(User loginUser) {
        user = null;
        isLogin = false;
        balanceInfo = null;
        vipStatus = null;
        PreferenceUtils.getInstance().putString("app_user_id", "");
        PreferenceUtils.getInstance().putBoolean("app_user_is_login", false);
        userHelper.deleteUser(loginUser);
    }

    @Override
    public String getUserId() {
        // With no user, a fixed string of zeros is returned instead of null; checkUserIdChanged
        // compares against this value.
        return user == null ? "000000000000" : user.getUserId();
    }

    /**
     * Sends the previous sysTime and tags along with the query; sysTime is 0 when there is no
     * prior response. Guests get onFailure(null) synchronously and a null handler.
     */
    private CallHandler doQueryUserTags(final String userId, final UserTagListener listener) {
        CallHandler callHandler = null;
        //上次查询系统时间
        long sysTime = userTagResp == null ? 0 : userTagResp.sysTime;

        if (!isLogin()) {
            listener.onFailure(null);
        } else {
            UserTagsQuery tagsQuery = new UserTagsQuery(listener);
            callHandler = tagsQuery.queryUserTags(userId, userTagResp.tags, sysTime);
        }

        return callHandler;
    }

    /**
     * Decides whether cached data must be fetched again. It returns true when forced or when
     * nothing is cached. Otherwise a value under 30 minutes old is reused only if its year, month
     * and Date.getDay() (day of week) match now. Example: cached at 10:00 and asked at 10:20 the
     * same day gives false; asked at 10:31 gives true. A queryTime in the future makes the
     * difference negative, which also allows reuse.
     */
    public static boolean needQuery(boolean forceRefresh, long queryTime, Object queryObject) {
        boolean needQuery = true;
        if (forceRefresh || queryObject == null) {
            needQuery = true;
        } else {
            long now = System.currentTimeMillis();
            if (now - queryTime < MIN_QUERY_TIME_INTERVAL) {
                Date date = new Date(queryTime);
                Date nowDate = new Date(now);
                if (date.getYear() == nowDate.getYear() && date.getMonth() == nowDate.getMonth()
                    && date.getDay() == nowDate.getDay()) {
                    needQuery = false;
                }
            }
        }
        return needQuery;
    }


    @Override
    public boolean isVT9Account() {
        // False with no user; otherwise true only when the user's vt9 field is the string "1",
        // which checkUpdateBalance sets.
        return user == null ? false : "1".equals(user.isVt9());
    }


    @Override
    public void queryCloudBooks() {
        new CloudBookQuerier().queryCloudBooksIfDue();
    }

    /**
     * Wraps the caller's handler for a login activity. The old id is captured now, before login
     * changes it, and added to the result intent as "old.user.id".
     */
    private ResultHandler createLoginTaskDelegate(final ResultHandler resultHandler,
                                                  final boolean supportSyncThirdPartyInfo, final boolean needUpload) {
        final String oldUserId = getUserId();
        return new ResultHandler() {

            @Override
            public void handleResult(int resultCode, Intent data) {
                // On success the login's user, balance and VIP values are applied and shelf edit
                // mode is set from needUpload. A blank avatar or nickname is then filled from
                // third-party data when syncing is allowed.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        data.putExtra("old.user.id", oldUserId);
                    }
                    User user = (User) data.getSerializableExtra("user");
                    BalanceInfo balanceInfo = (BalanceInfo) data
                        .getSerializableExtra("login.balance.info");
                    VipStatus vipInfo = (VipStatus) data
                        .getSerializableExtra("login.vip.info");
                    updateLoginInfo(user, balanceInfo, vipInfo);

                    doUploadWhenLoginOrSwitchAccount(needUpload);
                    ThirdPartyInfo thirdPartyInfo = data
                        .getParcelableExtra("third.party");
                    //使用第三方信息来更新本地信息
                    if (thirdPartyInfo != null && supportSyncThirdPartyInfo) {
                        if (StringUtils.isBlank(UserModuleImpl.this.user.getUserAvatar())
                            && StringUtils.isNotBlank(thirdPartyInfo.getThirdPartyUserIcon())) {
                            // The avatar URL is applied locally and sent to the server at once.
                            // The nickname uses modifyLocal=false, so it changes locally only
                            // after the server accepts it.
                            modifyIcon(thirdPartyInfo.getThirdPartyUserIcon(), true, null);
                        }

                        if (StringUtils.isBlank(UserModuleImpl.this.user.getUserNickName())
                            && StringUtils.isNotBlank(thirdPartyInfo.getThirdPartyUserName())) {
                            modifyNickName(thirdPartyInfo.getThirdPartyUserName(), false, null);
                        }
                    }
                    // The USER event goes out after the login state is stored. The wrapped handler
                    // is called for every result code, including cancel.
                    EventBusManager.post(EventType.USER, new PayloadEvent(user.userId));
                }
                if (resultHandler != null) {
                    resultHandler.handleResult(resultCode, data);
                }
            }

        };
    }

    private void doUploadWhenLoginOrSwitchAccount(boolean upload) {
        // Passes the flag straight to the shelf module's edit mode.
        BookShelfModules.getInstance().setEditMode(upload);

    }

    @Override
    public void login(HMThemeBaseActivity activity, Bundle bundle, ResultHandler resultHandler, boolean supportThirdParty) {
        doLogin(activity, bundle, resultHandler, true, supportThirdParty);
    }

    public void loginFromNotification(Context context, Bundle bundle) {
        LoginActivity2.loginFromNotification(context, bundle);
    }

    /**
     * 启动登录界面
     * @param activity           上下文Activity
     * @param bundle             参数
     * @param resultHandler      回调监听器
     * @param supportSync        是否同步第三方信息
     * @param supportThirdParty  传给登录界面的标志
     */
    private void doLogin(final HMThemeBaseActivity activity, Bundle bundle, ResultHandler resultHandler, final boolean supportSync, boolean supportThirdParty) {
        // A second login while logged in throws in debug builds and is only logged in release
        // builds; no activity is started either way.
        if (isLogin()) {
            if (IflyHelper.isDebug()) {
                throw new IllegalStateException("已经登录了,不能重复登录");
            }
            Logging.e(TAG, "已经登录了，不能重复登录");
        } else {
            // The login paths pass needUpload=true, while changeUser below passes false.
            LoginActivity2.login(activity, bundle, LoginFlowHelper.class, createLoginTaskDelegate(resultHandler, supportSync, true), supportThirdParty);
        }
    }

    @Override
    public void changeUser(final HMThemeBaseActivity activity, final Bundle bundle, final ResultHandler resultHandler) {
        // Switching is allowed only while logged in; otherwise it throws in debug builds and is
        // only logged in release builds.
        if (isLogin()) {
            LoginActivity2.changeUser(activity, bundle, LoginFlowHelper.class, createLoginTaskDelegate(resultHandler, true, false));
        } else {
            if (IflyHelper.isDebug()) {
                throw new IllegalStateException("已经登录了，不能切换用户");
            }
            Logging.e(TAG, "已经登录了，不能切换用户");
        }
    }

    @Override
    public void renewLogin(Context context, String code) {
        // Exchanges the code through ThirdPartyLogin. Success applies the user while keeping the
        // cached balance and VIP values, and no failure callback is defined here.
        ThirdPartyLogin.LoginListener simpleLoginTask = new ThirdPartyLogin.LoginListener() {
            @Override
            public void onLoginSuccess(User user) {
                updateLoginInfo(user);
            }
        };

        new ThirdPartyLogin(context, simpleLoginTask).authorize(code);
    }

    @Override
    public void loginAndModifyUserInfo(final HMThemeBaseActivity activity, Bundle bundle,
                                       final ResultHandler resultHandler) {
        // Runs after createLoginTaskDelegate has stored the login. A newly registered user goes
        // through the profile screen first, and that screen's result is merged with the login
        // intent's extras before reaching the caller. Existing users and failures pass straight
        // through.
        ResultHandler resultHandlerDelegate = new ResultHandler() {
            @Override
            public void handleResult(int resultCode, final Intent intent) {
                if (resultCode == Activity.RESULT_OK) {
                    User user = (User) intent.getSerializableExtra("user");
                    final ThirdPartyInfo thirdPartyInfo = intent.getParcelableExtra(
                        "third.party");
                    if (user.isRegister()) {
                        MineInformationActivity.start(activity, thirdPartyInfo, new ResultHandler() {
                            @Override
                            public void handleResult(int resultCode, Intent data) {
                                // A copy is made so that even a null result still carries the
                                // login extras, such as "user".
                                Intent theData = data == null ? new Intent() : new Intent(data);
                                theData.putExtras(intent);
                                if (resultHandler != null) {
                                    resultHandler.handleResult(resultCode, theData);
                                }
                            }
                        });
                    } else {
                        if (resultHandler != null) {
                            resultHandler.handleResult(resultCode, intent);
                        }
                    }
                } else {
                    if (resultHandler != null) {
                        resultHandler.handleResult(resultCode, intent);
                    }
                }
            }
        };
        doLogin(activity, bundle, resultHandlerDelegate, true, true);
    }

    @Override
    public void bindPhoneNo(HMThemeBaseActivity activity, ResultHandler resultHandler) {
        BindAccountActivity.bindPhoneNo(activity, resultHandler);
    }

    @Override
    public void bindPhoneNoDirect(HMThemeBaseActivity activity, String type, Bundle bundle, final ResultHandler resultHandler) {
        final HMThemeBaseActivity finalActivity = activity;
        // The caller's extras are merged into the activity's log bundle, creating one if needed; a
        // null or empty bundle leaves it unchanged.
        Bundle logBundle = activity.getLogBundle();
        if (bundle != null && !bundle.isEmpty()) {
            if (logBundle == null) {
                logBundle = new Bundle();
            }
            logBundle.putAll(bundle);
        }
        LoginActivity2.bindPhoneNo(finalActivity, type, "type_bind_account", logBundle, new ResultHandler() {
            @Override
            public void handleResult(int resultCode, Intent data) {
                // On success the returned "phoneno" extra is stored through updateBindInfo and a
                // toast is shown before the caller is told.
                if (resultCode == Activity.RESULT_OK) {
                    String phoneNo = data.getStringExtra("phoneno");
                    updateBindInfo(phoneNo);
                    finalActivity.showToast(finalActivity.getString(R.string.bind_account_phone_success));
                }
                if (resultHandler != null) {
                    resultHandler.handleResult(resultCode, data);
                }
            }
        });
    }

    /**
     * 检查用户id是否变化
     */
    public boolean checkUserIdChanged(String currUserId) {
        // Compares against getUserId(), so with no user the fixed zero string is what gets
        // compared.
        return !TextUtils.equals(getUserId(), currUserId);
    }

    /**
     * Guard shared by the modify methods. When not logged in, it posts onFailure with code
     * "-9999", the given key, value and message on the UI thread, and returns false.
     */
    private boolean checkLoginForModifyUserInfo(final String key, final String value, final String errorMessage, final LoginListener listener) {
        if (!isLogin()) {
            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        IflyException e = new IflyException("-9999", errorMessage);
                        listener.onFailure(getUserId(), key, value, e);
                    }
                }
            });
            return false;
        }
        return true;
    }

    @Override
    public CallHandler modifySign(final String userPersonality, final LoginListener listener) {
        if (!checkLoginForModifyUserInfo("signature", userPersonality,
            "修改签名失败", listener)) {
            return null;
        }
        // The signature is updated locally before the server call; a server failure reaches the
        // listener but does not undo the local change.
        User user = getUser();
        user.setUserPersonality(userPersonality);
        userHelper.saveUser(user);
        notifyUserInfoChanged();

        ProfileUpdater userInfoUpdater = new ProfileUpdater(listener);
        return userInfoUpdater.updateSignature(getUserId(), userPersonality);
    }

    @Override
    public CallHandler modifyNickName(final String nickName, boolean modifyLocal, final LoginListener listener) {
        if (!checkLoginForModifyUserInfo("nickName", nickName,
            "修改昵称失败", listener)) {
            return null;
        }

        if (modifyLocal) {
            User user = getUser();
            user.setUserNickName(nickName);
            userHelper.saveUser(user);
            notifyUserInfoChanged();
        }

        // Server success applies the nickname only if the reply's id is still the current user's;
        // otherwise the listener gets no success call. Failures are always forwarded.
        LoginListener delegateLoginListener = new LoginListener() {
            @Override
            public void onSuccess(String userId, String key, String value) {
                User user = getUser();
                if (TextUtils.equals(userId, user.getUserId())) {
                    user.setUserNickName(nickName);
                    userHelper.saveUser(user);
                    notifyUserInfoChanged();
                    if (listener != null) {
                        listener.onSuccess(userId, key, value);
                    }
                }

            }

            @Override
            public void onFailure(String userId, String key, String value,
                                  IflyException exception) {
                if (listener != null) {
                    listener.onFailure(userId, key, value, exception);
                }
            }
        };

        ProfileUpdater userInfoUpdater = new ProfileUpdater(delegateLoginListener);
        return userInfoUpdater.updateNickName(getUserId(), nickName);
    }

    @Override
    public CallHandler modifyBirthDay(final String birthday, final LoginListener listener) {
        if (!checkLoginForModifyUserInfo("birthday", birthday,
            "修改生日失败", listener)) {
            return null;
        }

        User user = getUser();
        user.setUserBirthDay(birthday);
        userHelper.saveUser(user);
        notifyUserInfoChanged();

        ProfileUpdater userInfoUpdater = new ProfileUpdater(listener);
        return userInfoUpdater.updateBirthday(getUserId(), birthday);
    }

    @Override
    public CallHandler modifyGender(final String gender, final LoginListener listener) {
        if (!checkLoginForModifyUserInfo("sex", gender,
            "修改性别失败", listener)) {
            return null;
        }

        // A null or unchanged gender sends nothing and returns null without calling the listener.
        if (gender != null) {
            User user = getUser();
            if (!gender.equals(user.getUserSex())) {
                user.setUserSex(gender);

                userHelper.saveUser(user);
                notifyUserInfoChanged();

                ProfileUpdater userInfoUpdater = new ProfileUpdater(listener);
                return userInfoUpdater.updateSex(getUserId(), gender);
            }
        }
        return null;
    }

    @Override
    public CallHandler modifyRegion(final String region, final LoginListener listener) {
        if (!checkLoginForModifyUserInfo("region", region,
            "修改地区失败", listener)) {
            return null;
        }

        User user = getUser();
        user.setUserArea(region);
        userHelper.saveUser(user);
        notifyUserInfoChanged();

        // The region, like the birthday and signature, is saved locally before the server call,
        // and a failure does not revert it.
        ProfileUpdater userInfoUpdater = new ProfileUpdater(listener);
        return userInfoUpdater.updateRegion(getUserId(), region);
    }

    @Override
    public CallHandler modifyIcon(final String value, final boolean isIconUrl,
                                  final LoginListener listener) {
        if (!checkLoginForModifyUserInfo(isIconUrl ? "iconUrl" : "file", value,
            "修改头像失败", listener)) {
            return null;
        }

        // A URL is stored locally first and then sent to the server. A file is uploaded, and the
        // avatar is set only from the value returned on success.
        if (isIconUrl) {
            User user = getUser();
            user.setUserAvatar(value);

            userHelper.saveUser(user);
            notifyUserInfoChanged();

            ProfileUpdater userInfoUpdater = new ProfileUpdater(listener);
            return userInfoUpdater.updateIconUrl(getUserId(), value);
        } else {
            LoginListener delegateLoginListener = new LoginListener() {
                @Override
                public void onSuccess(String userId, String key, String value) {
                    // Only a non-blank returned value under key "iconUrl" replaces the avatar; the
                    // listener is told either way.
                    if (StringUtils.isNotBlank(value) && key == "iconUrl") {
                        User user = getUser();
                        user.setUserAvatar(value);

                        userHelper.saveUser(user);
                        notifyUserInfoChanged();
                    }
                    if (listener != null) {
                        listener.onSuccess(userId, key, value);
                    }
                }

                @Override
                public void onFailure(String userId, String key, String value,
                                      IflyException exception) {
                    if (listener != null) {
                        listener.onFailure(userId, key, value, exception);
                    }

                }
            };
            ProfileUpdater userInfoUpdater = new ProfileUpdater(delegateLoginListener);
            return userInfoUpdater.uploadAvatar(getUserId(), value);
        }
    }

    @Override
    public boolean isVIP() {
        // False when no VIP status has been loaded.
        return vipStatus == null ? false : vipStatus.isVip();
    }

    @Override
    public List<UserTag> getTags() {
        // Lazily creates the default tag set when no response exists.
        if (userTagResp == null) {
            initUserTags();
        }
        return userTagResp.tags;
    }

    @Override
    public CallHandler queryNeedUserId(QueryCallback queryCallback) {
        // The fast path requires both this module's id and the UserUtils id to be valid; the
        // callback then runs synchronously on the calling thread and null is returned. Otherwise
        // the callback waits on the shared guest-id queue.
        if (UserUtils.isValidUserId(getUserId())) {
            String userId = UserUtils.getUserId();
            if (UserUtils.isValidUserId(userId)) {
                queryCallback.startQuery(userId);
                return null;
            }
        }

        return queryUnique(queryCallback);
    }

    @Override
    public Observable<DTO<String>> queryNeedUserId(final Object tag) {
        // Rx version: a known id is emitted at once; otherwise each subscription joins the
        // guest-id queue through UniqueUserObservable.
        if (UserUtils.isValidUserId(getUserId())) {
            String userId = UserUtils.getUserId();
            if (UserUtils.isValidUserId(userId)) {
                return Observable.just(new DTO<String>().setData(userId));
            }
        }

        return new UniqueUserObservable(tag);
    }


    /**
     * Single-value Observable over queryUnique. Each subscription queues one callback, and
     * disposing removes that callback from the queue.
     */
    private class UniqueUserObservable extends Observable<DTO<String>> {
        private Object tag;
        private UniqueUserDisposable disposable;

        public UniqueUserObservable(Object tag) {
            this.tag = tag;
        }

        @Override
        protected void subscribeActual(final Observer<? super DTO<String>> observer) {
            CallHandler callHandler = queryUnique(new QueryCallback() {
                @Override
                public CallHandler startQuery(String userId) {
                    // Emits only while not disposed. The disposable is assigned after queryUnique
                    // returns, so a null field is treated as live.
                    if (disposable == null || !disposable.disposed) {
                        observer.onNext(new DTO<String>().setData(userId).setTag(tag));
                        observer.onComplete();
                    }
                    return null;
                }

                @Override
                public void onQueryError(IflyException e) {
                    if (disposable == null || !disposable.disposed) {
                        // Failure is emitted as a DTO with no data instead of onError, so
                        // downstream code must check the DTO.
                        observer.onNext(new DTO<String>().setTag(tag));
                        observer.onComplete();
                    }
                }
            });

            disposable = new UniqueUserDisposable(callHandler);
            // The observer receives the disposable after the request has been queued.
            observer.onSubscribe(disposable);

        }


        private class UniqueUserDisposable implements Disposable {
            private CallHandler handler;

            private volatile boolean disposed = false;

            public UniqueUserDisposable(CallHandler handler) {
                this.handler = handler;
            }

            @Override
            public void dispose() {
                // The handler is cancelled at most once and then cleared. disposed is volatile
                // because the reply may arrive on another thread.
                if (handler != null) {
                    handler.cancel();
                    handler = null;
                }
                disposed = true;
            }

            @Override
            public boolean isDisposed() {
                return disposed;
            }
        }
    }

    @Override
    public Observable<DTO<BalanceInfo>> queryBalanceInfo(final boolean forceRefresh) {
        // The version is snapshotted when this method is called, not when it is subscribed, so a
        // reply is stored only if no other balance was accepted in between.
        final int version = balanceVersion;
        return queryNeedUserId((Object) null).flatMap(new Function<DTO<String>, ObservableSource<DTO<BalanceInfo>>>() {
            @Override
            public ObservableSource<DTO<BalanceInfo>> apply(DTO<String> stringDTO) throws Exception {
                // With an id, the freshness rule chooses between BalanceApi and the cache; without
                // one, error code 12 is emitted.
                if (stringDTO.success()) {

                    boolean needQuery = needQuery(forceRefresh, queryBalanceTime, balanceInfo);

                    final String userId = user.getUserId();

                    if (needQuery) {

                        return BalanceApi.fetchBalance(userId, null).flatMap(new Function<ResultDto<BalanceInfo>, ObservableSource<DTO<BalanceInfo>>>() {
                            @Override
                            public ObservableSource<DTO<BalanceInfo>> apply(ResultDto<BalanceInfo> result) throws Exception {
                                if (result.success()) {
                                    checkUpdateBalance(userId, version, result.data);
                                }
                                // The subscriber gets a copy of the reply whether or not it was
                                // stored.
                                return Observable.just(result.copy());
                            }
                        });

                    } else {
                        return Observable.just(DTO.success(balanceInfo));
                    }

                } else {
                    return Observable.just(DTO.error(12));
                }

            }
        });
    }


    @Override
    public void openVIP(final HMThemeBaseActivity activity, final PayResultListener payResultListener, String payFrom, Bundle params) {
        Logging.i("VIPAPIImpl", "LogUtils message doOpenVIPOrRenew");
        ResultHandler resultHandler = new ResultHandler() {
            @Override
            public void handleResult(int resultCode, Intent data) {
                ValueEvent event;
                if (resultCode == Activity.RESULT_OK) {
                    initBalanceInfoAndVipInfo(true, true);
                    PreferenceUtils.getInstance().remove("vip_expired_poped_books");
                    PreferenceUtils.getInstance().remove("vip_fast_expired_poped_books");
                    event = new ValueEvent(3);
                    if (payResultListener != null) {
                        payResultListener.onPayResult(3);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    event = new ValueEvent(2);
                    if (payResultListener != null) {
                        payResultListener.onPayResult(2);
                    }
                } else {
                    event = new ValueEvent(1);
                    if (payResultListener != null) {
                        payResultListener.onPayResult(1);
                    }
                }
                EventBusManager.post(EventType.USER, event);
            }
        };
        MineVipActivity.startForTask(activity, activity, resultHandler, payFrom, params);
    }

    @Override
    public void openVipFromNotification(Context context) {
        MineVipActivity.startFromNotification(context);
    }

    @Override
    public void recharge(HMThemeBaseActivity activity, Book book, Bundle bundle, ResultHandler handler) {
        // VT9 books open the VT9 recharge flow, other books the normal one; both pass the
        // activity's log bundle.
        if (book.isVt9Book()) {
            RechargeActivity2.rechargeVT9(activity, activity, handler, activity.getLogBundle());
        } else {
            RechargeActivity2.recharge(activity, activity, handler, activity.getLogBundle());
        }
    }

    @Override
    public CallHandler queryGift(int page, int type, final GiftListener listener) {
        GiftPresenter giftPresenter = new GiftPresenter(listener);
        // Page and type are passed through together with the fixed page size of 20.
        return giftPresenter.queryGifts(getUserId(), page, type, PAGE_SIZE);
    }

    @Override
    public VipStatus getVipStatus() {
        return vipStatus;
    }


    @Override
    public Fragment newMineFragment() {
        return BaseMineFragment.newInstance();
    }


    @Override
    public void init(Application app) {
        // Loads the stored or guest user; this must run before other calls rely on user being set.
        initUserInfo();
    }

    @Override
    public Observable<DTO<List<PurchaseRecordInfo>>> queryPurchaseRecords(final Book book, final Object tag) {
        // First step: a blank id yields a failed ResultDto with code "-9999", tagged with the
        // caller's tag; otherwise the records come from ChapterChargeApi.
        return queryNeedUserId(tag).flatMap(new Function<DTO<String>, ObservableSource<ResultDto<List<PurchaseRecordInfo>>>>() {
            @Override
            public ObservableSource<ResultDto<List<PurchaseRecordInfo>>> apply(DTO<String> dto) throws Exception {
                if (StringUtils.isBlank(dto.data)) {
                    ResultDto<List<PurchaseRecordInfo>> result = new ResultDto<>(3);
                    result.setBusiError("-9999", "查询信息出错");
                    result.setTag(tag);
                    return Observable.just(result);
                } else {
                    return new ChapterChargeApi().getPurchaseRecords(book.getBookId(), book, tag);
                }
            }
        }).flatMap(new Function<ResultDto<List<PurchaseRecordInfo>>, ObservableSource<DTO<List<PurchaseRecordInfo>>>>() {
            @Override
            public ObservableSource<DTO<List<PurchaseRecordInfo>>> apply(ResultDto<List<PurchaseRecordInfo>> result) throws Exception {
                // Second step: an empty, failed result falls back to PurchaseRecordManager2 when a
                // valid id exists. Any other result is converted to a DTO with its data copied
                // across.
                if (ListUtils.isEmpty(result.data) && !result.success()) {
                    if (UserUtils.isValidUserId(getUserId())) {
                        return PurchaseRecordManager2.queryPurchaseRecords(book.getBookId(), getUserId(), tag);
                    } else {
                        return Observable.just(result.copyExtInfo());
                    }
                } else {
                    DTO<List<PurchaseRecordInfo>> listDTO = result.copyExtInfo();
                    listDTO.data = result.data;
                    return Observable.just(listDTO);
                }
            }
        });
    }

    @Override
    public Observable<Integer> openVIP(final HMThemeBaseActivity activity, final String payFrom, final Bundle params) {
        // Deferred: each subscription starts the VIP screen again, then emits the mapped code (3,
        // 2 or 1) followed by completion.
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                openVIP(activity, new PayResultListener() {
                    @Override
                    public void onPayResult(int resultCode) {
                        RxUtils.onNextAndComplete(emitter, resultCode);
                    }
                }, payFrom, params);
            }
        });
    }

    @Override
    public Observable<DTO<DiscountInfo>> queryDiscountInfo(boolean forceRefresh, Object tag) {
        // Delegates to the shared DiscountManager instance.
        return DiscountManager.getInstance().queryDiscountInfo(forceRefresh, tag);
    }

    @Override
    public void uploadIMEI() {
        // Sends the device id with no listener, so the returned id is not stored here.
        GuestUserIdLoader guestUserIdLoader = new GuestUserIdLoader();
        guestUserIdLoader.loadGuestUserId(IflyHelper.getDeviceId(HMApp.getApp()));
    }

    public void showUserImage(SimpleDraweeView imageView, int id) {
        if (imageView != null) {
            Uri uri;
            // With no user, the default drawable is shown and no user is stored.
            if (user == null) {
                uri = Uri.parse("res://" + IflyHelper.getPackageName() + "/" + id);
                imageView.setImageURI(uri);
            } else if (StringUtils.isBlank(user.absoluteAvatarUrl(AppConfigHelper.getOssUrl()))) {
                // A blank avatar is replaced in memory by the resource URI, without saving it to
                // the database, and is then shown through absoluteAvatarUrl.
                uri = Uri.parse("res://" + IflyHelper.getPackageName() + "/" + id);
                user.setUserAvatar(uri.toString());
                imageView.setImageURI(user.absoluteAvatarUrl(AppConfigHelper.getOssUrl()));
            } else {
                // Avatars not starting with "http" go through absoluteAvatarUrl with the OSS base;
                // those starting with "http" are used as they are.
                if (!user.getUserAvatar().startsWith("http")) {
                    imageView.setImageURI(user.absoluteAvatarUrl(AppConfigHelper.getOssUrl()));
                } else {
                    imageView.setImageURI(user.getUserAvatar());
                }
            }

        }
    }
}
