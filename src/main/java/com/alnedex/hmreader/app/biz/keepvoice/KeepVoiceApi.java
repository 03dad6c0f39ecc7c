/*
 * Declares the voice module's server calls as RxJava Observables, each emitting a DTO or ResultDto
 * envelope around its payload, and IKeepVoiceModule.getUserVoiceModel hands out an implementation.
 * The calls cover paging through received voices, fetching audio texts, submitting and auditing a
 * training task, renaming, reporting and sharing voices, querying a share report and uploading an
 * avatar.
 */
package com.alnedex.hmreader.app.biz.keepvoice;

import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.keepvoice.domain.AudioText;
import com.alnedex.hmreader.app.biz.keepvoice.domain.AuditResult;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMReceiveListResp;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.domain.ShareReportItem;
import com.alnedex.hmreader.app.biz.user.domain.UploadAvatar;
import com.alnedex.hmreader.app.rx.ResultDto;

import java.util.List;

import io.reactivex.Observable;

public interface KeepVoiceApi {

    Observable<DTO<HMReceiveListResp>> queryReceiveList(String phoneNum, int pageNo, int pageSize, String uid);

    Observable<DTO<List<AudioText>>> queryAudioTexts();

    Observable<DTO<Void>> submitTrainTask(String baseUrl, String token, String authorPic, String recordStudio, String voiceName);

    Observable<DTO<Void>> uploadVoiceInfo(String trainTaskId, String userName, String company);

    Observable<DTO<Void>> updateVoiceName(String voiceId, String name);

    /**
     * The audit, report and share calls return ResultDto rather than DTO, so their callers unwrap
     * a different envelope.
     */
    Observable<ResultDto<AuditResult>> queryAuditResult(String taskId);

    Observable<DTO<List<HMUserVoice>>> queryVoicesByState(String state, boolean filter);

    Observable<ResultDto<Void>> reportVoice(String userName, String voiceId, String reason);

    Observable<DTO<ShareReportItem>> queryShareReport(String phoneNum, String role);

    Observable<ResultDto<Void>> shareVoice(String voiceId, String fromPhone, String toPhone);
    Observable<DTO<UploadAvatar>> uploadAvatar(String baseUrl, String avatarPath);

}
