/*
 * Produces the request URLs the app calls, one getter per endpoint. Most API getters pass a
 * relative path to buildUrl, which joins it onto the service URL from AppConfigHelper's config
 * info, while H5 page getters go through AppConfigHelper.resolvePageUrl. A few depart from this
 * pattern: the system config URL comes from a debug-selected server or a fixed default, the WeChat
 * user-info URL is a fixed public address, the TTS words URL concatenates without buildUrl, and
 * the recharge amount page appends user query parameters. Many getters log the endpoint with
 * Logging.d before returning, so every call emits a debug line.
 */
package com.alnedex.hmreader.app.biz.config;

import com.iflytek.lab.DebugSharedPreference;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.user.IUserModule;

/**
 * 服务地址相关配置
 */
public class UrlConfig {

    /**
     * 获取电子书目录接口
     *
     * @return
     */
    public static String getCatalogAddress() {
        // buildUrl removes the leading slash, so this path resolves exactly as
        // book/catalog/address would.
        return buildUrl("/book/catalog/address");
    }


    /**
     * 获取电子书文本章节接口
     *
     * @return
     */
    public static String getChapterAddress() {
        Logging.d(" UrlConfig: ", " 获取书籍文本章节内容接口 book/chapter/address");
        // The debug line is logged on every call, not once, so callers that rebuild the URL often
        // repeat it.
        return buildUrl("book/chapter/address");
    }


    /**
     * 获取epub版本电子书章节内容接口
     *
     * @return
     */
    public static String getPublicationAddress() {
        Logging.d(" UrlConfig: ", " 获取epub章节地址接口 book/publication/address");
        return buildUrl("book/publication/address");
    }

    /**
     * 获取文本章节下载URL接口
     *
     * @return
     */
    public static String getChapterDownloadUrl() {
        Logging.d(" UrlConfig: ", " 获取文本章节下载URL接口 book/chapterDownloadUrl");
        return buildUrl("book/chapterDownloadUrl");
    }

    /**
     * 获取字体接口
     *
     * @return
     */
    public static String getFontsUrl() {
        Logging.d(" UrlConfig: ", " 获取字体接口 app/fonts");
        return buildUrl("app/fonts");
    }

    /**
     * 前台轮播朗读风格列表接口
     *
     * @return
     */
    public static String getVirtualsUrl() {
        return buildUrl("anchor/virtuals");
    }

    /**
     * 获取书城频道接口
     *
     * @return
     */
    public static String getChannelPagesUrl() {
        Logging.d(" UrlConfig: ", " 获取书城频道接口 channel/pages");
        return buildUrl("channel/pages");
    }

    /**
     * 免责声明
     *
     * @return
     */
    public static String getDisclaimerPageUrl() {
        // Page URLs use resolvePageUrl instead of buildUrl. The paths in this class are passed
        // both with and without a leading slash, so any normalization of them is left to that
        // helper.
        return AppConfigHelper.resolvePageUrl("/pages/sub/disclaimer.html");
    }

    /**
     * 用户注册协议
     *
     * @return
     */
    public static String getUserAgreementUrl() {
        return AppConfigHelper.resolvePageUrl("/pages/sub/partner/user-agreement.html");
    }

    /**
     * 隐私权限说明
     *
     * @return
     */
    public static String getPrivacyRightsUrl() {
        return AppConfigHelper.resolvePageUrl("/pages/sub/partner/privacy-rights.html");
    }

    /**
     * 充值支付协议
     *
     * @return
     */
    public static String getPayAgreementUrl() {
        return AppConfigHelper.resolvePageUrl("pages/sub/partner/pay-agreement.html");
    }

    /**
     * 合成参数调整说明
     *
     * @return
     */

    public static String getTranscodingUrl() {
        return AppConfigHelper.resolvePageUrl("pages/sub/partner/transcoding.html");
    }

    /**
     * 首页专属频道
     *
     * @return
     */

    public static String getHomeChannelPageUrl() {
        return AppConfigHelper.resolvePageUrl("pages/home/channel_804.html");
    }

    /**
     * 送书券规则
     * @return
     */
    public static String getTicketRuleUrl() {
        return AppConfigHelper.resolvePageUrl("/pages/sub/gift/ticket_rule.html");
    }

    /**
     * 纠错类型接口
     *
     * @return
     */
    public static String getErrTypesUrl() {
        Logging.d(" UrlConfig: ", " 纠错类型接口 content/errTypes");
        return buildUrl("content/errTypes");
    }

    /**
     * 内容纠错反馈接口
     *
     * @return
     */
    public static String getErrCorrectionUrl() {
        Logging.d(" UrlConfig: ", " 内容纠错反馈接口 content/errCorrection");
        return buildUrl("content/errCorrection");
    }

    /**
     * 用户查询接口
     *
     * @return
     */
    public static String getUserQueryUrl() {
        Logging.d(" UrlConfig: ", " 用户查询接口 /user");
        // With a service URL S that lacks a trailing slash, buildUrl returns S followed by /user;
        // if S already ends in a slash, it returns S followed by user.
        return buildUrl("user");
    }

    /**
     * 用户更新接口
     *
     * @return
     */
    public static String getUserUpdateUrl() {
        Logging.d(" UrlConfig: ", " 用户更新接口 /user/update");
        return buildUrl("user/update");
    }

    /**
     * 上传头像接口
     *
     * @return
     */
    public static String getAvatarUploadUrl() {
        Logging.d(" UrlConfig: ", " 上传头像接口 /app/upload");
        return buildUrl("app/upload");
    }

    /**
     * 登录接口
     *
     * @return
     */
    public static String getLoginUrl() {
        Logging.d(" UrlConfig: ", " 登录接口 /user/login");
        return buildUrl("user/login");
    }


    /**
     * 绑定手机号码接口
     *
     * @return
     */
    public static String getPhoneLoginUrl() {
        Logging.d(" UrlConfig: ", " 绑定手机号码接口 /user/phone/login");
        return buildUrl("user/phone/login");
    }

    /**
     * 获取短信验证码接口
     *
     * @return
     */
    public static String getVerificationUrl() {
        Logging.d(" UrlConfig: ", " 短信验证码接口 /user/verification");
        return buildUrl("user/verification");
    }

    /**
     * 意见反馈接口
     *
     * @return
     */
    public static String getFeedbackUrl() {
        Logging.d(" UrlConfig: ", " 意见反馈接口 app/feedback");
        return buildUrl("app/feedback");
    }

    /**
     * 检查更新接口
     *
     * @return
     */
    public static String getAppUpdateUrl() {
        Logging.d(" UrlConfig: ", " 检查更新接口 app/update");
        return buildUrl("app/update");
    }

    /**
     * 书架检查更新接口
     *
     * @return
     */
    public static String getShelfLatestUrl() {
        Logging.d(" UrlConfig: ", " 书架检查更新接口 shelf/books/latest/v2");
        // The v2 version is part of the path string itself, and the cloud shelf update endpoint
        // below also carries v2, so changing versions means editing each string.
        return buildUrl("shelf/books/latest/v2");
    }

    /**
     * 猜你喜欢接口
     *
     * @return
     */
    public static String getGuessYouLikeUrl() {
        Logging.d(" UrlConfig: ", " 猜你喜欢接口 book/guessYouLike");
        return buildUrl("book/guessYouLike");
    }


    /**
     * 获取正文书籍推荐
     *
     * @return
     */
    public static String getRecommendUrl() {
        Logging.d(" UrlConfig: ", " 获取正文书籍推荐 book/recommend");
        return buildUrl("book/recommend");
    }

    /**
     * 作者信息接口
     *
     * @return
     */

    public static String getAuthorInfoUrl() {
        Logging.d(" UrlConfig: ", " 作者信息接口 author/baseinfo");
        return buildUrl("author/baseinfo");
    }

    /**
     * 作者书籍接口
     *
     * @return
     */
    public static String getAuthorBooksUrl() {
        Logging.d(" UrlConfig: ", " 作者书籍接口 author/books");
        return buildUrl("author/books");
    }

    //-- 云书架接口 --------------------------------------------------------------------------------

    /**
     * 获取云书架书籍接口
     *
     * @return
     */
    public static String getCloudShelfBooksUrl() {
        Logging.d(" UrlConfig: ", " 获取云书架书籍接口 shelf/books");
        // The shelf read, update and delete endpoints share the shelf/books prefix and differ only
        // in their trailing segments.
        return buildUrl("shelf/books");
    }

    /**
     * 更新云书架书籍接口
     *
     * @return
     */
    public static String getCloudShelfUpdateUrl() {
        Logging.d(" UrlConfig: ", " 更新云书架书籍接口 shelf/books/update/v2");
        return buildUrl("shelf/books/update/v2");
    }

    /**
     * 删除云书架书籍接口
     *
     * @return
     */
    public static String getCloudShelfDeleteUrl() {
        Logging.d(" UrlConfig: ", " 删除云书架书籍接口 shelf/books/delete");
        return buildUrl("shelf/books/delete");
    }


    //-- 搜索相关接口 --------------------------------------------------------------------------------

    /**
     * 热关键词查询接口
     *
     * @return
     */
    public static String getHotWordsUrl() {
        Logging.d(" UrlConfig: ", " 热关键词查询接口 search/hotWords");
        return buildUrl("search/hotWords");
    }

    /**
     * 关键字联想
     *
     * @return
     */
    public static String getSuggestionUrl() {
        Logging.d(" UrlConfig: ", " 关键字联想 search/suggestion");
        return buildUrl("search/suggestion");
    }

    /**
     * 搜索关键字
     *
     * @return
     */
    public static String getSearchContentsUrl() {
        Logging.d(" UrlConfig: ", " 搜索关键字 search/contents/v2");
        return buildUrl("search/contents/v3");
    }

    //-- 快速入口相关接口 --------------------------------------------------------------------------------

    /**
     * 阅读快捷入口书籍列表
     *
     * @return
     */
    public static String getQuickChannelBooksUrl() {
        Logging.d(" UrlConfig: ", " 阅读快捷入口书籍列表 channel/quick/books");
        return buildUrl("channel/quick/books");
    }

    /**
     * 获取用户id 的url
     */
    public static String getUserIdUrl() {
        return buildUrl("user/userId");
    }

    //--书籍信息 start ----------------------------------------------------------------------------

    /**
     * 获取书籍基本信息接口
     *
     * @return
     */
    public static String getBookInfoUrl() {
        Logging.d(" UrlConfig: ", " 获取书籍基本信息接口 book");
        return buildUrl("book/v2");
    }

    //-- 广告相应接口 ---------------------------------------------------------------------------

    /**
     * 请求广告配置接口
     *
     * @return
     */
    public static String getAdvertConfigUrl() {
        Logging.d(" UrlConfig: ", " 获取广告配置接口地址 app/advertconfig");
        return buildUrl("app/advertconfig");
    }

    /**
     * 请求导流配置接口
     *
     * @return
     */
    public static String getFlowConfigUrl() {
        Logging.d(" UrlConfig: ", " 导流 app/flowconfig");
        return buildUrl("app/flowconfig");
    }

    //--阅泡相关接口 start----------------------------------------------------------------------------

    /**
     * 阅泡余额查询URL
     *
     * @return
     */
    public static String getBalanceUrl() {
        Logging.d(" UrlConfig: ", " 阅泡余额查询 account/balance");
        // Account endpoints share the account/ prefix. buildUrl treats account/... and
        // /account/... the same, so the slash in getGiftAccountUrl makes no difference.
        return buildUrl("account/balance");
    }

    /**
     * 充值记录查询URL
     *
     * @return
     */
    public static String getRechargeRecordUrl() {
        Logging.d(" UrlConfig: ", "充值记录查询 account/recharge");
        return buildUrl("account/recharge");
    }

    /**
     * 消费记录查询URL
     *
     * @return
     */
    public static String getConsumeRecordUrl() {
        Logging.d(" UrlConfig: ", " 消费记录查询 account/consume");
        return buildUrl("account/consume");
    }

    /**
     * 单本消费记录查询URL
     *
     * @return
     */
    public static String getSingleConsumeRecordUrl() {
        Logging.d(" UrlConfig: ", "单本(单章)书籍消费记录查询  /account/consume/single");
        return buildUrl("account/consume/single");
    }

    /**
     * 充值金额选择界面H5
     *
     * @return
     */
    public static String getRechargeAmountUrl() {
        Logging.d(" UrlConfig: ", "获取所有的充值金额列表  pages/sub/recharge.html?");
        // Requires the user module from ModuleRegistry; its user type and id are read at call
        // time, so the page carries the values current when this runs.
        IUserModule userModule = ModuleRegistry.getUserModule();
        int userType = userModule.getUserType();
        String userId = userModule.getUserId();
        // The page path ends with '?', so the string from buildQueryParams becomes the query
        // directly after it.
        return AppConfigHelper.resolvePageUrl("pages/sub/recharge.html?") + AppConfigHelper.buildQueryParams(userType, userId);
    }

    /**
     * 充值列表H5
     *
     * @return
     */
    public static String getRechargeListUrl() {
        Logging.d(" UrlConfig: ", "获取所有的充值列表  pages/sub/pay/rechargePay.html");
        return AppConfigHelper.resolvePageUrl("pages/sub/pay/rechargePay.html");
    }

    /**
     * 客户端充值支付接口地址
     */
    public static String getPayOrderUrl() {
        Logging.d(" UrlConfig: ", "客户端充值支付接口 hmpay/payOrder");
        return buildUrl("hmpay/payOrder");
    }

    /**
     * 充值支付结果同步
     */
    public static String getSyncPayResultUrl() {
        return buildUrl("hmpay/syncPayResult");
    }

    /**
     * 获取系统配置
     */
    public static String getSysConfigUrl() {
        Logging.d(" UrlConfig: ", " 获取系统配置 /app/sysconfig");
        // Reads a server address stored under select_server in DebugSharedPreference, with an
        // empty string as the default.
        DebugSharedPreference sharedPreference = DebugSharedPreference.getInstance();
        String url = sharedPreference.getString("select_server","");
        Logging.d("devlog", "sp中的服务端地址为=" + url);
        Logging.d("devlog", "AppConfigs isDebug = false");
        // A blank stored address falls back to the fixed default host. Otherwise app/sysconfig is
        // appended with no slash handling, so the stored address must end in a slash; for example,
        // a value ending in /api/ yields .../api/app/sysconfig. This URL never depends on
        // AppConfigHelper's service URL.
        return StringUtils.isBlank(url) ? "http://api.bookapp.example/app/sysconfig" : url + "app/sysconfig";
    }

    /**
     * 章节订购接口
     */
    public static String getChapterOrderUrl() {
        Logging.d(" UrlConfig: ", "章节订购  /book/order");
        return buildUrl("book/order");
    }

    public static String getChapterOrderChargeSumUrl() {
        // The order and download charge-sum endpoints differ only in their order or down segment.
        return buildUrl("book/chapters/order/chargeSum");
    }

    public static String getChapterDownChargeSumUrl() {
        return buildUrl("book/chapters/down/chargeSum");
    }

    /**
     * EPUB书籍下载收费接口
     */
    public static String getPublicationChargeUrl() {
        Logging.d(" UrlConfig: ", "获取epub收费信息 book/publication/charge");
        return buildUrl("book/publication/charge");
    }
    /*==================================阅泡相关接口 end=================================== */

    /**
     * 获取网络搜索解析规则文件地址
     *
     * @return
     */
    public static final String getRuleFileUrl() {
        Logging.d(" UrlConfig: ", "获取网络搜索解析规则文件地址  app/rulefile");
        return buildUrl("app/rulefile");
    }

    /**
     * 获取白名单引导URL
     *
     * @return
     */
    public static final String getWhitelistGuideUrl() {
        Logging.d(" UrlConfig: ", "白名单引导URL  app/wlGuideConfig");
        return buildUrl("app/wlGuideConfig");
    }

    /**
     * 获取咪咕书籍的充值地址
     *
     * @return
     */
    public static String getMiguPayUrl() {
        Logging.d(" UrlConfig: ", "获取咪咕书籍的充值地址  /migu/payUrl");
        // buildUrl strips the leading slash, so this matches migu/payUrl under the service base.
        return buildUrl("/migu/payUrl");
    }

    /**
     * 获取微信用户信息
     *
     * @return
     */
    public static String getWeixinUserInfoUrl() {
        Logging.d(" UrlConfig: ", "获取微信用户信息");
        // Returned as a fixed public address, independent of the configured service URL and of
        // buildUrl.
        return "https://api.weixin.qq.com/sns/userinfo";
    }

    /**
     * 获取运营位广告列表
     */
    public static String getOpPosListUrl() {
        return buildUrl("opPos/list");
    }

    /**
     * 获取运营广告位
     */
    public static String getOpPosActivityUrl() {
        return buildUrl("/opPos/activity");
    }

    /**
     * 检查运营广告资格
     */
    public static String getOpPosActivityCheckUrl() {
        return buildUrl("opPos/activity/check");
    }

    /**
     * 运营广告参与活动
     */
    public static String getOpPosActivityParticipateUrl() {
        return buildUrl("opPos/activity/participate");
    }

    /**
     * 拉新活动
     */
    public static String getInviteActivityUrl() {
        return buildUrl("opPos/inviteActivity");
    }

    /**
     * 拉新活动邀请人数提交接口
     */
    public static String getInviteeCountUrl() {
        return buildUrl("opPos/inviteActivity/invitee/count");
    }

    /**
     * 获取用户VIP的状态信息
     */
    public static String getVipStatusUrl() {
        return buildUrl("vip/status");
    }

    /**
     * 服务端VIP折扣获取
     */
    public static String getVipDiscountUrl() {
        return buildUrl("vip/discount");
    }

    /**
     * 获取"我的VIP"H5
     */
    public static String getMyVipPageUrl() {
        Logging.d(" UrlConfig: ", "获取我的VIP的H5界面  /pages/sub/vip/my_vip.html");
        return AppConfigHelper.resolvePageUrl("/pages/sub/vip/my_vip.html");
    }

    /**
     * 客户端开通VIP支付接口
     */
    public static String getVipPayOrderUrl() {
        Logging.d(" UrlConfig: ", "客户端开通VIP支付接口 /vip/payOrder");
        return buildUrl("vip/payOrder");
    }

    /**
     * 获取礼品账户接口
     */
    public static String getGiftAccountUrl() {
        return buildUrl("/account/gift");
    }

    /**
     * 获取用户偏好标签列表
     */
    public static String getUserTagsUrl() {
        return buildUrl("user/tags");
    }

    /**
     * 获取背景声列表
     */
    public static String getBackAudioListUrl() {
        return buildUrl("backaudio/list");
    }

    /**
     * 保存用户偏好设置
     */
    public static String getPreferenceSaveUrl() {
        return buildUrl("user/preference/save");
    }

    /**
     * 获取用户偏好设置信息
     */
    public static String getPreferenceListUrl() {
        return buildUrl("user/preference/list");
    }

    /**
     * 获取听一听语料
     */
    public static String getTtsWordsUrl() {
        // Concatenates directly instead of calling buildUrl, so the path is only separated when
        // the service URL already ends in a slash; a base without one is joined straight onto
        // app/ttsWords.
        String url = AppConfigHelper.getConfigInfo().getServiceUrl() + "app/ttsWords";
        return url;
    }

    /**
     * 获取VIP书库
     */
    public static String getVipBookshelfPageUrl() {
        Logging.d(" UrlConfig: ", "获取我的VIP书库  /pages/sub/vip/sortList_vip.html");
        return AppConfigHelper.resolvePageUrl("pages/sub/vip/sortList_vip.html");
    }

    //获取消息列表
    public static String getUserMsgListUrl() {
        // Like the liusheng author and xvc paths below, this leading slash is removed by buildUrl.
        return buildUrl("/user/msg/list");
    }
    //获取最新消息
    public static String getUserMsgLatestUrl() {
        return buildUrl("/user/msg/latest");
    }

    /**
     * 获取用户是不是留声作者
     * @return
     */
    public static String getLiushengAuthorUrl(){
        return buildUrl("/liusheng/author");
    }

    /**
     * 留声xvc接口
     * @return
     */
    public static String getLiushengXvcUrl(){
        return buildUrl("/liusheng/xvc");
    }

    /**
     * 获取留声库列表
     * @return
     */
    public static String getLiushengVoiceListUrl(){
        // The uservoice list, delete, update and detail endpoints share the liusheng/uservoice
        // prefix.
        return buildUrl("liusheng/uservoice/list");
    }

    /**
     * 删除收听声仓中的声音
     * @return
     */
    public static String getLiushengReceiveDeleteUrl(){
        return buildUrl("liusheng/receive/delete");
    }
    /**
     * 获取收听声仓列表
     * @return
     */
    public static String getLiushengReceiveListUrl(){
        return buildUrl("liusheng/receive/list");
    }

    /**
     * 删除声音
     * @return
     */
    public static String getLiushengVoiceDeleteUrl(){
        return buildUrl("liusheng/uservoice/delete");
    }

    /**
     * 声音状态更新接口
     * @return
     */
    public static String getLiushengVoiceUpdateUrl(){
        return buildUrl("liusheng/uservoice/update");
    }

    /**
     * 分享统计接口
     * @return
     */
    public static String getLiushengShareReportUrl(){
        return buildUrl("liusheng/shareReport");
    }

    /**
     * 获取声音的详情
     * @return
     */
    public static String getLiushengVoiceDetailUrl(){
        return buildUrl("liusheng/uservoice/detail");
    }

    /**
     * 获取留声信息
     * @return
     */
    public static String getLiushengInfoUrl(){
        return buildUrl("liusheng/info");
    }

    /**
     * Joins a relative path onto the configured service URL with a single slash between them. It
     * adds a missing trailing slash to the base and removes one leading slash from the path.
     * Example: a base ending in /api with path /book/order gives /api/book/order, and a base
     * ending in /api/ with book/order gives the same. The base is read on every call, and a null
     * base or path throws NullPointerException.
     */
    public static String buildUrl(String path) {
        String serviceUrl = AppConfigHelper.getConfigInfo().getServiceUrl();
        if (!serviceUrl.endsWith("/")) {
            serviceUrl += "/";
        }

        // Only one leading slash is removed, so a path that starts with two slashes still leaves a
        // double slash after the base.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        return serviceUrl + path;
    }

    public static String getChannelKeywordUrl() {
        // This leading slash is also stripped by buildUrl.
        return buildUrl("/channel/keyword");
    }

    public static String getAnchorSearchPageUrl() {
        // The URL ends with an empty keyword parameter, so callers append the keyword value
        // directly to the returned string.
        return AppConfigHelper.resolvePageUrl("/web/app/anchorsearch/index.html?keyword=");
    }
}
