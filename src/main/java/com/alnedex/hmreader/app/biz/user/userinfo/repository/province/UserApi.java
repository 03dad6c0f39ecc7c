/*
 * Builds the login and phone-binding HTTP requests, hands them to RequestManager2 and returns
 * RxJava Observables of ResultDto. Both login calls post to the same login URL and parse the reply
 * with UserParser into a User. They differ in loginType and in whether sendCode or unionId is
 * filled in. The two phone calls expect no payload, so their results are typed ResultDto<Void>.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.repository.province;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.converter.json.UserParser;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

public class UserApi {

    /**
     * 验证码登录，loginType 固定为 "0"
     */
    public static Observable<ResultDto<User>> loginByCode(String loginName, String sendCode, String userId,
                                                   String phoneString, Object tag) {
        // For code login, appName is sent empty and no unionId parameter is added.
        HttpRequest request = HttpRequest.create().usePost().setUrl(UrlConfig.getLoginUrl())
                .setParser(UserParser.class).addParam("loginName", loginName)
                .addParam("sendCode", sendCode).addParam("loginType", "0")
                .addParam("appName", "").addParam("userId", userId)
                .addParam("phoneString", phoneString);
        return RequestManager2.getInstance().requestRx(request, User.class, tag);
    }


    /**
     * 登录接口；loginType 为 "1" 或 "2" 且 unionId 为空时不发请求，直接返回失败结果
     */
    public static Observable<ResultDto<User>> loginByType(String loginName, String loginType, String appName,
                                                   String userId, String phoneString, String unionId, Object tag) {
        Observable<ResultDto<User>> observable;
        // For example, loginType "2" with a blank unionId returns the local failure result without
        // any network request. loginType "3" with a blank unionId still sends the request.
        if (("2".equals(loginType) || "1".equals(loginType)) && StringUtils.isBlank(unionId)) {
            // The result carries return code -9999 and the message 登录失败, so callers read it
            // through the same returnCode and message fields as a server reply.
            ResultDto<User> resultDto = new ResultDto<>(3);
            resultDto.returnCode = "-9999";
            resultDto.message = "登录失败";
            // Delivered on the main thread, the same way a real response would arrive.
            observable = Observable.just(resultDto)
                    .observeOn(AndroidSchedulers.mainThread());
            return observable;
        }

        Logging.d("dev_login", "unionid = " + unionId);
        // Here sendCode is sent empty, and the caller's loginType, appName and unionId are passed
        // through.
        HttpRequest request = HttpRequest.create().usePost().setUrl(UrlConfig.getLoginUrl())
                .setParser(UserParser.class).addParam("loginName", loginName)
                .addParam("sendCode", "").addParam("loginType", loginType)
                .addParam("appName", appName).addParam("userId", userId)
                .addParam("phoneString", phoneString).addParam("unionId", unionId);
        observable = RequestManager2.getInstance().requestRx(request, User.class, tag);
        return observable;
    }

    public static Observable<ResultDto<Void>> sendBindCode(String phoneNum, String sendCode, String userId, Object tag) {
        // POSTs userId, phone number and code to the phone login URL.
        HttpRequest request = HttpRequest.create().usePost()
                .setUrl(UrlConfig.getPhoneLoginUrl())
                .addParam("userId", userId).addParam("phoneNum", phoneNum)
                .addParam("sendCode", sendCode);
        return RequestManager2.getInstance().requestRx(request, Void.class, tag);
    }

    public static Observable<ResultDto<Void>> bindPhone(String userId, String phoneNum, String phoneBindType, Object tag) {
        // Unlike sendBindCode, this is a GET, and it goes to the verification URL.
        HttpRequest request = HttpRequest.create().useGet()
                .setUrl(UrlConfig.getVerificationUrl())
                .addParam("userId", userId).addParam("phoneNum", phoneNum)
                .addParam("phoneBindType", phoneBindType);
        return RequestManager2.getInstance().requestRx(request, Void.class, tag);
    }

}
