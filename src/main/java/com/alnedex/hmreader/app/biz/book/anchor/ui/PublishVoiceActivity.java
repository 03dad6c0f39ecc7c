/*
 * Lets the user choose a text, either from the server's list or one they write themselves, play it
 * in the passed voice, and submit it for publishing. publish() starts it with the voice in the
 * "voice" extra. onCreate reads that voice back, builds the player and the adapter, and then loads
 * the server texts. Play taps on a card go to VoicePlayerController, and the whole list is redrawn
 * after each tap and on each setPlayStatus call. Opening the editor and publishing both stop
 * playback first. Publishing sends the selected item's content together with the voice's batchId
 * and the current user id.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.anchor.action.VoicePlayerController;
import com.alnedex.hmreader.app.biz.book.anchor.bean.AudioTextEx;
import com.alnedex.hmreader.app.biz.keepvoice.KeepVoiceApi;
import com.alnedex.hmreader.app.biz.keepvoice.domain.AudioText;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.local.KeepVoiceStat;
import com.alnedex.hmreader.app.rx.ResultDto;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 发布留声：选一段文本（或自己编辑一段），试听后提交发布申请
 */
public class PublishVoiceActivity extends HMBaseActivity implements View.OnClickListener {

    /**
     * The voice read from the "voice" extra; its batchId goes into the publish request and it is
     * handed to both the player and the edit dialog.
     */
    private HMUserVoice userVoice;
    private KeepVoiceApi voiceModel;
    private VoicePlayerController player;
    private AudioTextAdapter adapter;
    /**
     * The same list instance is given to the adapter, so texts that loadTexts appends appear once
     * notifyDataSetChanged runs.
     */
    private List<AudioTextEx> items = new ArrayList<>();

    /**
     * The log bundle is copied in first and "voice" is put after it, so a "voice" key inside the
     * bundle is overwritten by the voice.
     */
    public static void publish(HMBaseActivity activity, HMUserVoice userVoice, Bundle logBundle) {
        Intent intent = new Intent(activity, PublishVoiceActivity.class);
        if (logBundle != null) {
            intent.putExtras(logBundle);
        }
        intent.putExtra("voice", userVoice);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_voice);
        userVoice = (HMUserVoice) getIntent().getSerializableExtra("voice");
        voiceModel = ModuleRegistry.getKeepVoiceModule().getUserVoiceModel();
        // The player needs the voice set on the line above, so this order has to stay.
        player = new VoicePlayerController(this, userVoice);

        RecyclerView listView = (RecyclerView) findViewById(R.id.audio_text_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // Cards show the item's raw content as their text, and each card asks the player for its
        // state by list index.
        adapter = new AudioTextAdapter(this, (ScrollView) findViewById(R.id.scroll_view), items,
                new AudioTextAdapter.TextBuilder() {
                    @Override
                    public String buildText(int index, AudioTextEx item) {
                        return item.content;
                    }
                }, new AudioTextAdapter.PlayController() {
                    @Override
                    public void onClickPlay(int index, AudioTextEx item) {
                        // After a toggle every card is redrawn, because any other card that was
                        // playing has to show that it stopped.
                        player.togglePlay(index, item.content);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public int getPlayState(int index, AudioTextEx item) {
                        return player.getPlayStatus(index);
                    }
                });
        listView.setAdapter(adapter);
        findViewById(R.id.btn_add_text).setOnClickListener(this);
        findViewById(R.id.btn_publish).setOnClickListener(this);
        // This runs last because the load callbacks use the adapter.
        loadTexts();
    }

    @SuppressLint("CheckResult")
    private void loadTexts() {
        // Results are observed on the main thread because they change items and notify the
        // adapter.
        voiceModel.queryAudioTexts().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DTO<List<AudioText>>>() {
            @Override
            public void accept(DTO<List<AudioText>> dto) throws Exception {
                // A reply that is not a success, or has no data, changes nothing and shows
                // nothing; only a thrown error shows the load-failed toast.
                if (dto.success() && dto.data != null) {
                    for (AudioText text : dto.data) {
                        // Numbers continue from the current list size: on an empty list three
                        // texts become 1, 2 and 3.
                        items.add(new AudioTextEx(items.size() + 1, text));
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                showToast(getString(R.string.publish_voice_load_failed));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_text) {
            // Playback is stopped before the dialog opens, so no card keeps playing during the
            // edit.
            player.stop();
            // The existing draft (possibly null) is passed so the dialog edits it instead of
            // creating a second draft.
            AudioTextEditDialog.show(this, userVoice, adapter.findDraftItem(), player, new AudioTextEditDialog.OnAudioEditListener() {
                @Override
                public void onAudioEdited(AudioTextEx audioTextEx, String content) {
                    // A null item means there was no draft yet; a new one numbered 0 is put at the
                    // top of the list.
                    if (audioTextEx == null) {
                        audioTextEx = new AudioTextEx(0, null);
                        adapter.prependItem(audioTextEx);
                    }
                    audioTextEx.content = content;
                    // mShowText is reset to null each time content is replaced.
                    audioTextEx.mShowText = null;
                    adapter.notifyDataSetChanged();
                }
            });
        } else if (v.getId() == R.id.btn_publish) {
            publishSelected();
        }
    }

    @SuppressLint("CheckResult")
    private void publishSelected() {
        AudioTextEx selected = adapter.getSelectedItem();
        // With no selection the method returns before the stat report, so nothing is counted.
        if (selected == null) {
            showToast(getString(R.string.publish_voice_select_text));
            return;
        }
        // The publish stat is reported before the request, so it is counted even if the request
        // fails.
        KeepVoiceStat.reportVoicePublish();
        player.stop();
        // The loading dialog is hidden on both the result path and the error path.
        showLoadingDialog(false);
        voiceModel.shareVoice(ModuleRegistry.getUserModule().getUserId(), userVoice.batchId, selected.content)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultDto<Void>>() {
                    @Override
                    public void accept(ResultDto<Void> result) throws Exception {
                        hideLoadingDialog();
                        if (result.success()) {
                            showToast(getString(R.string.publish_voice_submitted));
                            // The page closes only on success; on failure it shows the server
                            // message and stays open so the user can retry.
                            finish();
                        } else {
                            showToast(result.message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoadingDialog();
                        showToast(getString(R.string.network_not_available));
                    }
                });
    }

    /**
     * 播放状态变化时刷新对应的文本卡片
     */
    public void setPlayStatus(int index, int state) {
        // index and state are not used; the whole list is redrawn because each card reads its
        // state from the player.
        adapter.notifyDataSetChanged();
    }

    public void showPlayError() {
        showToast(getString(R.string.publish_voice_play_error));
    }

    @Override
    public void onBackPressed() {
        // The cancel stat is reported only on Back, not when the page finishes after a successful
        // publish.
        KeepVoiceStat.reportVoiceCancel();
        super.onBackPressed();
    }
}
