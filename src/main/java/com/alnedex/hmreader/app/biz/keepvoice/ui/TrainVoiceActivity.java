/*
 * Voice-training screen. onCreate enables JavaScript in a WebView with a JSInterface bridge and
 * asks VoiceTokenPresenter for a token. Once the token arrives, the platform voice trainer runs
 * training in that WebView. It calls back here for the record permission, submitted tasks, errors
 * and page close. A single static listener, set by start, hears about the created task and, when
 * the screen is destroyed, about finish or cancel. A second start replaces the listener, so only
 * the latest screen reports to its caller.
 */
package com.alnedex.hmreader.app.biz.keepvoice.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.iflytek.lab.util.Logging;
import com.iflytek.voiceplatform.VoicePlatform;
import com.iflytek.voiceplatform.entities.TrainMode;
import com.iflytek.voiceplatform.entities.TrainTask;
import com.iflytek.voiceplatform.interfaces.ITrainListener;
import com.iflytek.voiceplatform.train.IPermissionResultListener;
import com.iflytek.voiceplatform.train.IVoiceTrainAbility;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity;
import com.alnedex.hmreader.app.biz.keepvoice.JSInterface;
import com.alnedex.hmreader.app.biz.keepvoice.KeepVoicePreference;
import com.alnedex.hmreader.app.biz.keepvoice.R;
import com.alnedex.hmreader.app.biz.keepvoice.VoiceTrainListener;
import com.alnedex.hmreader.app.biz.keepvoice.domain.Token;
import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainSubTask;
import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainTask;
import com.alnedex.hmreader.app.biz.keepvoice.presenter.VoiceTokenPresenter;
import com.alnedex.hmreader.app.biz.keepvoice.view.TokenCallback;
import com.alnedex.hmreader.common.permission.PermissionRequester;
import com.alnedex.hmreader.common.permission.interceptor.PermissionCallback;
import com.alnedex.hmreader.common.permission.model.PermissionResult;
import com.alnedex.hmreader.common.permission.util.PermissionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 声音训练页：取得留声机token后，在WebView里进行录音、上传和训练
 */
public class TrainVoiceActivity extends HMThemeBaseActivity implements TokenCallback, ITrainListener, IVoiceTrainAbility {

    private static final String TAG = "KeepVoiceModule";
    /**
     * Preference key for the batch id of the last submitted task.
     */
    private static final String KEY_RECENT_TASK = "recent.task.id";

    /**
     * 一次只有一个训练页，监听者随startTrain传入
     */
    private static VoiceTrainListener sListener;

    private WebView webView;
    private VoiceTokenPresenter tokenPresenter;
    /**
     * Set once onTrainFinish records a task. It decides whether onDestroy reports finish or
     * cancel.
     */
    private boolean taskCreated;

    public static void start(Activity activity, VoiceTrainListener listener, HashMap<String, String> extraValues) {
        // Replaces any listener left by an earlier screen. onDestroy clears it again.
        sListener = listener;
        Intent intent = new Intent(activity, TrainVoiceActivity.class);
        if (extraValues != null) {
            // Each entry becomes a string intent extra under its own key. A null map adds nothing.
            for (Map.Entry<String, String> entry : extraValues.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        activity.startActivity(intent);
    }

    /**
     * 最近一次训练任务的id，训练完成前为空串
     */
    public static String getRecentTaskId() {
        return KeepVoicePreference.getInstance().getString(KEY_RECENT_TASK, "");
    }

    public static void stopTrain() {
        // Delegates to the platform trainer. onDestroy makes the same call.
        VoicePlatform.getVoiceTrainer().stopTrain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keepvoice_activity_train);
        webView = (WebView) findViewById(R.id.webview);
        // JavaScript must be on for the page to reach the HMKeepVoice bridge added next.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JSInterface(this), "HMKeepVoice");

        tokenPresenter = new VoiceTokenPresenter();
        tokenPresenter.attachView(this);
        // Training waits for the token. The outcome arrives in onTokenReceived or onTokenFailed.
        tokenPresenter.loadToken();
    }

    @Override
    public void onTokenReceived(Token token) {
        // This screen is registered as the trainer's ability, for the permission check and
        // request, before training starts in the WebView.
        VoicePlatform.getVoiceTrainer().setVoiceTrainAbility(this);
        // This runs again whenever a phone bind reloads the token, which starts training once
        // more.
        VoicePlatform.getVoiceTrainer().startTrain(webView, ModuleRegistry.getUserModule().getUserId(),
                token.token, TrainMode.PERSON_VOICE, this);
    }

    @Override
    public void onTokenFailed(String errorCode, String errorMsg) {
        Logging.d(TAG, "获取Token失败：[" + errorCode + "，" + errorMsg + "]");
        // The failure is reported and the screen closes. Because no task was created, onDestroy
        // then also sends a cancel.
        if (sListener != null) {
            sListener.onError(errorCode, errorMsg);
        }
        finish();
    }

    @Override
    public boolean hasRecordPerssion() {
        return PermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 训练页要录音而没有录音权限：经应用的权限申请向用户要
     */
    @Override
    public void requestRecordPermission(final IPermissionResultListener listener) {
        PermissionRequester.request(this, Collections.singletonList(Manifest.permission.RECORD_AUDIO), new PermissionCallback() {
            @Override
            public void onResult(List<PermissionResult> results) {
                // Checks the permission again rather than reading the results list. The listener
                // gets onSuccess only if recording is granted now.
                if (hasRecordPerssion()) {
                    listener.onSuccess();
                } else {
                    listener.onError();
                }
            }
        });
    }

    /**
     * 训练任务提交成功：记下任务，通知监听者
     */
    @Override
    public void onTrainFinish(List<TrainTask> trainList) {
        // When no tasks come back, nothing is recorded and taskCreated stays false, so closing the
        // screen later counts as a cancel.
        if (trainList == null || trainList.isEmpty()) {
            return;
        }
        String userId = ModuleRegistry.getUserModule().getUserId();
        VoiceTrainTask task = new VoiceTrainTask();
        task.mCreateTime = System.currentTimeMillis();
        task.mUserId = userId;
        // The first task's id doubles as the batch id. For example, tasks with ids a and b give
        // batch a with two sub-tasks.
        task.mBatchId = trainList.get(0).getId();
        task.mSubTasks = new ArrayList<>();
        for (TrainTask trainTask : trainList) {
            VoiceTrainSubTask subTask = new VoiceTrainSubTask(trainTask.getId(), trainTask.getType());
            // Every sub-task gets the batch's creation time and user.
            subTask.mCreateTime = task.mCreateTime;
            subTask.mUserId = userId;
            task.mSubTasks.add(subTask);
        }
        // Saved asynchronously as the most recent batch, which getRecentTaskId returns.
        KeepVoicePreference.getInstance().putStringAsync(KEY_RECENT_TASK, task.mBatchId);
        taskCreated = true;
        if (sListener != null) {
            sListener.onTaskCreated(task);
        }
    }

    @Override
    public void onTrainError(String errorCode, String errorMsg) {
        // Training errors are only passed on, and the screen stays open.
        if (sListener != null) {
            sListener.onError(errorCode, errorMsg);
        }
    }

    /**
     * 训练页面要求关闭
     */
    @Override
    public void onPageFinish() {
        finish();
    }

    @Override
    protected void onDestroy() {
        tokenPresenter.detachView();
        // Training is stopped however the screen was closed.
        VoicePlatform.getVoiceTrainer().stopTrain();
        if (sListener != null) {
            // Exactly one of finish or cancel is sent. The static listener is then dropped, so the
            // next start begins fresh.
            if (taskCreated) {
                sListener.onFinish();
            } else {
                sListener.onCancel();
            }
            sListener = null;
        }
        super.onDestroy();
    }

    /**
     * 训练页要求绑定手机号，绑定后按新的手机号重新取token
     */
    public void phoneBind(String phoneNum) {
        // Runs on the UI thread because it opens the bind flow from this screen. The bind uses the
        // user module's own flow, and phoneNum is not read.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ModuleRegistry.getUserModule().bindPhoneNo(TrainVoiceActivity.this, new ResultHandler() {
                    @Override
                    public void handleResult(int resultCode, Intent data) {
                        // Only a successful bind reloads the token, which restarts training
                        // through onTokenReceived.
                        if (resultCode == RESULT_OK) {
                            tokenPresenter.loadToken();
                        }
                    }
                });
            }
        });
    }

    public void viewUserAgreements(String userAgreementPage) {
        // Opens the given agreement page in HMWebViewActivity.
        HMWebViewActivity.start((Context) this, "", userAgreementPage);
    }
}
