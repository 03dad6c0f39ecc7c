/*
 * Bridges a page shown in a WebView to native features. Each method marked @JavascriptInterface
 * can be called from the page's scripts, and most pass their string arguments straight to helper
 * classes for books, login, ads, network requests, configuration and sharing. The activity and
 * WebView come from either the constructor or the setters. Each time a WebView is set, its
 * user-agent string is captured and pushed to the ad configuration, and the ad methods send that
 * stored string with requests and reports. Bridge calls arrive on a thread other than the main
 * one, so several methods that open screens or shares post their work to the UI thread through
 * Dispatch.
 */
package com.alnedex.hmreader.app.biz.common.presenter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.iflytek.drip.DripPay;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.MapUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.config.AdConfigsModel;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.anchor.ui.SearchAnchorActivity;
import com.alnedex.hmreader.app.biz.book.anchor.action.AnchorListenLauncher;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.helper.VirtualAnchorHelper;
import com.alnedex.hmreader.app.biz.book.anchor.ui.AnchorDetailActivity;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceListActivity;
import com.alnedex.hmreader.app.biz.book.domain.BookRecommendation;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.report.BookOpenStat;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.ui.FeedBackActivity;
import com.alnedex.hmreader.app.biz.config.PreferenceConfig;
import com.alnedex.hmreader.app.biz.converter.bean.JsLoginParams;
import com.alnedex.hmreader.app.biz.converter.jsbridge.AdBridge;
import com.alnedex.hmreader.app.biz.converter.jsbridge.JsBookHelper;
import com.alnedex.hmreader.app.biz.converter.jsbridge.JsConfigHelper;
import com.alnedex.hmreader.app.biz.converter.jsbridge.JsNetworkHelper;
import com.alnedex.hmreader.app.biz.converter.jsbridge.JsUserHelper;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.local.KeepVoiceStat;
import com.alnedex.hmreader.app.biz.share.IShareModule;
import com.alnedex.hmreader.app.biz.share.ShareCallback;
import com.alnedex.hmreader.app.biz.share.a.ShareContent;
import com.alnedex.hmreader.app.biz.user.invitefriends.statistics.InviteStatistics;
import com.alnedex.hmreader.app.biz.user.vip.ui.MineVipActivity;
import com.alnedex.hmreader.app.event.CodeMessageEvent;
import com.alnedex.hmreader.app.event.UserVoiceEvent;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JSInterface {

    private static final String TAG = "JSInterface";

    /**
     * Used by most bridge methods to show toasts, start screens and read the logging bundle; it is
     * set by the two-argument constructor or by setActivity.
     */
    private HMBaseActivity activity;
    private WebView webView;
    /**
     * Captured from the WebView settings whenever a WebView is set, and passed with every ad
     * request and report so they carry the same user agent as the page.
     */
    private String userAgent;
    public static final String ACTION_JS_INTERFACE_METHOD = "action.js.interface.method.";

    /**
     * Leaves the activity, WebView and user agent null, so setActivity and setWebView have to be
     * called before any bridge method that uses them.
     */
    public JSInterface() {
    }

    public JSInterface(HMBaseActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        // webView must be non-null here because its settings are read at once.
        this.userAgent = webView.getSettings().getUserAgentString();
        AdConfigsModel.updateUserAgent(userAgent);
    }

    public void setActivity(HMBaseActivity activity) {
        this.activity = activity;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
        this.userAgent = webView.getSettings().getUserAgentString();
        AdConfigsModel.updateUserAgent(userAgent);
    }

    /**
     * Optional; when it is null, recommendBaseParams sends only the base parameters.
     */
    private BookRecommendation bookRecommendation;

    public void setBookRecommendation(BookRecommendation bookRecommendation) {
        this.bookRecommendation = bookRecommendation;
    }

    /**
     * Optional; passed as is to JsBookHelper when the page asks to open a book detail.
     */
    private OpenDetailListener openDetailActivityListener;

    public void setOpenDetailActivityListener(OpenDetailListener openDetailActivityListener) {
        this.openDetailActivityListener = openDetailActivityListener;
    }

    private AppendScrollListener appendHorizontalScrollListener;

    public void setAppendHorizontalScrollListener(AppendScrollListener appendHorizontalScrollListener) {
        this.appendHorizontalScrollListener = appendHorizontalScrollListener;
    }

    @JavascriptInterface
    public void openBookDetail(String bookId) {
        JsBookHelper.openDetailActivity(openDetailActivityListener, bookId);
    }

    @JavascriptInterface
    public void readBook(String bookId) {
        JsBookHelper.sendReadBookBroadcast(activity, bookId);
    }

    @JavascriptInterface
    public void loginBtnClick() {
        JsUserHelper.loginAndCallback(activity, webView, false);
    }

    @JavascriptInterface
    public String queryUserInfo() {
        return JsUserHelper.getUserProfileJson(activity);
    }

    @JavascriptInterface
    public boolean isLogin() {
        return ModuleRegistry.getUserModule().isLogin();
    }

    @JavascriptInterface
    public String getEntireUserInfo(String s) {
        return JsUserHelper.getUserJson();
    }

    @JavascriptInterface
    public void loginInApp(String jsParamsJson) {
        // Blank input is ignored without any parsing.
        if (StringUtils.isBlank(jsParamsJson)) {
            return;
        }
        JsLoginParams jsLoginParams = null;
        // Parse errors of every kind are swallowed, which leaves jsLoginParams null so the login
        // below is skipped.
        try {
            jsLoginParams = new Gson().fromJson(jsParamsJson, JsLoginParams.class);
        } catch (Throwable t) {
        }

        // Login runs only with parsed parameters, an activity that passes checkActivity and a
        // WebView that is set.
        if (jsLoginParams != null && HMBaseActivity.checkActivity(activity) && webView != null) {
            JsUserHelper.loginWithParams(activity, webView, jsLoginParams);
        }
    }

    @JavascriptInterface
    public void openVipLoginBtnClick() {
        // The extra toast appears only on the VIP screen; the login call is the same for every
        // activity, with true as its last argument where loginBtnClick passes false.
        if (activity instanceof MineVipActivity) {
            HMToast.show(activity, activity.getString(R.string.login_to_buy_vip));
        }
        JsUserHelper.loginAndCallback(activity, webView, true);
    }

    @JavascriptInterface
    public String baseParams(String extraParams) {
        return JsNetworkHelper.buildSignedParams(extraParams);
    }

    /**
     * Overload for scripts that pass no argument; it forwards null as the extra parameters.
     */
    @JavascriptInterface
    public String baseParams() {
        return JsNetworkHelper.buildSignedParams(null);
    }

    @JavascriptInterface
    public void newPage(String actionJson) {
        AdBridge.dispatchAction(activity, actionJson);
    }

    @JavascriptInterface
    public String getAdConfig() {
        return JsConfigHelper.getAdConfigJson();
    }

    @JavascriptInterface
    public void getAdContent(String paramsJson) {
        // The helper gets only a weak reference, so a late ad response does not hold the WebView.
        WeakReference<WebView> weakReference = new WeakReference<>(webView);
        AdBridge.requestAd(weakReference, userAgent, paramsJson);
    }

    /**
     * Native-side entry that scripts cannot call; it adds the stored user agent to the ad request.
     */
    public void requestAd(String appId, String posId, String adPosition, String adType, String extra, int width,
            int height, ActionCallback<String> callback) {
        AdConfigsModel.requestAd(appId, posId, adPosition, adType, extra, userAgent, width, height, callback);
    }

    @JavascriptInterface
    public void imprReport(String urls) {
        AdBridge.reportImpressions(userAgent, urls);
    }

    @JavascriptInterface
    public void clickReport(String clickJson) {
        AdBridge.onAdClick(activity, webView, userAgent, clickJson);
    }

    /**
     * The page reports a banner as position and size, which is turned into edge coordinates: x 10,
     * y 20, width 300 and height 50 give left 10, top 20, right 310 and bottom 70. The call is
     * ignored when no scroll listener is set.
     */
    @JavascriptInterface
    public void notifyBannerPosition(int x, int y, int width, int height) {
        if (appendHorizontalScrollListener != null) {
            Rect rect = new Rect();
            rect.left = x;
            rect.top = y;
            rect.right = x + width;
            rect.bottom = y + height;

            appendHorizontalScrollListener.appendHorizontalScrollRect(rect);
        }
    }

    @JavascriptInterface
    public String recommendBaseParams() {
        // A raw map holds the three recommendation values whatever their types. It stays empty
        // without a recommendation, and in both cases it is serialized to JSON by MapUtils and
        // signed the same way as baseParams(String).
        HashMap params = new HashMap<>();
        if (bookRecommendation != null) {
            params.put("readBookId", bookRecommendation.bookId);
            params.put("recommendType", bookRecommendation.recommendType);
            params.put("recommendIds", bookRecommendation.recommendIds);
        }
        return baseParams(MapUtils.mapToJson(params));
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        return JsNetworkHelper.getDeviceInfoJson(activity);
    }


    @JavascriptInterface
    public void readBookChapter(String params) {
        JsBookHelper.readBookFromJs(activity, params);
    }

    @JavascriptInterface
    public void httpGet(String jsonParam) {
        JsNetworkHelper.handleHttpGet(jsonParam, webView);
    }

    @JavascriptInterface
    public void httpPost(String jsonParam) {
        JsNetworkHelper.handleHttpPost(jsonParam, webView);
    }

    public static final String USER_CHARGE_STATUS_LABEL = "04";
    public static final String USER_VIP_STATUS_LABEL = "05";

    @JavascriptInterface
    public String getChargeFlag() {
        return JsConfigHelper.getChargeSwitchText();
    }

    /**
     * Prefixes baseUrl only to non-blank paths that do not start with http, so both http and https
     * addresses pass through unchanged. For example, the path img/a.png with base B becomes B
     * followed by img/a.png, while blank or null input is returned as given.
     */
    public String absoluteCoverUrl(String coverUrl, String baseUrl) {
        if (!StringUtils.isBlank(coverUrl) && !coverUrl.startsWith("http")) {
            return baseUrl + coverUrl;
        }
        return coverUrl;
    }

    @JavascriptInterface
    public boolean isInstallApp(String appname) {

        // Only this one pay channel name is recognised, ignoring case; any other name returns
        // false.
        if ("wxpay_wap".equalsIgnoreCase(appname)) {
            return DripPay.isSupportWXPay(activity);
        }
        return false;
    }

    @JavascriptInterface
    public String querySysConfig() {
        return JsConfigHelper.getJsConfigJson();
    }

    @JavascriptInterface
    public void onEvent(String eventId, String paramsJson) {
        BookOpenStat.reportBookOpenJson(eventId, paramsJson);
    }

    @JavascriptInterface
    public boolean isLSShareBook(String message) {
        // The shared flag is read first, and the message, if any, is only displayed; it does not
        // change the result.
        boolean isCanShare = ModuleRegistry.getKeepVoiceModule().hasShared();
        if (StringUtils.isNotBlank(message)) {
            HMToast.show(activity, message);
        }
        return isCanShare;
    }

    @JavascriptInterface
    public void inviteFriendsCloneLsVoice() {
        // Runs on the UI thread so the share screen is opened from the main thread rather than
        // from the bridge thread; the script gets no result back.
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                Logging.i("jdoe", "inviteFriendsCloneLsVoice");
                KeepVoiceStat.reportShareStart();
                ModuleRegistry.getShareModule().shareImage(activity, new ShareCallback() {
                    @Override
                    public void onComplete(String shareChannel, int ext, HashMap<String, Object> results) {
                        // Invite reports from this entry use source 1, while
                        // inviteFriendCreateVoice uses 3 for the same report.
                        KeepVoiceStat.reportInvite("1", String.valueOf(shareChannel));
                    }

                    @Override
                    public void onError(String shareChannel, int ext, Throwable t) {

                    }

                    @Override
                    public void onCancel(String shareChannel, int ext) {

                    }

                    @Override
                    public void onStateChanged(int state) {
                        Logging.i("jdoe", "jdoe type = " + state);
                        KeepVoiceStat.reportShareSource("1", String.valueOf(state));
                    }
                });
            }
        });
    }


    public static final int USER_VIP = 1;
    public static final int USER_CHARGE = 1;

    @JavascriptInterface
    @SuppressLint("CheckResult")
    public void openInviteShareBtnClick(String param) {
        try {
            // Logged before parsing, so the entry is counted even when the JSON is invalid or
            // nothing is shared.
            InviteStatistics.logInviteEntry();
            JSONObject obj = new JSONObject(param);
            // A missing shareType reads as 0 and a missing shareUrl as an empty string, so absent
            // fields end in the blank-url return or fail the type check below.
            int shareType = obj.optInt("shareType");
            final String shareUrl = obj.optString("shareUrl");

            // Nothing is shared without a url, and the toast appears only in debug builds.
            if (StringUtils.isBlank(shareUrl)) {
                if (IflyHelper.isDebug()) {
                    HMToast.show(activity, "DEBUG:数据为空,不能分享");
                }
                return;
            }
            IShareModule module = ModuleRegistry.getShareModule();
            ShareCallback shareCallback = new ShareCallback() {
                @Override
                public void onComplete(String shareChannel, int ext, HashMap<String, Object> results) {
                    Logging.d("jdoe", "jdoe shareChannel = " + shareChannel);
                    InviteStatistics.logShareFailure(String.valueOf(shareChannel));
                }

                @Override
                public void onError(String shareChannel, int ext, Throwable t) {
                }

                @Override
                public void onCancel(String shareChannel, int ext) {
                }

                @Override
                public void onStateChanged(int i) {
                    Logging.d("jdoe", "jdoe shareChannel = " + i);
                }
            };
            // Only type 2 starts a share; any other type stops after the entry log.
            if (shareType == 2) {
                module.shareActivationReminder(activity, shareUrl, shareCallback);
            }
        } catch (Exception e) {

        }
    }

    public static final String AD_TYPE_REDIRECT = "1";
    public static final String AD_TYPE_DOWNLOAD = "2";
    public static final String REPORT_FLAG_TRUE = "1";
    public static final String REPORT_FLAG_FALSE = "0";

    public interface OpenDetailListener {
        void onOpenDetailActivity(String bookId);
    }

    public interface AppendScrollListener {
        //追加横向滚动区域
        void appendHorizontalScrollRect(Rect rect);
    }

    @JavascriptInterface
    public void receiveAnchorSuccess() {
        UserVoiceEvent ubvEvent = new UserVoiceEvent();
        ubvEvent.needRefresh = false;
        // Notifies keep-voice subscribers with needRefresh set to false.
        EventBusManager.post(EventType.KEEP_VOICE, ubvEvent);
    }


    /**
     * Values of the type field in the JSON that listenBookWithAnchor receives.
     */
    private static final int TYPE_TTS = 1;
    private static final int TYPE_LIUSHENG = 2;

    @JavascriptInterface
    public void listenBookWithAnchor(String anchorInfo) {
        try {
            Logging.d("jdoe", "jdoe json = " + anchorInfo);
            JSONObject object = new JSONObject(anchorInfo);
            // optInt gives 0 for a missing field, so a payload without type matches neither branch
            // and only the page-show report below runs.
            int type = object.optInt("type");
            int fromType = object.optInt("fromType");
            if (type == TYPE_TTS) {
                Gson gson = new Gson();
                // Gson maps the whole payload onto VirtualAnchor by field name.
                VirtualAnchor anchor = gson.fromJson(anchorInfo, VirtualAnchor.class);
                Logging.d("jdoe", "jdoe anchor = " + anchor.toString());
                AnchorListenLauncher anchorListenLauncher = new AnchorListenLauncher(activity);
                VirtualResult result = toVirtualResult(anchor);
                if (result != null) {
                    anchorListenLauncher.listenVirtual(result);
                } else {
                    Logging.e(TAG, "DEBUG:数据未准备好");
                }

            } else if (type == TYPE_LIUSHENG) {
                // A fromType of 1 is built field by field through voiceParser; any other value
                // maps the whole JSON with Gson.
                if (fromType == 1) {
                    HMUserVoice userVoice = voiceParser(anchorInfo);
                    if (userVoice != null) {
                        onClickPlay(userVoice);
                    } else {
                        Logging.e(TAG, "DEBUG:数据未准备好");
                    }
                } else {
                    Gson gson = new Gson();
                    HMUserVoice userVoice = gson.fromJson(anchorInfo, HMUserVoice.class);
                    Logging.d("jdoe", "jdoe userVoice = " + userVoice.toString());
                    onClickPlay(userVoice);
                }
            }
            // Reported after either branch, and also when type matched neither branch, but skipped
            // if parsing or launching threw.
            KeepVoiceStat.reportVoicePageShow();
        } catch (Exception e) {
            Logging.e("jdoe", "jdoe e = " + e.getMessage());
        }
    }

    /**
     * Copies the listed fields with opt getters, so missing fields become 0 or empty strings; it
     * returns null only when the text is not a JSON object.
     */
    private HMUserVoice voiceParser(String anchorInfo) {
        HMUserVoice userVoice = null;
        try {
            JSONObject object = new JSONObject(anchorInfo);
            int type = object.optInt("type");
            String batchId = object.optString("id");
            String name = object.optString("name");
            int receiveNum = object.optInt("receiveNum");
            int receiveStatus = object.optInt("receiveStatus");
            String vcn = object.optString("vcn");
            int src = object.optInt("src");
            String iconUrl = object.optString("iconUrl");
            String authId = object.optString("authId");

            userVoice = new HMUserVoice();
            userVoice.batchId = batchId;
            userVoice.type = type;
            userVoice.voiceName = name;
            userVoice.receiveNum = receiveNum;
            userVoice.receiveStatus = receiveStatus;
            userVoice.vcn = vcn;
            userVoice.src = src;
            userVoice.iconUrl = iconUrl;
            userVoice.authId = authId;
        } catch (JSONException e) {
            userVoice = null;
        }
        return userVoice;
    }

    private void onClickPlay(HMUserVoice userVoice) {
        // Marks the voice as listened before playback is launched.
        PreferenceConfig.markCompleteUserVoiceListened(userVoice);
        AnchorListenLauncher anchorListenLauncher = new AnchorListenLauncher(activity);
        anchorListenLauncher.listenUserVoice(userVoice);
    }

    /**
     * Prefers the online result and falls back to the offline one; it is null when neither exists,
     * and the caller then logs instead of playing.
     */
    private VirtualResult toVirtualResult(VirtualAnchor virtualAnchor) {
        VirtualResult virtualResult = VirtualAnchorHelper.getOnlineResult(virtualAnchor);
        if (virtualResult == null) {
            virtualResult = VirtualAnchorHelper.getOfflineResult(virtualAnchor);
        }
        return virtualResult;
    }

    @JavascriptInterface
    public void openAnchorDetail(String params) {

        Logging.d(TAG, "openAnchorDetail() param = " + params);

        try {
            JSONObject jsonObject = new JSONObject(params);
            // Only batchId, anchorType, name and certStatus go into the voice object; fromType is
            // passed to the detail screen on its own.
            int fromType = jsonObject.optInt("fromType");
            int anchorType = jsonObject.optInt("anchorType");
            String batchId = jsonObject.optString("batchId");
            String name = jsonObject.optString("name");
            int certStatus = jsonObject.optInt("certStatus");

            HMUserVoice hmUserVoice = new HMUserVoice();
            hmUserVoice.batchId = batchId;
            hmUserVoice.type = anchorType;
            hmUserVoice.voiceName = name;
            hmUserVoice.certStatus = certStatus;

            if (activity != null) {
                Logging.d(TAG, "openAnchorDetail() anchor detail launched");
                AnchorDetailActivity.showAnchorDetailFromTab(activity, hmUserVoice, fromType, activity.getLogBundle());
            }
        } catch (Exception e) {
            // Malformed JSON is only logged, so the page gets no error.
            Logging.d(TAG, "openAnchorDetail()", e);
        }
    }


    @JavascriptInterface
    public void postPageEvent(int what, String payload) {
        // Forwards the page's code and payload unchanged onto the H5 event bus.
        EventBusManager.getEventBus(EventType.H5).post(new CodeMessageEvent(what, payload));
    }

    @JavascriptInterface
    public void gotoMyVoiceListPage(String defParams) {
        Logging.d(TAG, "gotoMyVoiceListPage() param = " + defParams);

        if (activity != null) {
            MyVoiceListActivity.showMyVoice(activity, activity.getLogBundle());
        }
    }

    @JavascriptInterface
    public void inviteFriendCreateVoice(String defParams) {
        Logging.d(TAG, "inviteFriendCreateVoice() param = " + defParams);
        if (activity != null) {
            // Same share flow as inviteFriendsCloneLsVoice, but it runs only when an activity is
            // set and reports source 3 for the invite.
            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    ModuleRegistry.getShareModule().shareImage(activity, new ShareCallback() {
                        @Override
                        public void onComplete(String shareChannel, int ext, HashMap<String, Object> results) {
                            KeepVoiceStat.reportInvite("3", String.valueOf(shareChannel));
                        }

                        @Override
                        public void onError(String shareChannel, int ext, Throwable t) {

                        }

                        @Override
                        public void onCancel(String shareChannel, int ext) {

                        }

                        @Override
                        public void onStateChanged(int state) {
                            KeepVoiceStat.reportShareSource("1", String.valueOf(state));
                        }

                    });
                }
            });

        }
    }

    @JavascriptInterface
    public void gotoFeedback(String defParams) {
        // Both strings are resolved on the calling thread before posting; the activity is then
        // passed as both of the first two arguments to the feedback screen.
        final String feedBackTitle = activity.getString(R.string.set_feed_back);
        final String successMessage = activity.getString(R.string.feed_success);
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                FeedBackActivity.startActivityForTask(activity, activity, new ResultHandler() {
                    @Override
                    public void handleResult(int resultCode, Intent data) {
                        // Only RESULT_OK shows the toast, on the application context; every other
                        // result code is ignored.
                        if (resultCode == Activity.RESULT_OK) {
                            HMToast.show(HMApp.getApp(), successMessage);
                        }
                    }
                }, feedBackTitle, "", activity.getLogBundle());
            }
        });
    }

    @JavascriptInterface
    public void searchAnchors(String defParams) {
        // Opens anchor search with the activity's log bundle; defParams is not read.
        SearchAnchorActivity.intoAnchorSearch(activity, activity.getLogBundle());
    }

    @JavascriptInterface
    public void share(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            int from = jsonObject.optInt("from");
            String url = jsonObject.optString("url");
            String img = jsonObject.optString("img");
            String title = jsonObject.optString("title");
            String subTitle = jsonObject.optString("subTitle");
            String audio = jsonObject.optString("audio");

            ShareContent shareContent = new ShareContent();
            shareContent.setTitle(title);
            shareContent.setUrl(url);
            // Only title and url are copied into the content, with mode fixed at 2, and from is
            // passed to the share module as the share source.
            shareContent.setMode(2);

            ModuleRegistry.getShareModule().share(activity, shareContent, from, new ShareCallback() {
                @Override
                public void onComplete(String shareChannel, int ext, HashMap<String, Object> results) {
                }

                @Override
                public void onError(String shareChannel, int ext, Throwable t) {
                }

                @Override
                public void onCancel(String shareChannel, int ext) {
                }

                @Override
                public void onStateChanged(int i) {
                }
            });
        } catch (Exception e) {
            // Malformed JSON or a failure while starting the share is only logged at debug level.
            Logging.d(TAG, "share()", e);
        }
    }
}
