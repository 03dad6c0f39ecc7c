/*
 * Sets up the push SDK and turns its callbacks into the app's message flow. init configures
 * PushAgent, installs a receive handler and a click handler, registers the device, and subscribes
 * to user and app events in the main process only. A received push is converted to a
 * MessageEnvelope, run through the filters in insertion order, and reported to the listener as
 * added or removed. A clicked notification is converted the same way and dispatched to the
 * MessageHandler set from outside. The device token is bound to the user id at registration, and
 * again on each account or visitor login, which also triggers an unread sync.
 */
package com.alnedex.hmreader.app.biz.message.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.iflytek.drip.apigateway.exception.ApiException;
import com.iflytek.dripdevicebinding.pb.nano.PushBindResponseProto;
import com.iflytek.dripdevicebinding.request.BindManager;
import com.iflytek.dripdevicebinding.request.BusinessParams;
import com.iflytek.dripdevicebinding.request.PlatFormID;
import com.iflytek.dripdevicebinding.response.ResponseListener;
import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.message.IMessageModule;
import com.alnedex.hmreader.app.biz.message.MessageCenterProvider;
import com.alnedex.hmreader.app.biz.message.MessageFilter;
import com.alnedex.hmreader.app.biz.message.MessageHandler;
import com.alnedex.hmreader.app.biz.message.MessageListener;
import com.alnedex.hmreader.app.biz.message.SceneMessageFilter;
import com.alnedex.hmreader.app.biz.message.debug.ui.DebugActivity;
import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;
import com.alnedex.hmreader.app.biz.message.domain.UnreadMessageBundle;
import com.alnedex.hmreader.app.biz.message.presenter.MessageSyncPresenter;
import com.alnedex.hmreader.app.biz.message.ui.MessageCenterActivity;
import com.alnedex.hmreader.app.biz.message.ui.MessageSettingsActivity;
import com.alnedex.hmreader.app.biz.user.UserUtils;
import com.alnedex.hmreader.app.event.ExitEvent;
import com.alnedex.hmreader.app.event.FriendPairEvent;
import com.alnedex.hmreader.app.event.UserPairEvent;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.lib_biz.message.R;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 消息推送模块
 */
@Keep
public class MessageModuleImpl implements IMessageModule {

    private Application application;
    /**
     * Holds the SceneMessageFilter added in init, and addMessageFilter appends more. A message
     * must pass every filter to be delivered.
     */
    private List<MessageFilter> messageFilters = new ArrayList<>();
    /**
     * Stays null until setMessageHandler is called, and notification clicks that arrive before
     * then are logged and dropped.
     */
    private MessageHandler messageHandler;
    /**
     * Assigned in init before the SDK handlers are installed, and never changed afterward.
     */
    private MessageListener messageReceiver;

    @Override
    public void init(Application application) {
        Logging.d("MessageModule", "开始初始化消息推送模块");
        this.application = application;
        String umengAppKey;
        String umengSecret;
        // Key and secret come from string resources and go to UMConfigure.init together with the
        // build channel.
        umengAppKey = application.getString(R.string.lib_biz_message_umeng_app_key_release);
        umengSecret = application.getString(R.string.lib_biz_message_umeng_message_secret_release);
        UMConfigure.init(application, umengAppKey, IflyHelper.getChannel(application), UMConfigure.DEVICE_TYPE_PHONE, umengSecret);
        //打开日志
        UMConfigure.setLogEnabled(IflyHelper.hasLog());
        PushAgent pushAgent = PushAgent.getInstance(application.getApplicationContext());
        pushAgent.setResourcePackageName("com.alnedex.hmreader");
        pushAgent.setPushCheck(IflyHelper.isDebug());
        IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Logging.d("MessageModule", "注册友盟消息推送模块成功，开始绑定用户ID和友盟的deviceToken...(deviceToken:" + deviceToken + ")");
                String userId = ModuleRegistry.getUserModule().getUserId();
                // The token is bound at once only if a valid user id already exists. Otherwise
                // binding waits for a later login event, which reads the token back from
                // PushAgent.
                if (UserUtils.isValidUserId(userId)) {
                    bindUserId(userId, deviceToken);
                } else {
                    Logging.e("MessageModule", "用户ID为空或者不合法，暂时无法绑定用户ID和友盟的deviceToken。userId：" + userId);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                Logging.e("MessageModule", "友盟消息推送模块注册失败：" + code + " " + msg);
            }
        };
        pushAgent.setNotificationPlaySound(1);
        messageFilters.add(new SceneMessageFilter());
        messageReceiver = new DefaultMessageReceiver();
        // The receiver and both SDK handlers are set before register runs, so nothing the SDK
        // delivers afterward finds them unset.
        setMessageCallback(application);
        setClickNotificationCallback(application);
        pushAgent.register(mRegisterCallback);
        String processName = IflyHelper.getCurrentProcessName(application);
        // Android names secondary processes with a colon after the package name, so only the main
        // process subscribes to user and app events. A null process name subscribes nothing.
        if (processName != null && !processName.contains(":")) {
            EventBusManager.register(this, EventType.USER);
            EventBusManager.register(this, EventType.APP);
        }
    }

    /**
     * 注册用户ID和更新deviceToken
     */
    @Subscribe
    public void onUserChanged(UserPairEvent event) {
        // A null toUser leaves nothing to bind, so the event is ignored.
        User user = event.toUser;
        if (user == null) {
            return;
        }
        Logging.d("MessageModule", "切换账号，重新发起绑定请求");
        // The token is read back from PushAgent rather than kept from onSuccess. When it is empty,
        // neither the bind nor the unread sync runs, and nothing here retries later.
        String token = PushAgent.getInstance(application).getRegistrationId();
        if (StringUtils.isEmpty(token)) {
            Logging.e("MessageModule", "device token为空，暂时无法绑定用户ID");
        } else {
            bindUserId(user.userId, token);
            // The unread sync runs only after a bind attempt, and it also requires a logged-in
            // user.
            queryUnreadMessage();
        }
    }

    /**
     * 注册用户ID和更新deviceToken
     */
    @Subscribe
    public void onVisitorLoginSuccess(FriendPairEvent event) {
        // Same steps as onUserChanged, triggered by a visitor login event.
        User user = event.toUser;
        if (user == null) {
            return;
        }
        Logging.d("MessageModule", "游客登陆，重新发起绑定请求");
        String token = PushAgent.getInstance(application).getRegistrationId();
        if (StringUtils.isEmpty(token)) {
            Logging.e("MessageModule", "device token为空，暂时无法绑定用户ID");
        } else {
            bindUserId(user.userId, token);
            queryUnreadMessage();
        }
    }

    /**
     * Every ExitEvent received triggers an unread sync.
     */
    @Subscribe
    public void onAppForeground(ExitEvent event) {
        queryUnreadMessage();
    }

    private void queryUnreadMessage() {
        // Without a logged-in user, syncLatestMessages is not called.
        if (ModuleRegistry.getUserModule().getUser() != null) {
            new MessageSyncPresenter().syncLatestMessages();
        }
    }

    private void setMessageCallback(Context context) {
        PushAgent.getInstance(context.getApplicationContext()).setMessageHandler(new UmengMessageHandler() {

            // Runs for each pushed message in this order: convert, check the receiver, apply the
            // filters, register this handler with the provider, and report the message as added.
            @Override
            public void handleMessage(Context context, UMessage uMessage) {
                Logging.d("MessageModule", "接收到消息：" + uMessage.getRaw());
                MessageEnvelope message = convertToMessage(uMessage);
                // message.message is null when the push has no extras or a required numeric field
                // fails to parse.
                if (message == null || message.message == null) {
                    Logging.e("MessageModule", "消息数据格式有误");
                    return;
                }
                if (messageReceiver == null) {
                    Logging.e("MessageModule", "消息接收器没有设置，无法接收消息");
                    return;
                }
                // The first rejecting filter stops the loop. The receiver then gets
                // onMessageRemoved, and the provider is not registered for that push.
                for (MessageFilter messageFilter : messageFilters) {
                    if (!messageFilter.accept(message.message)) {
                        messageReceiver.onMessageRemoved(message);
                        return;
                    }
                }
                // The provider gets this SDK handler and the context before the receiver, which
                // calls the provider's handleMessage, sees the message.
                MessageCenterProvider.getInstance().register(context, this);
                messageReceiver.onMessageAdded(message);
            }
        });
    }

    /**
     * Builds the envelope from the push's extra map and always keeps the raw UMessage. For
     * example, extras with scene "3", notifyType "1", hasAction "0", sendTime "1000" and no
     * templateId give a Message with ext {"templateId":0}.
     */
    private MessageEnvelope convertToMessage(UMessage uMessage) {
        MessageEnvelope messageEnvelope = new MessageEnvelope();
        messageEnvelope.rawMessage = uMessage;
        // A null push still yields an envelope, whose null message callers treat as malformed.
        if (uMessage == null) {
            return messageEnvelope;
        }
        try {
            // A push without extras gets no Message at all.
            if (uMessage.extra != null && !uMessage.extra.isEmpty()) {
                com.alnedex.hmreader.app.bean.Message message = new Message();
                message.msgId = uMessage.extra.get("msgId");
                message.title = uMessage.extra.get("title");
                message.text = uMessage.extra.get("text");
                message.imgUrl = uMessage.extra.get("imgUrl");
                message.userType = uMessage.extra.get("userType");
                // parseInt and parseLong throw on a missing or non-numeric value. message is
                // assigned to the envelope only at the end, so the catch leaves the envelope
                // without a half-filled Message.
                message.scene = Integer.parseInt(uMessage.extra.get("scene"));
                message.params = uMessage.extra.get("params");
                message.userParam = uMessage.extra.get("userParam");
                message.notifyType = Integer.parseInt(uMessage.extra.get("notifyType"));
                message.hasAction = Integer.parseInt(uMessage.extra.get("hasAction"));
                message.button = uMessage.extra.get("button");
                message.sendTime = Long.parseLong(uMessage.extra.get("sendTime"));
                // templateId alone is optional: parseLong is given 0L as its fallback.
                long templateId = NumberUtils.parseLong(uMessage.extra.get("templateId"), 0L);
                // ext holds only the template id, as a JSON object string such as
                // {"templateId":42}.
                JSONObject extJson = new JSONObject();
                extJson.put("templateId", templateId);
                message.ext = extJson.toString();
                messageEnvelope.message = message;
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        return messageEnvelope;
    }

    private void setClickNotificationCallback(Context context) {
        PushAgent.getInstance(context.getApplicationContext()).setNotificationClickHandler(new UmengNotificationClickHandler() {
            // Each notification click is converted like a received push but skips the filters,
            // then is dispatched with click source 1.
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Logging.d("MessageModule", "点击通知：" + msg.getRaw());
                MessageEnvelope message = convertToMessage(msg);
                if (message == null || message.message == null) {
                    Logging.e("MessageModule", "消息数据格式有误：" + msg.custom);
                    return;
                }
                if (messageHandler == null) {
                    Logging.e("MessageModule", "消息处理器没有设置，无法处理消息");
                    return;
                }
                messageHandler.dispatch(context, message, 1);
            }

            @Override
            public void dismissNotification(Context context, UMessage msg) {
                // The SDK's default dismissal handling runs before the log line.
                super.dismissNotification(context, msg);
                Logging.d("MessageModule", "忽略通知：" + msg.getRaw());
            }

        });
    }

    /**
     * The id is checked again here because the login-event paths pass user.userId without
     * validating it.
     */
    private void bindUserId(String userId, String deviceToken) {
        if (!UserUtils.isValidUserId(userId)) {
            Logging.e("MessageModule", "userId为空或者不合法，无法绑定用户ID。userId：" + userId);
            return;
        }
        try {
            String channel = IflyHelper.getChannel(application);
            String clientVersion = IflyHelper.getVersionName();
            String bindUrl = application.getString(R.string.lib_biz_message_drip_url_release);
            String androidId = IflyHelper.getDeviceId(application);
            // Device id, channel, client version and user id form the business parameters sent
            // with the bind request.
            BusinessParams.Builder builder = new BusinessParams.Builder("APP_ID_PLACEHOLDER", "APP_KEY_PLACEHOLDER", androidId)
                    .appendChannel(String.valueOf(channel))
                    .appendclientVersion(clientVersion)
                    .appendUserId(userId);

            PlatFormID platformId = PlatFormID.UMENG_PUSH;
            ResponseListener listener = new ResponseListener() {

                @Override
                public void onResponse(PushBindResponseProto.PushBindResponse response) {
                    if (response != null) {
                        Logging.e("MessageModule", "绑定用户ID结果>>>返回码：" + response.retCode + "，返回描述：" + response.retDesc);
                    } else {
                        Logging.e("MessageModule", "绑定返回pbResponse==null");
                    }
                }

                @Override
                public void onErrorResponse(ApiException e) {
                    Logging.e("MessageModule", "绑定用户ID失败： " + e.getStatusCode() + "; type: " + e.getErrorType() + "; errorMessage: " + e.getErrorMessage());

                }
            };
            BusinessParams params = builder.build();
            Logging.d("MessageModule", "绑定用户ID参数：" + new Gson().toJson(params) + ", TOKEN：" + deviceToken);
            BindManager bindManager = new BindManager(application, bindUrl,
                    platformId, deviceToken, builder.build());
            // Results arrive only through the listener, which just logs the return code and
            // description, and a failed bind is not retried.
            bindManager.setResponseListener(listener).setDebugable(IflyHelper.isDebug()).bind();
        } catch (Exception e) {
            // Any exception while preparing or starting the bind is logged and swallowed, so it
            // never reaches init or the event handlers.
            Logging.e("MessageModule", "绑定用户ID异常：" + e.getMessage());
        }
    }

    @Override
    public void addMessageFilter(MessageFilter messageFilter) {
        // There is no duplicate check, so adding the same filter twice makes it run twice per
        // message.
        this.messageFilters.add(messageFilter);
    }

    @Override
    public void setMessageHandler(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    @Override
    public MessageHandler getMessageHandler() {
        return this.messageHandler;
    }

    @Override
    public void gotoMessageSettings(Context context, Bundle bundle) {
        MessageSettingsActivity.start(context, bundle);
    }

    @Override
    public void gotoMessageCenter(Context context, Bundle bundle) {
        MessageCenterActivity.start(context, bundle);
    }

    @Override
    public UnreadMessageBundle queryUnreadMessageBundle() {
        // A new presenter is created on each call, and its loaded bundle is returned without
        // caching.
        return new MessageSyncPresenter().loadUnreadBundle();
    }

    @Override
    public void showAppMessage(Message message) {
        // Locally produced messages skip stats, filters and the SDK, and go straight to the
        // provider's display path with no raw message.
        MessageEnvelope messageEnvelope = new MessageEnvelope();
        messageEnvelope.message = message;
        MessageCenterProvider.getInstance().handleMessage(messageEnvelope);
    }

    @Override
    public void debug(Activity activity) {
        DebugActivity.start(activity);
    }
}
