package com.alnedex.hmreader.app.biz.oppact.impl;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableSource;
import io.reactivex.Observable;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.oppact.IOppModule;
import com.alnedex.hmreader.app.biz.oppact.OppActFloatView;
import com.alnedex.hmreader.app.biz.oppact.OppPosition;
import com.alnedex.hmreader.app.biz.oppact.PopupOppPosition;
import com.alnedex.hmreader.app.biz.oppact.domain.Opp;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.listener.OppListListener;
import com.alnedex.hmreader.app.event.IndexEvent;
import com.alnedex.hmreader.app.event.LogoutEvent;
import com.alnedex.hmreader.app.event.OppActResultEvent;
import com.alnedex.hmreader.app.event.PayloadEvent;
import com.alnedex.hmreader.app.event.ProfileChangedEvent;
import com.alnedex.hmreader.app.event.UserPairEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OppModuleImpl implements IOppModule {
    private static final String TAG = "IOppModule";

    private com.alnedex.hmreader.app.biz.oppact.module.OppModule oppLoader;
    private List<Opp> oppList;
    private List<OppPosition> listeners;
    private Application application;
    private boolean loading;

    @Override
    public void init(Application application) {
        this.application = application;
        loadOpps(true);

        EventBusManager.register(this, EventType.OPP, EventType.USER, EventType.BOOK);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActParticipated(OppActResultEvent event) {
        if (event.result == null) {
            return;
        }
        loadOpps(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookAddToShelf(ProfileChangedEvent event) {
        loadOpps(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogin(PayloadEvent event) {
        //用户登录成功以后，清除运营位id记录。
        PreferenceUtils.getInstance().putString("key.oppact.delete", "");
        loadOpps(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(UserPairEvent event) {
        //换新账号了，清除运营位id记录。
        PreferenceUtils.getInstance().putString("key.oppact.delete", "");
        loadOpps(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRechargeSuccess(LogoutEvent event) {
        loadOpps(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OpenOrRenewVipSuccess(IndexEvent event) {
        loadOpps(false);
    }


    @Override
    public void addPosition(OppPosition position) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        boolean contains = listeners.contains(position);
        if (!contains) {
            Logging.d(TAG, "注册运营位：" + OppPosition.describe(position.positionId));
            listeners.add(position);
            //准备完毕
            position.onReady();
        } else {
            Logging.e(TAG, "运营位已注册，请勿重复注册：" + OppPosition.describe(position.positionId));
        }

        if (!loading) {
            if (oppList == null || oppLoader == null) {
                loadOpps(true);
            } else {
                showOnPosition(position);
            }
        }
    }

    @Override
    public void removePosition(OppPosition position) {
        if (listeners != null && position != null) {
            Logging.d(TAG, "反注册运营位：" + OppPosition.describe(position.positionId));
            listeners.remove(position);
            position.onUnregistered();
        }
    }

    @Override
    public void reload() {
        if (oppList != null) {
            oppList.clear();
        }
        if (listeners != null) {
            listeners.clear();
        }
        oppList = null;
        oppLoader = null;
        loading = false;
    }

    @Override
    public Observable<DTO<List<OppContent>>> loadContents(final int posId) {

        Observable<DTO<List<OppContent>>> observable;

        if (ListUtils.isNotEmpty(oppList)) {
            List<OppContent> contents = filterByPosId(posId, oppList);
            DTO<List<OppContent>> dto = new DTO<>();
            dto.data = contents;
            observable = Observable.just(dto);
        } else {
            observable = OppModule.getInstance()
                    .fetchOpps(application, false)
                    .flatMap(new Function() {
                        @Override
                        public Object apply(Object o) throws Exception {
                            return toContents((DTO<List<Opp>>) o);
                        }

                        public ObservableSource<DTO<List<OppContent>>> toContents(DTO<List<Opp>> dto) throws Exception {
                            DTO<List<OppContent>> contentDTO = new DTO<>();
                            contentDTO.errorType = dto.errorType;
                            contentDTO.returnCode = dto.returnCode;
                            contentDTO.tag = dto.tag;
                            contentDTO.message = dto.message;
                            contentDTO.exp = dto.exp;
                            if (dto.success()) {
                                contentDTO.data = filterByPosId(posId, dto.data);
                            }
                            return Observable.just(contentDTO);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }

        return observable;
    }

    private void loadOpps(boolean forceRefresh) {
        if (forceRefresh || ListUtils.isEmpty(oppList)) {
            loading = true;
            oppLoader = new com.alnedex.hmreader.app.biz.oppact.module.OppModule(new OppListListener() {
                @Override
                public void onOppsLoaded(List<Opp> opps) {
                    loading = false;
                    oppList = opps;
                    if (ListUtils.isEmpty(oppList)) {
                        Logging.e(TAG, "活动列表为空");
                    } else {
                        dispatchToPositions();
                    }
                }

                @Override
                public void onFailure(IflyException exception) {
                    loading = false;
                }
            });
            oppLoader.fetchOpps(application);
        } else {
            if (ListUtils.isEmpty(oppList)) {
                Logging.e(TAG, "活动列表为空");
            } else {
                dispatchToPositions();
            }
        }
    }

    private void dispatchToPositions() {
        Logging.d(TAG, "开始分发运营位活动");
        if (ListUtils.isEmpty(listeners)) {
            Logging.d(TAG, "未注册运营位");
            return;
        }

        for (OppPosition position : listeners) {
            showOnPosition(position);
        }
    }

    private void showOnPosition(OppPosition position) {
        String posDescribe = OppPosition.describe(position.positionId);
        if (position.status == OppPosition.STATUS_REMOVED) {
            Logging.e(TAG, "运营位：" + posDescribe + "被删除了，无法展示");
            return;
        }

        List<OppContent> posContents = oppLoader.getOppContents(application, position.positionId);

        if (ListUtils.isEmpty(posContents)) {
            Logging.e(TAG, "运营位：" + posDescribe + "没有运营活动");
        } else if (position.displayType == 1) {

            OppContent content = findDialogContent(position, posContents);
            if (content == null) {
                Logging.e(TAG, "运营位：" + posDescribe + "对应运营活动列表的第一个物料是null");
            } else if (content.activity == null) {
                Logging.e(TAG, "运营位：" + posDescribe + "运营位活动为null");
            } else {//只取第一个
                posContents.clear();
                posContents.add(content);
                if (position.isPopup()) {
                    if (StringUtils.isBlank(content.activity.iconUrl)) {
                        Logging.e(TAG, "运营位：" + posDescribe + "运营位活动图片链接为空");
                    } else {
                        if (application != null) {
                            final String coverUrl = content.activity.absoluteCoverUrl();
                            Glide.with(application).load(coverUrl).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                    Logging.e(TAG, "运营位：" + posDescribe + "对应的活动图片下载失败，无法展示：" + coverUrl);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                    Logging.d(TAG, "运营位：" + posDescribe + "对应的活动图片下载成功(如果图片已经下载过来，图片加载框架是不会重复下载的)");
                                    showContents(position, posContents);
                                    return false;
                                }
                            }).preload();
                        } else {
                            Logging.e(TAG, "mApplication=null?快找程序员解决");
                        }
                    }
                } else {
                    showContents(position, posContents);
                }
            }
        } else {
            showContents(position, posContents);
        }
    }

    private void showContents(OppPosition position, List<OppContent> posContents) {
        String posDescribe = OppPosition.describe(position.positionId);
        if (position.status == OppPosition.STATUS_REMOVED) {
            Logging.e(TAG, "运营位：" + posDescribe + "被删除了，无法展示");
            return;
        }

        Logging.d(TAG, "开始将活动展示到运营位：" + posDescribe);
        position.setContents(posContents);
    }

    private OppContent findDialogContent(OppPosition position, List<OppContent> posContents) {
        for (OppContent content : posContents) {
            if (content == null || content.activity == null || !content.canShow()) {
                continue;
            }
            String id = OppContent.generateId(content);
            if (position instanceof OppActFloatView || position instanceof PopupOppPosition) {
                String location;
                if (position instanceof OppActFloatView) {
                    location = ((OppActFloatView) position).location;
                } else {
                    location = ((PopupOppPosition) position).positionKey;
                }

                String dialogPages = content.activity.dialogPages;
                if (StringUtils.isBlank(dialogPages)) {
                    Logging.e(TAG, "活动：" + id + "的dialogPages为空，不能展示在悬浮窗运营位上");
                    continue;
                }

                if ("0".equals(dialogPages)) {
                    return content;
                }

                List<String> invalidDialogPages = Arrays.asList(dialogPages.split("\\|"));
                if (invalidDialogPages.contains("0")) {
                    return content;
                }

                if (invalidDialogPages.contains(location)) {
                    return content;
                }
            }
        }
        return null;
    }

    private List<OppContent> filterByPosId(int posId, List<Opp> opps) {
        List<OppContent> result = new ArrayList<>();
        if (ListUtils.isNotEmpty(opps)) {
            for (Opp opp : opps) {
                if (opp != null && opp.posId == posId && !ListUtils.isEmpty(opp.posContent)) {
                    for (OppContent content : opp.posContent) {
                        if (content != null && content.activity != null) {
                            content.activity.posId = posId;
                            if (content.canShow()) {
                                result.add(content);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
}
