/*
 * Debug screen whose buttons fire one-off calls into the keep-voice module, its training task
 * store, the event bus, the share module and the preference store. onCreate sets the layout and
 * then wires every button, and each handler builds its own request objects on each tap, so the
 * only state kept between taps is the resultText view. Voice and task query results are written to
 * resultText, and voice results also to the log under the "KeepVoiceModule" tag. Training and
 * token results go only to the log. The other buttons post an event, share, write a preference or
 * build local objects.
 */
package com.alnedex.hmreader.app.biz.keepvoice.debug.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.keepvoice.KeepVoicePreference;
import com.alnedex.hmreader.app.biz.keepvoice.R;
import com.alnedex.hmreader.app.biz.keepvoice.VoiceTrainListener;
import com.alnedex.hmreader.app.biz.keepvoice.store.VoiceTrainTaskStore;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.domain.Token;
import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainSubTask;
import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainTask;
import com.alnedex.hmreader.app.biz.keepvoice.presenter.VoiceTokenPresenter;
import com.alnedex.hmreader.app.biz.keepvoice.view.TokenCallback;
import com.alnedex.hmreader.app.event.TitleContentEvent;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DebugActivity extends HMThemeBaseActivity {

    /**
     * Output area for the voice and task queries. It is assigned inside bindDebugButtons and read
     * only from subscribe callbacks, which run after a tap.
     */
    private TextView resultText;

    /**
     * Opens this screen from the given activity with a plain explicit intent and no extras.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, DebugActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the two bind calls. They look up every button with
        // findViewById, which returns null before setContentView, so setOnClickListener would
        // throw.
        setContentView(R.layout.keepvoice_activity_debug);

        bindDebugButtons();
        bindTokenButton();
    }

    private void bindTokenButton() {
        findViewById(R.id.btn_query_token).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new presenter and callback are created on every tap, and the token or the
                // error code and message reach only the log, never resultText.
                VoiceTokenPresenter presenter = new VoiceTokenPresenter();
                TokenCallback callback = new TokenCallback() {

                    @Override
                    public void onTokenReceived(Token token) {
                        Logging.d("KeepVoiceModule", "获取Token成功：" + token.token);
                    }

                    @Override
                    public void onTokenFailed(String errorCode, String errorMsg) {
                        Logging.d("KeepVoiceModule", "获取Token失败：[" + errorCode + "，" + errorMsg + "]");
                    }
                };
                presenter.attachView(callback);
                presenter.loadToken();
            }
        });
    }

    private void bindDebugButtons() {
        ((Button) findViewById(R.id.btn_voice_train)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty text-info map is passed, so training starts with no extra text fields.
                HashMap<String, String> textInfo = new HashMap<>();
                ModuleRegistry.getKeepVoiceModule().startTrain(DebugActivity.this, new VoiceTrainListener() {
                    @Override
                    public void onTaskCreated(VoiceTrainTask task) {
                        Logging.d("KeepVoiceModule", "训练结束");
                    }

                    @Override
                    public void onError(String code, String msg) {
                        Logging.d("KeepVoiceModule", "训练错误：" + code + "/" + msg);
                    }

                    @Override
                    public void onCancel() {
                        Logging.d("KeepVoiceModule", "训练取消");
                    }

                    @Override
                    public void onFinish() {

                    }
                }, textInfo);
            }
        });

        findViewById(R.id.btn_query_voices).setOnClickListener(new View.OnClickListener() {
            // CheckResult is suppressed because the Disposable returned by subscribe is dropped,
            // so this code never disposes the request.
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                Logging.d("KeepVoiceModule", "开始请求音库列表...");
                ModuleRegistry.getKeepVoiceModule()
                        .queryVoices()
                        .subscribe(new Consumer<DTO<List<HMUserVoice>>>() {
                            @Override
                            public void accept(DTO<List<HMUserVoice>> dto) throws Exception {
                                // There are three outcomes. A successful DTO with a non-empty list
                                // logs each voice and shows the whole list. A successful DTO with
                                // an empty list shows an empty-list note. An unsuccessful DTO
                                // shows its returnCode and message.
                                if (dto.success()) {
                                    if (ListUtils.isNotEmpty(dto.data)) {
                                        for (HMUserVoice voice : dto.data) {
                                            Logging.d("KeepVoiceModule", voice.toString());
                                        }
                                        resultText.setText(dto.data.toString());
                                        Logging.d("KeepVoiceModule", "查询音库列表成功");
                                    } else {
                                        resultText.setText("音库列表为空");
                                        Logging.d("KeepVoiceModule", "音库列表为空");
                                    }
                                } else {
                                    resultText.setText("查询音库列表失败：" + "code：" + dto.returnCode + "，message" + dto.message);
                                    Logging.e("KeepVoiceModule", "查询音库列表失败");
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Errors raised by the stream itself, rather than reported in an
                                // unsuccessful DTO, show only the throwable's message and are not
                                // logged.
                                resultText.setText("查询音库列表失败：" + throwable.getMessage());
                            }
                        });
            }
        });

        // Assigning this after the voice-query listener is set is enough, because that listener
        // reads resultText only inside callbacks that run after a tap, once onCreate has returned.
        resultText = findViewById(R.id.debug_text);
        findViewById(R.id.btn_query_task).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                // Uses the same success, empty and failure branches as the voice query, but
                // results are only shown on screen, not logged.
                VoiceTrainTaskStore.getInstance().getAllTasks()
                        .subscribe(new Consumer<DTO<List<VoiceTrainTask>>>() {
                            @Override
                            public void accept(DTO<List<VoiceTrainTask>> listDTO) throws Exception {
                                if (listDTO.success()) {
                                    if (ListUtils.isNotEmpty(listDTO.data)) {
                                        resultText.setText(listDTO.data.toString());
                                    } else {
                                        resultText.setText("训练任务列表为空");
                                    }
                                } else {
                                    resultText.setText("查询失败：" + "code：" + listDTO.returnCode + ", message：" + listDTO.message);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                resultText.setText("查询失败，" + throwable.getMessage());
                            }
                        });
            }
        });

        findViewById(R.id.btn_send_eventbus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts a new, empty TitleContentEvent under the KEEP_VOICE event type.
                EventBusManager.post(EventType.KEEP_VOICE, new TitleContentEvent());
            }
        });

        findViewById(R.id.btn_add_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a task holding two sub-tasks with fixed ids and user ids and the current
                // time. The first sub-task is of type TASK_TYPE_TTS and the second of type
                // TASK_TYPE_CHANGE_VOICE.
                List<VoiceTrainSubTask> subTaskList = new ArrayList<>();
                VoiceTrainSubTask subTask1 = new VoiceTrainSubTask();
                subTask1.setMTaskId("5b72b8c129ed3f8d2ba41dd6");
                subTask1.setMType(VoiceTrainSubTask.TASK_TYPE_TTS);
                subTask1.setMCreateTime(System.currentTimeMillis());
                subTask1.setMUserId("300000000000000001");

                VoiceTrainSubTask subTask2 = new VoiceTrainSubTask();
                subTask2.setMTaskId("5b72bac929ed3f8d2ba41df1");
                subTask2.setMType(VoiceTrainSubTask.TASK_TYPE_CHANGE_VOICE);
                subTask2.setMCreateTime(System.currentTimeMillis());
                subTask2.setMUserId("300000000000000001");

                subTaskList.add(subTask1);
                subTaskList.add(subTask2);

                VoiceTrainTask task = new VoiceTrainTask();
                task.mCreateTime = System.currentTimeMillis();
                task.mUserId = "200000000000000000000001";
                task.mBatchId = "d3279e952b5108ac";
                task.mSubTasks = subTaskList;
            }
        });

        findViewById(R.id.btn_share_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes null as the second argument to shareImage.
                ModuleRegistry.getShareModule().shareImage(DebugActivity.this, null);
            }
        });

        findViewById(R.id.btn_share_gift_anchor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        findViewById(R.id.btn_clear_sp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes true under the "is.show.edit.guide" key through the asynchronous put, so
                // the value may not be stored yet when onClick returns.
                KeepVoicePreference.getInstance().putBooleanAsync("is.show.edit.guide", true);
            }
        });
    }
}
