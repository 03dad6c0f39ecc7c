/*
 * Loads, caches and filters the operations-position data. fetchOpps requests the list with a
 * last-modified stamp saved from the previous raw response. It then reports the list, checks gift
 * activities for participation, saves it on a background executor (which sets cachedOpps) and
 * pre-downloads linked apps. Participation state is kept in preferences as comma-separated id
 * strings: markDeleted and unmarkDeleted edit "key.oppact.delete", getUnjoinedContents reads
 * "delete_activity_ids", and findTriggeredContent reads "position#<posId>". Reads go through
 * getOpps, which prefers cachedOpps and otherwise falls back to the API's stored list.
 */
package com.alnedex.hmreader.app.biz.oppact.module;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.oppact.domain.Opp;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActStatus;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActWithStatus;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.launch.OppActLauncher;
import com.alnedex.hmreader.app.biz.oppact.listener.OppListListener;
import com.alnedex.hmreader.app.biz.oppact.listener.OppStatusListener;
import com.alnedex.hmreader.app.biz.oppact.remote.OppRemoteApi;
import com.alnedex.hmreader.app.biz.oppact.tracking.OppTracker;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 运营位模块 加载运营位数据
 */
public class OppModule {

    private OppRemoteApi api;

    /**
     * Set only by saveOpps, on the executor thread. It stays null until a save succeeds, so
     * getOpps falls back to the API's stored list until then.
     */
    private List<Opp> cachedOpps;

    /**
     * Receives onOppsLoaded and onFailure. It is null when the no-argument constructor is used,
     * and every use checks for that.
     */
    private OppListListener listener;

    /**
     * 正在检查参加状态的活动内容
     */
    private List<OppContent> pendingContents = new ArrayList<>();

    public OppModule() {
        this.api = new OppRemoteApi();
    }

    public OppModule(OppListListener listener) {
        this();
        this.listener = listener;
    }

    /**
     * 获取运营位数据
     */
    public void fetchOpps(final Context context) {
        Logging.d("IOppModule", "开始请求运营位活动数据");
        // Defaults to 0 before the first stored response. The value is replaced in onRawResponse
        // by the server's sysTime.
        long lastModified = PreferenceUtils.getInstance().getLong("operation_position_last_time", 0L);

        String abTestModules = ModuleRegistry.getABTestModule().queryAbTestValue("pages");
        Logging.w("OppPresenter", "测试ABTEST queryOppList value = " + abTestModules);

        api.fetchOppList(lastModified, IflyHelper.getDeviceId(context), new ActionCallback<List<Opp>>() {
            @Override
            public void onResponse(List<Opp> opps) {
                Logging.d("OppPresenter", "运营位活动数据请求成功");
                // Runs in this order: report, then pending-participation checks, then the
                // background save, then app pre-download.
                reportOpps(opps);
                checkPendingActivities(context, opps);
                saveOpps(context, opps);
                //预加载关联应用
                OppActLauncher.installLinkApps(context, opps);
            }

            @Override
            public void onStart() {
                OppTracker.reportActListShow();
            }

            @Override
            public void onFailure(final IflyException e) {
                final String msg = "请求运营位活动数据失败" + (e == null ? "" : ("，" + e.getCode() + "，" + e.getMessage()));
                Logging.e("OppPresenter", msg);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }

            @Override
            public void onRawResponse(String json) {
                if (json != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        // If the response has no "data" object, optJSONObject returns null. The
                        // following call then throws, the exception is caught and only logged, and
                        // the previous stamp is kept.
                        long sysTime = dataObject.optLong("sysTime");
                        PreferenceUtils.getInstance().putLong("operation_position_last_time", sysTime);
                    } catch (Exception e) {
                        Logging.e("IOppModule", "加载运营位数据失败");
                    }
                }
            }

        });
    }

    /**
     * 校验运营位活动数据中是否有未参加的活动
     */
    private void checkPendingActivities(final Context context, List<Opp> opps) {
        // An empty or null list goes straight to the listener, with no status checks.
        if (ListUtils.isEmpty(opps)) {
            if (listener != null) {
                listener.onOppsLoaded(opps);
            }
            return;
        }

        for (Opp opp : opps) {
            List<OppContent> posContents = opp.posContent;
            if (ListUtils.isEmpty(posContents)) {
                continue;
            }
            for (OppContent posContent : posContents) {
                OppAct activity = posContent.activity;
                // The contains check keeps a content already waiting on a status query from being
                // queried twice across overlapping fetches.
                if (activity == null || pendingContents.contains(posContent)) {
                    continue;
                }
                // Only guide-gift and gift activities need a participation check. Every other type
                // is left as it is.
                if (activity.type == OppAct.TYPE_OPP_ACT_GUIDE_GIFTS
                        || activity.type == OppAct.TYPE_OPP_ACT_GIFTS) {
                    pendingContents.add(posContent);
                }

            }
        }

        if (pendingContents.isEmpty()) {
            if (listener != null) {
                listener.onOppsLoaded(opps);
            }
            return;
        }
        // Each pending content gets its own status query. The listener is notified from finish
        // once the last one completes.
        for (OppContent content : pendingContents) {
            checkParticipated(context, content, content.activity);
        }
    }

    /**
     * Marks the content deleted before asking, so it stays hidden while its status is unknown. A
     * status that is not participated unmarks it. A failed query leaves it marked.
     */
    private void checkParticipated(final Context context, final OppContent content, final OppAct activity) {
        Logging.d("IOppModule", "检查运营位活动：" + activity.desc() + "是否已经参加");
        markDeleted(content);
        OppStatusListener statusListener = new OppStatusListener() {
            @Override
            public void onStatus(OppActStatus status) {
                if (!status.isParticipated()) {
                    unmarkDeleted(content);
                }
                Logging.d("IOppModule", "活动：" + activity.desc() + "参加结果：" + status.isParticipated());
                finish();
            }

            @Override
            public void onFailure(IflyException e) {
                Logging.e("IOppModule", "检查运营位活动：" + activity.desc() + "是否参加出现");
                finish();
            }

            private void finish() {
                // After the last pending content is removed, the listener gets cachedOpps rather
                // than the list from the response. cachedOpps is the value saveOpps sets on the
                // executor thread.
                pendingContents.remove(content);
                if (pendingContents.isEmpty() && listener != null) {
                    listener.onOppsLoaded(cachedOpps);
                }
            }
        };
        OppActStatusQuery query = new OppActStatusQuery(statusListener);
        String deviceId = IflyHelper.getDeviceId(context);
        query.queryStatus(activity.id, deviceId);
    }

    /**
     * 上报运营位数据
     */
    private void reportOpps(List<Opp> opps) {
        if (ListUtils.isEmpty(opps)) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            for (Opp opp : opps) {
                List<OppContent> posContents = opp.posContent;
                if (ListUtils.isEmpty(posContents)) {
                    continue;
                }
                for (OppContent content : posContents) {
                    OppAct act = content.activity;
                    if (act == null) {
                        continue;
                    }
                    JSONArray posIds = new JSONArray();
                    JSONObject json = new JSONObject();
                    int actType = act.type;
                    // The tracking type defaults to the numeric activity type. Guide and
                    // guide-gift activities override it by linkUrl: "vip" gives "11", "login"
                    // gives "9" and "recharge" gives "10". A books activity with the add-to-shelf
                    // recommendation type gives "12". Other linkUrl values keep the default.
                    String tracking_type = String.valueOf(actType);
                    String linkType = act.linkUrl;

                    //弹窗统计运营位类型 按linkType进行上报
                    if (actType == OppAct.TYPE_OPP_ACT_GUIDE_GIFTS || actType == OppAct.TYPE_OPP_ACT_GUIDE) {
                        if ("login".equals(linkType)) {
                            tracking_type = "9";
                        } else if ("recharge".equals(linkType)) {
                            tracking_type = "10";
                        } else if ("vip".equals(linkType)) {
                            tracking_type = "11";
                        }
                    }
                    if (actType == OppAct.TYPE_OPP_ACT_BOOKS) {
                        if (act.bookRecType == OppAct.BOOK_REC_TYPE_ADD_SHELF) {
                            tracking_type = "12";
                        }
                    }
                    // Each object gets a fresh one-element array holding only its own position id.
                    posIds.put(opp.posId);
                    json.put("d_activity_id", String.valueOf(act.id));
                    json.put("d_activity_name", act.title);
                    json.put("d_activity_type", tracking_type);
                    json.put("d_operate_pos_ids", posIds);
                    json.put("d_act_end_t", String.valueOf(act.endTime));
                    jsonArray.put(json);
                }
            }
            OppTracker.reportActListClick(jsonArray.toString());
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Runs on CommonExecutor, so cachedOpps and the stored JSON change after fetchOpps' onResponse
     * has returned.
     */
    private void saveOpps(final Context context, final List<Opp> opps) {
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (ListUtils.isNotEmpty(opps)) {
                    for (Opp opp : opps) {
                        //初始化时间
                        if (ListUtils.isNotEmpty(opp.posContent)) {
                            // Gives each content in a position a distinct, rising stamp. For
                            // example, three contents saved at time t get t, t+1 and t+2.
                            long initTime = System.currentTimeMillis();
                            for (OppContent oppContent : opp.posContent) {
                                oppContent.lastReadTime = initTime;
                                initTime++;
                            }
                        }

                        if (opp.posId == 4) {
                            List<OppContent> contents = opp.posContent;
                            // This read goes through getOpps before cachedOpps is replaced below,
                            // so it returns the previous data. Matching position-4 contents
                            // therefore keep their earlier lastReadTime instead of the fresh
                            // stamp.
                            List<OppContent> localContents = getOppContents(context, 4);
                            if (!ListUtils.isEmpty(localContents) && contents != null) {
                                for (OppContent oppContent1 : contents) {
                                    for (OppContent oppContent2 : localContents) {
                                        //比较原有活动中的入口同刚加载的入口 相同则沿用原时间
                                        if (oppContent2.isSameObject(oppContent1)){
                                            oppContent1.lastReadTime = oppContent2.lastReadTime;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    try {
                        Gson gson = new Gson();
                        String text = gson.toJson(opps);
                        // If toJson throws, the Throwable is swallowed and cachedOpps keeps its
                        // old value.
                        cachedOpps = opps;
                        PreferenceUtils.getInstance().putString("operation_position_data", text);
                    } catch (Throwable e) {
                    }
                } else {
                    // An empty or null response stores an empty string but does not clear
                    // cachedOpps.
                    PreferenceUtils.getInstance().putString("operation_position_data", "");
                }
            }
        });
    }

    public static void markAllDeleted(List<OppContent> contents) {
        if (ListUtils.isEmpty(contents)) {
            return;
        }
        for (OppContent content : contents) {
            markDeleted(content);
        }
    }

    /**
     * 标记活动deleted标识
     */
    public static void markDeleted(OppContent content) {
        if (content == null) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        ids.append(loadDeletedIds());
        ids.append(OppContent.generateId(content)).append(",");
        PreferenceUtils.getInstance().putString("key.oppact.delete", ids.toString());
    }

    /**
     * 解除活动delete标识
     */
    private static void unmarkDeleted(OppContent content) {
        String ids = loadDeletedIds();
        String id = OppContent.generateId(content);
        if (ids.contains(id)) {
            ids = ids.replaceAll(id, " ");
            PreferenceUtils.getInstance().putString("key.oppact.delete", ids);
        }
    }

    private static String loadDeletedIds() {
        return PreferenceUtils.getInstance().getString("key.oppact.delete");
    }

    /**
     * 标记一条弹框活动为已读
     */
    public void markRead(final OppContent readContent) {
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // When cachedOpps is set, the in-memory objects are changed in place, so later
                // getOpps calls see the new read time.
                List<Opp> opps = getOpps();
                if (ListUtils.isEmpty(opps)) {
                    return;
                }
                for (Opp opp : opps) {
                    if (opp.posId == 4) {
                        List<OppContent> contents = opp.posContent;
                        if (!ListUtils.isEmpty(contents)) {
                            for (OppContent content : contents) {
                                if (content.isSameObject(readContent)) {
                                    content.lastReadTime = System.currentTimeMillis();
                                    readContent.lastReadTime = content.lastReadTime;
                                }
                            }
                        }
                    }
                }
                Gson gson = new Gson();
                String text = gson.toJson(opps);
                PreferenceUtils.getInstance().putString("operation_position_data", text);
            }
        });
    }

    /**
     * 获取运营位活动数据
     */
    public List<Opp> getOpps() {
        // An empty cache counts as missing, so an empty cachedOpps also falls back to the API's
        // stored list.
        if (!ListUtils.isEmpty(cachedOpps)) {
            return cachedOpps;
        }
        return api.loadCachedOppList();
    }

    /**
     * 根据运营位id获取活动内容
     */
    public List<OppContent> getOppContents(Context context, int posId) {
        List<Opp> opps = getOpps();
        if (ListUtils.isEmpty(opps)) {
            Logging.e("IOppModule", "运营位活动列表为空：运营位(" + posId + ")");
            return null;
        } else {
            return com.alnedex.hmreader.app.biz.oppact.impl.OppModule.filterOpps(context, posId, opps);
        }
    }

    /**
     * 返回运营位中第一条可用活动
     */
    public OppAct getFirstOppAct(Context context) {
        // Position 1 only. The first content that is non-null and has an activity wins, and null
        // is returned when none qualifies.
        List<OppContent> contents = getOppContents(context, 1);
        if (ListUtils.isNotEmpty(contents)) {
            for (OppContent content : contents) {
                if (content == null || content.activity == null) {
                    continue;
                }
                return content.activity;
            }
        }
        return null;
    }

    /**
     * 返回运营位中第一条可用
     */
    public OppContent getFirstOppContent(Context context) {
        List<OppContent> contents = getOppContents(context, 1);
        if (ListUtils.isNotEmpty(contents)) {
            for (OppContent content : contents) {
                if (content == null || content.activity == null) {
                    continue;
                }
                return content;
            }
        }
        return null;
    }

    /**
     * 获取未参加的活动列表
     */
    private List<OppContent> getUnjoinedContents(Context context) {
        List<OppContent> contents = new ArrayList<>();
        List<OppContent> oppContents = getOppContents(context, 4);
        if (ListUtils.isEmpty(oppContents)) {
            return contents;
        }
        String activityIdsStr = PreferenceUtils.getInstance().getString("delete_activity_ids");
        List<String> list = Arrays.asList(activityIdsStr.split(","));

        for (OppContent content : oppContents) {
            if (content == null || content.activity == null
                    || list.contains(String.valueOf(content.activity.id))) {
                continue;
            }
            contents.add(content);
        }
        return contents;
    }

    public Observable<DTO<List<OppContent>>> queryOppContents(final Context context, final Object tag) {
        // No scheduler is set, so the work runs on whatever thread subscribes, once per
        // subscription. The result is error type 3 for no contents and 0 with the data otherwise,
        // and the tag is copied onto the result.
        return Observable.create(new ObservableOnSubscribe<DTO<List<OppContent>>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<List<OppContent>>> emitter) throws Exception {
                List<OppContent> oppContents = getUnjoinedContents(context);
                DTO<List<OppContent>> dto = new DTO<>();
                dto.setTag(tag);
                if (ListUtils.isEmpty(oppContents)) {
                    dto.setErrorType(3);
                } else {
                    dto.setErrorType(0).setData(oppContents);
                }
                RxUtils.onNextAndComplete(emitter, dto);
            }
        });
    }

    /**
     * Uses a new OppModule, whose cachedOpps is null, so it always reads the API's stored list
     * rather than another instance's cache.
     */
    public static OppContent findTriggeredContent(int triggerType) {
        List<Opp> opps = new OppModule().getOpps();
        if (ListUtils.isNotEmpty(opps)) {
            for (Opp opp : opps) {
                List<OppContent> contents = opp.posContent;
                if (ListUtils.isEmpty(contents)) {
                    continue;
                }
                // Ids under "position#<posId>" carry a trailing comma. Appending one before the
                // contains check keeps id "1" from matching "12,".
                String positionSharedKey = "position#" + opp.posId;
                String unparticipatedIds = PreferenceUtils.getInstance().getString(positionSharedKey);

                for (OppContent content : contents) {
                    if (unparticipatedIds != null && unparticipatedIds.contains(OppContent.generateId(content) + ",")) {
                        continue;
                    }
                    OppAct activity = content.activity;
                    if (activity != null && triggerType == activity.triggerType) {
                        // The first matching content is returned, and its activity is stamped with
                        // the position it came from.
                        activity.posId = opp.posId;
                        return content;
                    }
                }
            }
        }
        return null;
    }

    @SuppressLint("CheckResult")
    public void queryOppAct(String deviceId, String activityId, final OppActResultCallback callback){
        api.queryActWithStatus(deviceId, activityId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultDto<OppActWithStatus>>() {
                    @Override
                    public void accept(ResultDto<OppActWithStatus> oppActWithStatusResultDto) throws Exception {
                        if(callback != null){
                            // Responses go to the callback on the main thread. A failed response
                            // passes along only the server message, and errors raised by the
                            // stream itself pass along their message.
                            if(oppActWithStatusResultDto.success()){
                                callback.onSuccess(oppActWithStatusResultDto.data);
                            } else {
                                callback.onFailure(oppActWithStatusResultDto.message);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if(callback != null){
                            callback.onFailure(throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Receives either the activity with its status, or a failure message from the server response
     * or from the stream error.
     */
    public interface OppActResultCallback{

        void onSuccess(OppActWithStatus oppActWithStatus);

        void onFailure(String msg);

    }


}
