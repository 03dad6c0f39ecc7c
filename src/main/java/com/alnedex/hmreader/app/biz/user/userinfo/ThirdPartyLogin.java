/*
 * Drives social-account sign-in for the "QQ", "Wechat" and "SinaWeibo" ShareSDK platforms.
 * authorize drops any earlier authorization and asks the chosen platform for the user profile. The
 * SDK callback onComplete copies the token and profile fields into the result map and posts it
 * through UIHandler, so handleMessage runs performLogin, which builds a ThirdPartyInfo and calls
 * LoginPresenter.loginWithTicket. The presenter's view, attached in the constructor, handles the
 * outcome. On success it shows a toast, calls the LoginListener, clears two preference flags,
 * sends broadcasts and binds the user to FlowerCollector; on failure it shows the server message.
 * Both outcomes and performLogin's own catch dismiss the shared loadingDialog field.
 */
package com.alnedex.hmreader.app.biz.user.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.iflytek.lab.exception.ExceptionUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.widget.HMToast;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.sunflower.entity.UserEntity;
import com.mob.tools.utils.UIHandler;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.base.LoadingDialog;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.user.action.PageStats;
import com.alnedex.hmreader.app.biz.user.domain.ThirdPartyInfo;
import com.alnedex.hmreader.app.biz.user.userinfo.presenter2.LoginPresenter;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.LoginActivity2;
import com.alnedex.hmreader.common.util.AnalyticsEvents;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.HashMap;

/**
 * The Context passed in must be an HMThemeBaseActivity that is also an HMBaseActivity, because the
 * presenter view casts it to both types for loading and tracking; any other Context throws
 * ClassCastException when those callbacks run.
 */
public class ThirdPartyLogin implements Handler.Callback, PlatformActionListener {

    private Context context;
    private LoadingDialog loadingDialog;
    private LoginPresenter loginPresenter;
    /**
     * May be null; onLoginSuccess checks it before calling.
     */
    private LoginListener listener;

    public ThirdPartyLogin(Context context, LoginListener listener) {
        this.context = context;
        this.listener = listener;
        initPresenter();
    }

    /**
     * Only the names "QQ", "Wechat" and "SinaWeibo" start a request. Any other name leaves
     * platform null, so nothing happens. A null name throws NullPointerException from the string
     * switch, and the catch below reports it.
     */
    public void authorize(String platformName) {
        try {
            Platform platform = null;
            switch (platformName) {
                case "QQ":
                    platform = ShareSDK.getPlatform(QQ.NAME);
                    break;
                case "Wechat":
                    platform = ShareSDK.getPlatform(Wechat.NAME);
                    // Wechat needs its client app installed; without it the user gets a toast and
                    // no authorization is started.
                    if (null != platform && !platform.isClientValid()) {
                        HMToast.show(context, context.getString(R.string.no_wechat_client));
                        return;
                    }
                    break;
                case "SinaWeibo":
                    platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                    break;
            }
            // 如果授权过，这注销之前授权
            if (null != platform
                    && platform.isAuthValid()
                    && !TextUtils.isEmpty(platform.getDb().getUserId())) {
                // Removing the stored account first means the profile request below starts from a
                // new authorization rather than reusing the previous account's stored credentials.
                platform.removeAccount(true);
            }
            if (null != platform) {
                // 设置授权事件回调
                platform.setPlatformActionListener(this);
                platform.SSOSetting(false);
                // 拉取第三方用户信息
                platform.showUser(null);
            }
        } catch (Exception e) {
            // Setup failures are only reported; neither the listener nor the presenter hears about
            // them.
            ExceptionHandler.report("error.third.party.login",
                    new Exception(context.getString(R.string.err_third_party_login), e));
        }

    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // These values come from the platform's stored account, which the SDK fills during
        // authorization, not from hashMap; they are merged into hashMap under fixed keys that
        // performLogin reads back.
        String userID = platform.getDb().getUserId();
        String userToken = platform.getDb().getToken();
        String userIcon = platform.getDb().getUserIcon();
        String userName = platform.getDb().getUserName();
        String unionid = platform.getDb().get("unionid");
        Logging.d("devlog", "unionid = " + unionid);
        // Only the user-info action started by showUser goes on to login; other actions are
        // ignored.
        if (i == Platform.ACTION_USER_INFOR) {
            hashMap.put("platformName", platform.getName());
            hashMap.put("token", userToken);
            hashMap.put("userID", userID);
            hashMap.put("userIcon", userIcon);
            hashMap.put("userName", userName);
            hashMap.put("unionid", unionid);
            sendLoginMessage(platform.getName(), platform.getDb().getUserId(), hashMap);
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
        if (i == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(3, this);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Every error reaches ExceptionHandler.handle at the end, but only the user-info action
        // also posts message 4, so the failure toast is shown from handleMessage.
        if (i == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = 4;
            msg.obj = throwable;
            UIHandler.sendMessage(msg, this);
        }
        ExceptionHandler.handle(throwable);
    }

    /**
     * Only the map is posted, as message 2; the platform name and user id are already inside it
     * under "platformName" and "userID".
     */
    private void sendLoginMessage(String platformName, String userID, HashMap<String, Object> hashMap) {
        Message message = new Message();
        message.what = 2;
        message.obj = hashMap;
        UIHandler.sendMessage(message, this);
    }

    /**
     * Message 2 carries the result map from onComplete into performLogin; message 4 carries the
     * SDK throwable from onError.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 2: {
                performLogin((HashMap<String, Object>) message.obj);
                break;
            }
            case 4: {
                try {
                    Throwable throwable = (Throwable) message.obj;
                    ExceptionHandler.report("error.login", new Exception("Login onError Message = " + throwable.getMessage()));
                    // In debug builds the raw error text is also toasted and written to a file
                    // through LoginActivity2.
                    if (IflyHelper.isDebug()) {
                        HMToast.show(HMApp.getApp(), throwable.getMessage());
                        LoginActivity2.saveLoginErrorInfoToFile(throwable.getMessage());
                    }
                } catch (Exception e) {
                    // This inner catch keeps the user-facing failure toast below reachable even if
                    // reporting throws.
                    Logging.e("authlog", ExceptionUtils.buildException(e));
                }
                HMToast.show(context, context.getString(R.string.login_authorization_failure));
            }
        }
        return false;
    }

    /**
     * Reads the map built in onComplete together with the platform's own profile fields. A missing
     * or wrongly typed field throws, and the catch reports it and dismisses the loading dialog so
     * the screen is not left blocked.
     */
    private void performLogin(HashMap<String, Object> result) {
        try {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCanceledOnTouchOutside(false);
            if (null != loadingDialog) {
                loadingDialog.show();
            }
            String loginType = null;
            String wechatUnionid = "";
            String mainServerUserName = (String) result.get("userName");
            String mainserverUserID = (String) result.get("userID");
            String platformName = "";
            ThirdPartyInfo thirdPartyInfo = new ThirdPartyInfo();
            platformName = (String) result.get("platformName");
            thirdPartyInfo.setPlatformName(platformName);
            thirdPartyInfo.setThirdPartyUserBirthday("");
            thirdPartyInfo.setThirdPartyUserIcon((String) result.get("userIcon"));
            thirdPartyInfo.setThirdPartyUserName(mainServerUserName);
            // loginType codes are QQ "1", Wechat "2" and SinaWeibo "3", the same codes that come
            // back as type in the presenter view callbacks.
            switch (platformName) {
                case "QQ":
                    loginType = "1";
                    // For QQ a missing "gender" throws NullPointerException, which the catch
                    // below reports. Sex is mapped male to "1", female to "2", and anything else
                    // to "0".
                    String gender = ((String) result.get("gender"));
                    String thirdpartySex = gender.equals(context.getString(R.string.gender_male)) ? "1" :
                            (gender.equals(context.getString(R.string.gender_female)) ? "2" : "0");
                    thirdPartyInfo.setThirdPartyUserSex(thirdpartySex);
                    // String concatenation turns a missing province or city into the text "null"
                    // instead of throwing.
                    thirdPartyInfo.setThirdPartyUserAddress(result.get("province") + " " + result.get("city"));
                    break;
                case "Wechat":
                    // The unionid is sent only for Wechat; the other platforms pass the empty
                    // string.
                    wechatUnionid = (String) result.get("unionid");
                    thirdPartyInfo.setThirdPartyUserAddress("");
                    // Wechat supplies sex as an Integer, which is turned into its decimal text; a
                    // missing value throws NullPointerException.
                    thirdPartyInfo.setThirdPartyUserSex(String.valueOf(((Integer) result.get("sex")).intValue()));
                    thirdPartyInfo.setAccess_token((String) result.get("token"));
                    thirdPartyInfo.setOpenid((String) result.get("openid"));
                    loginType = "2";
                    break;
                case "SinaWeibo":
                    loginType = "3";
                    gender = ((String) result.get("gender"));
                    // Weibo gender uses letters; for example "f" gives "2", "m" gives "1", and
                    // anything else gives "0".
                    thirdpartySex = gender.equals("m") ? "1" :
                            (gender.equals("f") ? "2" : "0");
                    thirdPartyInfo.setThirdPartyUserSex(thirdpartySex);
                    thirdPartyInfo.setThirdPartyUserAddress((String) result.get("location"));
                    break;
            }
            // The user module's current user id is passed in the access-token argument position of
            // loginWithTicket.
            String mainserverAccessToken = ModuleRegistry.getUserModule().getUserId();
            String deviceId = IflyHelper.getDeviceId(context);

            // The result arrives later through the LoginView attached in initPresenter.
            loginPresenter.loginWithTicket(mainserverUserID, loginType, mainServerUserName, mainserverAccessToken, deviceId, wechatUnionid);
        } catch (Exception e) {
            ExceptionHandler.report("error.third.party.login", e);
            if (null != loadingDialog) {
                loadingDialog.dismiss();
            }
        }
    }

    private void initPresenter() {
        loginPresenter = new LoginPresenter();
        // Attached once per instance in the constructor; both loading callbacks cast context to
        // HMThemeBaseActivity.
        loginPresenter.attachView(new LoginPresenter.LoginView() {
            @Override
            public void showLoading() {
                ((HMThemeBaseActivity) context).showLoadingView();
            }

            @Override
            public void hideLoading() {
                ((HMThemeBaseActivity) context).hideLoadingView();
            }

            @Override
            public void onLoginFailure(String type, String code, String msg) {
                AnalyticsEvents.loginResult("0");
                HMToast.show(context, msg);
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }
                // Maps the presenter type to a tracking code: "0" to "1", "1" to "3", "2" to "2"
                // and "3" to "4". For example, a failed QQ login (type "1") is tracked as "3"
                // together with the server code; an unknown type is not tracked.
                if ("0".equals(type)) {// 手机登录
                    PageStats.trackLoginFailure((HMBaseActivity) context, "1", code);
                } else if ("1".equals(type)) {// QQ 登录
                    PageStats.trackLoginFailure((HMBaseActivity) context, "3", code);
                } else if ("2".equals(type)) {// 微信
                    PageStats.trackLoginFailure((HMBaseActivity) context, "2", code);
                } else if ("3".equals(type)) {// 微博
                    PageStats.trackLoginFailure((HMBaseActivity) context, "4", code);
                }
            }

            @Override
            public void onLoginSuccess(String type, User user) {
                HMToast.show(context, context.getString(R.string.login_success));
                // The listener hears about the login before the preference flags are cleared and
                // before the broadcasts in handleLoginSuccess are sent.
                if (null != listener) {
                    listener.onLoginSuccess(user);
                }
                PreferenceUtils.getInstance().remove("is_open_vip_user");
                PreferenceUtils.getInstance().remove("is_recharge_user");
                handleLoginSuccess(user);
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }
                // Uses the same type-to-tracking-code mapping as onLoginFailure.
                if ("0".equals(type)) {// 手机登录
                    PageStats.trackLoginSuccess((HMBaseActivity) context, "1");
                } else if ("1".equals(type)) {// QQ 登录
                    PageStats.trackLoginSuccess((HMBaseActivity) context, "3");
                } else if ("2".equals(type)) {// 微信
                    PageStats.trackLoginSuccess((HMBaseActivity) context, "2");
                } else if ("3".equals(type)) {// 微博
                    PageStats.trackLoginSuccess((HMBaseActivity) context, "4");
                }
            }
        });
    }

    /**
     * Sends the login-success local broadcast, then the user-updated broadcast, then binds the
     * user to FlowerCollector twice, first in Register state and then in Login state, flushing
     * after each.
     */
    private void handleLoginSuccess(User user) {
        AnalyticsEvents.loginResult("1");
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.iflytek.ggread.action.LOGIN_SUCCESS"));
        notifyUserUpdated();

        //set user info when user register
        UserEntity registerUserEntity = new UserEntity();
        registerUserEntity.setuId(user.userId);
        registerUserEntity.setuName(user.userNickName);
        registerUserEntity.setUNumber(user.phoneNum);
        String userType;
        // Uses the same codes as loginType, so "2" becomes "Wechat"; any unlisted value becomes
        // "Phone".
        switch (user.thirdPartyPlatformName) {
            case "1":
                userType = "QQ";
                break;
            case "2":
                userType = "Wechat";
                break;
            case "3":
                userType = "SinaWeibo";
                break;
            default:
                userType = "Phone";
                break;
        }
        registerUserEntity.setUtype(userType);
        FlowerCollector.bindUser(context, FlowerCollector.UserState.Register, registerUserEntity);
        FlowerCollector.flush(context);

        // set user info when user login
        UserEntity userEntity = new UserEntity();
        userEntity.setuId(user.userId);
        userEntity.setuName(user.userNickName);
        userEntity.setUNumber(user.phoneNum);
        userEntity.setUtype(userType);
        FlowerCollector.bindUser(context, FlowerCollector.UserState.Login, userEntity);
        FlowerCollector.flush(context);
    }

    /**
     * Public so other code can trigger the same user-updated local broadcast.
     */
    public void notifyUserUpdated() {
        Intent intent = new Intent("com.iflytek.ggread.action_UPDATA_USER");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Callback through which the owner receives the logged-in User.
     */
    public interface LoginListener {
        public void onLoginSuccess(User user);
    }
}
