/*
 * Contract the app uses for user work: identity and login state, login and phone-binding flows,
 * VIP, discount, balance and purchase queries, profile edits, payment entry points and user-change
 * listeners. The flows take an HMThemeBaseActivity and report through a ResultHandler. Several
 * queries come in two forms: a callback form that returns a CallHandler and a reactive form that
 * returns an Observable of DTO.
 */
package com.alnedex.hmreader.app.biz.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.iflytek.lab.handler.CallHandler;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.PurchaseRecordInfo;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.ModuleInitializer;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.app.biz.user.domain.UserTag;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.alnedex.hmreader.app.biz.user.pay.callback.BalanceCallback;
import com.alnedex.hmreader.app.biz.user.userinfo.view.GiftListener;
import com.alnedex.hmreader.app.biz.user.userinfo.view.LoginListener;
import com.alnedex.hmreader.app.biz.user.vip.listener.PayResultListener;
import com.alnedex.hmreader.app.biz.user.vip.listener.VipStatusListener;

import io.reactivex.Observable;

import java.util.List;

public interface IUserModule extends ModuleInitializer {

    String getUserId();

    User getUser();

    boolean isLogin();

    /**
     * 是否是会员
     */
    boolean isVIP();

    VipStatus getVipStatus();

    int getUserType();

    boolean isVT9Account();

    /**
     * Reactive form of the user-id query; the overload below takes a QueryCallback and returns a
     * CallHandler instead.
     */
    Observable<DTO<String>> queryNeedUserId(Object socialTag);

    CallHandler queryNeedUserId(QueryCallback callback);

    void renewLogin(Context context, String enuserId);


    void login(HMThemeBaseActivity activity, Bundle bundle, ResultHandler resultHandler, boolean enAuth);

    void changeUser(HMThemeBaseActivity activity, Bundle bundle, ResultHandler resultHandler);

    void bindPhoneNo(HMThemeBaseActivity activity, ResultHandler resultHandler);

    void bindPhoneNoDirect(HMThemeBaseActivity activity, String phoneNo, Bundle bundle, ResultHandler resultHandler);


    Fragment newMineFragment();

    void loginAndModifyUserInfo(HMThemeBaseActivity activity, Bundle transferData, ResultHandler resultHandler);

    void queryCloudBooks();

    /**
     * Two callback forms of the VIP query, keyed either by a sync flag or by an event id.
     */
    CallHandler queryVIPInfo(boolean sync, VipStatusListener vipStatusListener);

    CallHandler queryVIPInfo(String eventId, VipStatusListener vipStatusListener);

    /* 查询vip状态 */
    Observable<DTO<VipStatus>> queryVIPInfo(boolean sync);

    /**
     * Takes the same parameters as DiscountManager.queryDiscountInfo, a refresh flag and a tag set
     * on the emitted DTO.
     */
    Observable<DTO<DiscountInfo>> queryDiscountInfo(boolean sync, Object socialTag);

    Observable<DTO<List<PurchaseRecordInfo>>> queryPurchaseRecords(Book book, Object socialTag);

    List<UserTag> getTags();

    void openVIP(HMThemeBaseActivity activity, PayResultListener payResultListener, String positionId, Bundle transferData);

    /**
     * Reactive form of openVIP; it emits an Integer where the overload above reports to a
     * PayResultListener.
     */
    Observable<Integer> openVIP(HMThemeBaseActivity activity, String positionId, Bundle transferData);

    void openVipFromNotification(Context context);

    /**
     * Balance can be queried with a force flag, as an Observable, or keyed by an event id.
     */
    CallHandler queryBalanceInfo(boolean isForce, BalanceCallback balanceCallback);

    Observable<DTO<BalanceInfo>> queryBalanceInfo(boolean isForce);

    CallHandler queryBalanceInfo(String eventId, BalanceCallback balanceCallback);


    void recharge(HMThemeBaseActivity activity, Book book, Bundle transferData, ResultHandler resultHandler);

    void updateBindInfo(String infos);

    /* 设置昵称 */
    CallHandler modifyNickName(String nickName, boolean modifyNoLogin, LoginListener loginListener);

    /* 设置省市 */
    CallHandler modifyRegion(String region, LoginListener loginListener);

    /* 设置生日 */
    CallHandler modifyBirthDay(String birthday, LoginListener loginListener);

    /* 设置签名 */
    CallHandler modifySign(String sign, LoginListener loginListener);

    /* 设置头像 */
    CallHandler modifyIcon(String imagePath, boolean useAddress, LoginListener loginListener);

    /* 设置性别 */
    CallHandler modifyGender(String gender, LoginListener loginListener);

    /* 查询礼品 */
    CallHandler queryGift(int pageIndex, int pageSize, GiftListener giftListener);

    void deleteUserInfo(User user);

    /**
     * Registers a listener that receives the changed User.
     */
    void addUserInfoChangedListener(UserInfoChangedListener userInfoChangedListener);

    void uploadIMEI();

}
