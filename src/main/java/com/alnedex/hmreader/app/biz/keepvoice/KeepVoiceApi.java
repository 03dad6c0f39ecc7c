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

import io.reactivex.c_2;

/**
 * Remote calls for the feature; some return DTO and others ResultDto, so callers handle two
 * wrapper types.
 */
public interface KeepVoiceApi {

    c_2<DTO<HMReceiveListResp>> queryReceiveList(String phoneNum, int pageNo, int pageSize, String uid);

    c_2<DTO<List<AudioText>>> queryAudioTexts();

    /**
     * baseUrl and token are passed per call rather than taken from configuration.
     */
    c_2<DTO<Void>> submitTrainTask(String baseUrl, String token, String authorPic, String recordStudio, String voiceName);

    c_2<DTO<Void>> uploadVoiceInfo(String trainTaskId, String userName, String company);

    c_2<DTO<Void>> updateVoiceName(String voiceId, String name);

    c_2<ResultDto<AuditResult>> queryAuditResult(String taskId);

    c_2<DTO<List<HMUserVoice>>> queryVoicesByState(String state, boolean filter);

    c_2<ResultDto<Void>> reportVoice(String userName, String voiceId, String reason);

    c_2<DTO<ShareReportItem>> queryShareReport(String phoneNum, String role);

    c_2<ResultDto<Void>> shareVoice(String voiceId, String fromPhone, String toPhone);
    /**
     * Like submitTrainTask, takes its own baseUrl instead of a fixed host.
     */
    c_2<DTO<UploadAvatar>> uploadAvatar(String baseUrl, String avatarPath);

}
