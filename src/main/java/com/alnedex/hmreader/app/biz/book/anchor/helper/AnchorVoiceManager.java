/*
 * Converts a user's saved voice into the VirtualResult the player uses, and runs the flow that
 * deletes such a voice. showDeleteDialog rejects self-made voices that cannot be deleted with a
 * toast, calls onDeleteStart and picks a warning message. On confirmation it calls
 * deleteUserVoice, which checks DeleteCallback.canDelete and calls one of two KeepVoiceApi
 * endpoints. On success, on the main thread, it reports a stat, clears the matching player anchor,
 * queues removal from AnchorPreferences and calls onDeleted. Any failure calls onDeleteFailed.
 */
package com.alnedex.hmreader.app.biz.book.anchor.helper;


import io.reactivex.schedulers.Schedulers;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.AnchorPreferences;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorIdentifierInfo;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.keepvoice.KeepVoiceApi;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.local.KeepVoiceStat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class AnchorVoiceManager {

    /**
     * A user voice gets a hand-built anchor with one identifier in TTS_USER_VOICE mode, keyed by
     * vcn and authId, and its tag holds the batchId. Any other voice type is converted by
     * convert2VirtualAnchor, and VirtualAnchorHelper.chooseResult picks the result.
     */
    public static VirtualResult convertToVirtualResult(HMUserVoice keepVoice) {
        VirtualResult virtualResult;
        if (keepVoice.type == HMUserVoice.TYPE_USER_VOICE) {
            VirtualAnchor virtualAnchor = new VirtualAnchor();
            if (keepVoice.src == HMUserVoice.SOURCE_MINE) {
                virtualAnchor.type = VirtualAnchor.TYPE_USER_VOICE_MINE;
            } else {
                virtualAnchor.type = VirtualAnchor.TYPE_USER_VOICE_TA;
            }
            virtualAnchor.name = keepVoice.voiceName;
            virtualAnchor.id = keepVoice.vcn;
            virtualAnchor.iconUrl = keepVoice.iconUrl;

            VirtualAnchorIdentifierInfo identifierInfo = new VirtualAnchorIdentifierInfo();
            identifierInfo.voiceName = keepVoice.vcn;
            identifierInfo.audioMode = VirtualAnchorIdentifierInfo.TTS_USER_VOICE;
            identifierInfo.authId = keepVoice.authId;
            List<VirtualAnchorIdentifierInfo> identifierInfos = new ArrayList<>();
            identifierInfos.add(identifierInfo);
            virtualAnchor.identifers = identifierInfos;
            virtualAnchor.certStatus = keepVoice.certStatus;
            virtualAnchor.tag = keepVoice.batchId;

            virtualResult = new VirtualResult(virtualAnchor, identifierInfo);
        } else {
            VirtualAnchor virtualAnchor = keepVoice.convert2VirtualAnchor();
            virtualResult = VirtualAnchorHelper.chooseResult(virtualAnchor);
        }
        return virtualResult;
    }

    /**
     * The checks apply only to self-made voices: pending review or review-cancel, recommended, or
     * third-party owned. Each of these shows a toast and stops before onDeleteStart. Voices made
     * by others skip all these checks.
     */
    public static void showDeleteDialog(Context context, final HMUserVoice userVoice, final DeleteCallback callback) {
        boolean allowDelete;
        if (userVoice.isMadeByMyself()) {
            if (userVoice.reviewRecomdStatus() || userVoice.cancelReviewRecomdStatus()) {
                HMToast.show(context, "待审核的主播暂不支持删除");
                return;
            } else if (userVoice.recomdStatus()) {
                HMToast.show(context, "推荐中主播暂不支持删除");
                return;
            } else if (userVoice.owner == HMUserVoice.OWNER_TYPE_TA) {
                HMToast.show(context, "该主播来自第三方，不支持删除");
                return;
            }
        }

        // Fires before the dialog, so it runs even if the user then cancels.
        if (callback != null) {
            callback.onDeleteStart();
        }

        PlayerService player = HMApp.getPlayer();
        String message;
        allowDelete = true;
        // When the playing anchor's id equals vcn, the in-use warning is kept and allowDelete
        // stops the code below from replacing it; deletion itself is still offered. vcn must be
        // non-null whenever an anchor is playing.
        if (player != null) {
            VirtualResult playingAnchor = player.getAnchor();
            if (playingAnchor != null && playingAnchor.virtualAnchor != null && userVoice.vcn.equals(playingAnchor.virtualAnchor.id)) {
                message = "该主播正在使用，确认删除将无法继续使用，确认删除？";
                allowDelete = false;
            } else {
                message = null;
            }
        } else {
            message = null;
        }
        if (allowDelete) {
            // Own voices are worded by whether making the voice succeeded, and others get a plain
            // confirmation.
            if (userVoice.src == HMUserVoice.SOURCE_MINE) {
                if (userVoice.isSuccess()) {
                    message = "删除后将无法使用该主播，领取该主播的好友也无法继续使用该主播，确认删除？";
                } else {
                    message = "该主播已制作失败，确认删除？";
                }
            } else {
                message = "删除后将无法使用该主播，确认删除？";
            }
        }

        final AlertDialog alertDialog = new AlertDialog(context);
        alertDialog.setMessage(message);
        alertDialog.setLeftButton("取消");
        // Only this button reaches deleteUserVoice. Cancel calls no further callback.
        alertDialog.setRightButton("删除", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteUserVoice(userVoice, callback);
            }
        });
        alertDialog.show();
    }

    /**
     * Returns silently when there is no callback or canDelete refuses. SOURCE_MINE voices go to
     * updateVoiceName; other voices go to uploadVoiceInfo with their type. Results are observed on
     * the main thread.
     */
    @SuppressLint("CheckResult")
    private static void deleteUserVoice(final HMUserVoice userVoice, final DeleteCallback callback) {
        if (callback == null || !callback.canDelete(userVoice)) {
            return;
        }

        boolean localAnchor = userVoice.src == HMUserVoice.SOURCE_MINE;

        KeepVoiceApi keepVoiceApi = ModuleRegistry.getKeepVoiceModule().getUserVoiceModel();
        String userId = ModuleRegistry.getUserModule().getUserId();
        Observable<DTO<Void>> observable2 = localAnchor ? keepVoiceApi.updateVoiceName(userId, userVoice.batchId)
                                                : keepVoiceApi.uploadVoiceInfo(userId, userVoice.batchId, String.valueOf(userVoice.type));
        observable2.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<DTO<Void>>() {
                        @Override
                        public void accept(DTO<Void> dto) throws Exception {
                            // On success the steps run in order: stat, player anchor, stored
                            // preference, then onDeleted. An unsuccessful DTO and a thrown error
                            // both end in onDeleteFailed.
                            if (dto.success()) {
                                KeepVoiceStat.reportVoiceBatchRemove(userVoice.batchId);
                                clearPlayingAnchor(userVoice);
                                removeAnchorFromBook(userVoice);

                                if (callback != null) {
                                    callback.onDeleted(userVoice);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onDeleteFailed(userVoice);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (callback != null) {
                                callback.onDeleteFailed(userVoice);
                            }
                        }
                    });
    }

    /**
     * Matches through convertToVirtualResult and VirtualAnchorHelper.isSameResult, not by id
     * alone, and clears the player's anchor only on a match.
     */
    private static void clearPlayingAnchor(HMUserVoice userVoice) {
        PlayerService player = HMApp.getPlayer();
        if (player != null) {
            VirtualResult playingAnchor = player.getAnchor();
            if (playingAnchor != null) {
                VirtualResult deleteVirtualResult = convertToVirtualResult(userVoice);
                if (deleteVirtualResult != null && VirtualAnchorHelper.isSameResult(playingAnchor, deleteVirtualResult)) {
                    player.setAnchor((VirtualResult) null);
                }
            }
        }
    }

    /**
     * Handed to CommonExecutor as a Runnable rather than run inline in the main-thread subscriber.
     */
    private static void removeAnchorFromBook(final HMUserVoice userVoice) {
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AnchorPreferences.getInstance().clearLastUsedAnchorById(userVoice.vcn);
            }
        });
    }

    /**
     * From showDeleteDialog, the calls come in this order: onDeleteStart, then canDelete after
     * confirmation, then onDeleted or onDeleteFailed once the request is made.
     */
    public interface DeleteCallback {
        void onDeleteStart();
        boolean canDelete(HMUserVoice userVoice);
        void onDeleted(HMUserVoice userVoice);
        void onDeleteFailed(HMUserVoice userVoice);
    }
}
