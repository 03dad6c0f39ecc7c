/*
 * Implements the voice module's repository on top of the static calls in the api package's
 * KeepVoiceApi, returning Observables for each interface method. Most methods forward one request
 * and convert the ResultDto into a DTO with copy(). Audio texts and user voice lists are read
 * through layers, in order: memory cache, local store or resources, then server. Data that came
 * from the server is written back to the lower layers. Text audit results are kept in a static LRU
 * cache keyed by content. The share report chains two requests and merges their data.
 */
package com.alnedex.hmreader.app.biz.keepvoice.repository;

import android.util.LruCache;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.keepvoice.domain.AudioText;
import com.alnedex.hmreader.app.biz.keepvoice.domain.AuditResult;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMReceiveListResp;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.domain.ShareReport;
import com.alnedex.hmreader.app.biz.keepvoice.domain.ShareReportItem;
import com.alnedex.hmreader.app.biz.keepvoice.api.KeepVoiceApi;
import com.alnedex.hmreader.app.biz.keepvoice.cache.AudioTextCache;
import com.alnedex.hmreader.app.biz.keepvoice.cache.UserVoiceCache;
import com.alnedex.hmreader.app.biz.keepvoice.store.KeepVoiceStore;
import com.alnedex.hmreader.app.biz.keepvoice.ui.TrainVoiceActivity;
import com.alnedex.hmreader.app.biz.user.domain.UploadAvatar;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * 留声模块的数据仓库实现
 */
public class VoiceRepositoryImpl implements com.alnedex.hmreader.app.biz.keepvoice.KeepVoiceApi {

    /**
     * Static, so every instance shares it for the life of the process; it holds up to 10 entries
     * keyed by the exact audited text, and the least recently used entry is evicted first.
     */
    private static LruCache<String, AuditResult> auditCache = new LruCache<>(10);

    @Override
    public Observable<DTO<List<HMUserVoice>>> queryVoicesByState(String userId, boolean state) {
        // The boolean is passed as forceRemoteData: true always requests the server, while false
        // tries the memory cache, then the local store, then the server. The task id is read from
        // TrainVoiceActivity at call time, not at subscription time.
        return loadUserVoices(userId, TrainVoiceActivity.getRecentTaskId(), state);
    }

    @Override
    public Observable<DTO<HMReceiveListResp>> queryReceiveList(String userId, int page, int pageSize,
                                                               String voiceId) {
        return requestReceiveList(userId, page, pageSize, voiceId);
    }

    @Override
    public Observable<DTO<Void>> updateVoiceName(String name, String voiceId) {
        // Sends name and voiceId through KeepVoiceApi.removeBatchReceive and turns the ResultDto
        // into a DTO with copy(); no cache is read or updated.
        return KeepVoiceApi.removeBatchReceive(name, voiceId)
                .flatMap(new Function<ResultDto<Void>, ObservableSource<DTO<Void>>>() {
                    @Override
                    public ObservableSource<DTO<Void>> apply(ResultDto<Void> result) throws Exception {
                        return Observable.just(result.copy());
                    }
                });
    }

    @Override
    public Observable<DTO<Void>> uploadVoiceInfo(final String taskId, String voiceLocalPath, String content) {
        // Forwards taskId, the local voice path and content to KeepVoiceApi.modifyBatchType, then
        // converts the result with copy().
        return KeepVoiceApi.modifyBatchType(taskId, voiceLocalPath, content)
                .flatMap(new Function<ResultDto<Void>, ObservableSource<DTO<Void>>>() {
                    @Override
                    public ObservableSource<DTO<Void>> apply(ResultDto<Void> result) throws Exception {
                        return Observable.just(result.copy());
                    }
                });
    }

    @Override
    public Observable<DTO<ShareReportItem>> queryShareReport(final String taskId, final String voiceId) {
        // Runs two requests in sequence: first the share report, then, only if that succeeds, the
        // voice for voiceId under the same taskId. The two answers are merged into one
        // ShareReportItem.
        return KeepVoiceApi.queryShareReport(taskId, voiceId)
                .flatMap(new Function<ResultDto<ShareReport>, ObservableSource<DTO<ShareReportItem>>>() {
                    @Override
                    public ObservableSource<DTO<ShareReportItem>> apply(ResultDto<ShareReport> result)
                            throws Exception {
                        if (result.success()) {
                            final ShareReport data = result.data;
                            if (null != data) {
                                // The report data may be null. It is only logged when present, and
                                // a null report still goes on into the second request and the
                                // merged item.
                                Logging.d("jdoe", "留声分享 参数shareReport:" + data.toString());
                            }
                            // voiceId is wrapped in a one-element array so the batch lookup can
                            // fetch a single voice.
                            return KeepVoiceApi
                                    .listVoicesByBatchIds(taskId, new String[]{voiceId}).flatMap(
                                            new Function<ResultDto<List<HMUserVoice>>, ObservableSource<DTO<ShareReportItem>>>() {
                                                @Override
                                                public ObservableSource<DTO<ShareReportItem>> apply(
                                                        ResultDto<List<HMUserVoice>> listResultDto)
                                                        throws Exception {
                                                    // Needs both a success and a non-empty list. Only
                                                    // the first voice in the list is used, and any
                                                    // further entries are ignored.
                                                    if (listResultDto.success()
                                                            && ListUtils.isNotEmpty(listResultDto.data)) {
                                                        ShareReportItem shareReportItem = new ShareReportItem();
                                                        shareReportItem.shareReport = data;
                                                        shareReportItem.hmUserVoice = listResultDto.data.get(0);
                                                        return Observable
                                                                .just(DTO.success(shareReportItem));
                                                    } else {
                                                        DTO<ShareReportItem> dto = new DTO<>();
                                                        // The failure is marked with error type 3 and
                                                        // carries the second call's return code and message,
                                                        // so callers can tell it apart from a failure of the
                                                        // first request.
                                                        dto.setErrorType(3);
                                                        dto.setBusiError(listResultDto.returnCode,
                                                                listResultDto.message);
                                                        return Observable.just(dto);
                                                    }
                                                }
                                            });
                        } else {
                            // The report request failed, so the voice lookup is skipped and the
                            // error is converted with copyExtInfo.
                            return Observable.just(result.copyExtInfo());
                        }
                    }
                });
    }

    @Override
    public Observable<DTO<Void>> submitTrainTask(final String taskId, String id, String name, String img,
                                             String filePath) {
        // Sends the training task fields to KeepVoiceApi.updateVoiceInfo and converts the answer
        // with copy(). Nothing is cached.
        return KeepVoiceApi.updateVoiceInfo(taskId, id, name, img, filePath)
                .flatMap(new Function<ResultDto<Void>, ObservableSource<DTO<Void>>>() {
                    @Override
                    public ObservableSource<DTO<Void>> apply(ResultDto<Void> result) throws Exception {
                        return Observable.just(result.copy());
                    }
                });
    }

    @Override
    public Observable<DTO<UploadAvatar>> uploadAvatar(String userId, String avatarPath) {
        // Uploads the image at avatarPath for userId and passes the converted result through
        // unchanged.
        return KeepVoiceApi.uploadAvatar(userId, avatarPath)
                .flatMap(new Function<ResultDto<UploadAvatar>, ObservableSource<DTO<UploadAvatar>>>() {
                    @Override
                    public ObservableSource<DTO<UploadAvatar>> apply(ResultDto<UploadAvatar> uploadAvatarResultDto)
                            throws Exception {
                        return Observable.just(uploadAvatarResultDto.copy());
                    }
                });
    }

    @Override
    public Observable<DTO<List<AudioText>>> queryAudioTexts() {
        // A non-empty memory cache answers at once without any request. A null or empty cache
        // falls through to the server.
        List<AudioText> cache = AudioTextCache.getCache();
        if (ListUtils.isNotEmpty(cache)) {
            return Observable.just(DTO.success(cache));
        }

        return
                KeepVoiceApi.listAudioTexts(null)
                        .flatMap(new Function<ResultDto<List<AudioText>>, ObservableSource<DTO<List<AudioText>>>>() {
                            @Override
                            public ObservableSource<DTO<List<AudioText>>> apply(
                                    ResultDto<List<AudioText>> listResultDto)
                                    throws Exception {
                                if (ListUtils.isNotEmpty(listResultDto.data)) {
                                    // 标记为服务端数据，后续过滤并保存到本地
                                    return Observable.just(listResultDto.copy().setTag(1));
                                } else {
                                    // The server returned no texts. The fallback reads saved
                                    // preferences first, then bundled resources, and returns error
                                    // 13 only when both are empty.
                                    List<AudioText> audioTextCache = KeepVoiceStore.readAudioTextsFromPrefs();
                                    if (ListUtils.isEmpty(audioTextCache)) {
                                        audioTextCache = KeepVoiceStore.readAudioTextsFromRes();
                                    }
                                    if (ListUtils.isNotEmpty(audioTextCache)) {
                                        return Observable.just(DTO.success(audioTextCache));
                                    } else {
                                        return Observable.just(DTO.<List<AudioText>>error(13));
                                    }
                                }
                            }
                        })
                        .flatMap(new Function<DTO<List<AudioText>>, ObservableSource<DTO<List<AudioText>>>>() {
                            @Override
                            public ObservableSource<DTO<List<AudioText>>> apply(DTO<List<AudioText>> result)
                                    throws Exception {
                                // Every successful result, whether it came from the server or from
                                // a fallback, becomes the memory cache. Filtering and saving to
                                // the store happen only for results tagged in the previous stage.
                                if (result.success()) {
                                    AudioTextCache.setCache(result.data);
                                    // Only the server branch above sets a tag, so text read from
                                    // preferences or resources is not saved to the store again.
                                    if (null != result.tag) {
                                        result.data = filterValidTexts(result.data);
                                        KeepVoiceStore.saveAudioTexts(result.data);
                                    }
                                }
                                return Observable.just(result);
                            }
                        });
    }


    /**
     * 过滤掉字段不完整的数据
     */
    private static List<AudioText> filterValidTexts(List<AudioText> audioTexts) {
        // A null or empty list is returned as is. Otherwise it keeps the entries that are non-null
        // and have non-blank content, e.g. [A("hi"), B("  "), null] becomes [A].
        return ListUtils.isEmpty(audioTexts) ? audioTexts :
                ListUtils.filter(audioTexts, new ListUtils.Check<AudioText>() {
                    @Override
                    public boolean check(AudioText audioText, int position) {
                        return null != audioText && StringUtils.isNotBlank(audioText.content);
                    }
                });
    }

    @Override
    public Observable<ResultDto<Void>> shareVoice(String batchId, String voiceId, String receiverId) {
        // Publishes the voice to receiverId through publishVoice. The last argument is always
        // null, and the raw ResultDto is returned without conversion.
        return KeepVoiceApi.publishVoice(batchId, voiceId, receiverId, null);
    }

    @Override
    public Observable<ResultDto<Void>> reportVoice(String batchId, String voiceId, String reportReason) {
        // Sends the report reason through cancelPublish and returns its raw ResultDto.
        return KeepVoiceApi.cancelPublish(batchId, voiceId, reportReason, null);
    }

    @Override
    public Observable<ResultDto<AuditResult>> queryAuditResult(final String content) {
        // On a cache hit, a ResultDto built with 0 is returned with the cached data and no request
        // is made.
        AuditResult cachedResult = auditCache.get(content);
        if (null != cachedResult) {
            ResultDto<AuditResult> resultDto = new ResultDto<>(0);
            resultDto.data = cachedResult;
            return Observable.just(resultDto);
        }

        // The single content string is wrapped in a one-element AudioText list, with name "0", so
        // the batch audit endpoint can check it.
        final AudioText audioText = new AudioText();
        audioText.name = "0";
        audioText.content = content;
        List<AudioText> texts = new ArrayList<>(1);
        texts.add(audioText);
        return KeepVoiceApi.auditTexts(texts, null).flatMap(
                new Function<ResultDto<List<AuditResult>>, ObservableSource<ResultDto<AuditResult>>>() {
                    @Override
                    public ObservableSource<ResultDto<AuditResult>> apply(
                            ResultDto<List<AuditResult>> listResultDto)
                            throws Exception {
                        // copy2 carries the status over. Only a successful answer is cached,
                        // taking the first element under the original content, so failures are
                        // requested again next time.
                        ResultDto<AuditResult> resultDto = listResultDto.copy2();
                        if (listResultDto.success()) {
                            resultDto.data = listResultDto.data.get(0);
                            auditCache.put(content, resultDto.data);
                        }
                        return Observable.just(resultDto);
                    }
                });
    }

    private Observable<DTO<List<HMUserVoice>>> loadUserVoices(final String userId,
                                                              final String taskId, boolean forceRemoteData) {
        // The forced path writes the server data to the memory cache and starts a save of the raw
        // body to the local store. It does both without checking success or emptiness. The save is
        // subscribed to separately and runs without being awaited.
        if (forceRemoteData) {
            return KeepVoiceApi.listUserVoices(userId, taskId).flatMap(
                    new Function<ResultDto<List<HMUserVoice>>, ObservableSource<DTO<List<HMUserVoice>>>>() {

                        @Override
                        public ObservableSource<DTO<List<HMUserVoice>>> apply(
                                ResultDto<List<HMUserVoice>> result) throws Exception {
                            Logging.d("KeepVoiceModule", "强制从服务端获取个性化音库列表数据成功，更新内存和本地缓存");
                            UserVoiceCache.setCachedUserVoices(result.data);
                            KeepVoiceStore.saveUserVoices(result.rawBody)
                                    .subscribe();
                            return Observable.just(result.copy());
                        }
                    });
        }

        return Observable
                .create(new ObservableOnSubscribe<DTO<List<HMUserVoice>>>() {
                    @Override
                    public void subscribe(ObservableEmitter<DTO<List<HMUserVoice>>> e) throws Exception {
                        // The memory lookup runs inside create, so it happens at subscription time
                        // rather than when this method is called.
                        DTO<List<HMUserVoice>> result = new DTO<>();
                        result.data = UserVoiceCache.getCachedUserVoices();
                        result.tag = "1";
                        RxUtils.onNextAndComplete(e, result);
                    }
                })
                .flatMap(new Function<DTO<List<HMUserVoice>>, ObservableSource<DTO<List<HMUserVoice>>>>() {

                    @Override
                    public ObservableSource<DTO<List<HMUserVoice>>> apply(
                            DTO<List<HMUserVoice>> result)
                            throws Exception {
                        // If memory has nothing, the local store is asked next.
                        if (!ListUtils.isNotEmpty(result.data)) {
                            return KeepVoiceStore.fetchUserVoices();
                        }

                        return Observable.just(result);
                    }
                }).flatMap(new Function<DTO<List<HMUserVoice>>, ObservableSource<ResultDto<List<HMUserVoice>>>>() {
                    @Override
                    public ObservableSource<ResultDto<List<HMUserVoice>>> apply(
                            DTO<List<HMUserVoice>> result)
                            throws Exception {
                        // If both caches are empty, the server is requested. Otherwise the DTO is
                        // wrapped as a ResultDto so every branch of this stage emits the same
                        // type.
                        if (!ListUtils.isNotEmpty(result.data)) {
                            return KeepVoiceApi
                                    .listUserVoices(userId, taskId);
                        } else {
                            return Observable.just(ResultDto.fromDto(result));
                        }
                    }
                }).flatMap(new Function<ResultDto<List<HMUserVoice>>, ObservableSource<DTO<List<HMUserVoice>>>>() {
                    @Override
                    public ObservableSource<DTO<List<HMUserVoice>>> apply(
                            ResultDto<List<HMUserVoice>> result) throws Exception {
                        // tag: "1" 内存缓存, "2" 本地缓存, "3" 服务端
                        if (ListUtils.isNotEmpty(result.data)) {
                            if ("3".equals(result.tag)) {
                                Logging.d("KeepVoiceModule", "从服务端获取个性化音库列表数据成功，更新内存和本地缓存");
                                UserVoiceCache.setCachedUserVoices(result.data);
                                KeepVoiceStore.saveUserVoices(result.rawBody)
                                        .subscribe();
                            } else if ("2".equals(result.tag)) {
                                Logging.d("KeepVoiceModule", "从本地缓存中读取个性化音库列表数据成功，更新内存缓存");
                                UserVoiceCache.setCachedUserVoices(result.data);
                            } else if ("1".equals(result.tag)) {
                                Logging.d("KeepVoiceModule", "从内存缓存中读取个性化音库列表数据成功");
                            }
                        }
                        // The result from whichever layer answered is converted back to a DTO,
                        // failures included.
                        return Observable.just(result.copy());
                    }
                });
    }

    private Observable<DTO<HMReceiveListResp>> requestReceiveList(String userId, int page, int pageSize,
                                                                  String voiceId) {
        // Requests one page of receivers for voiceId with the given page and pageSize, and
        // converts the result with copy(). Nothing is cached.
        return KeepVoiceApi.listReceivers(userId, page, pageSize, voiceId)
                .flatMap(new Function<ResultDto<HMReceiveListResp>, ObservableSource<DTO<HMReceiveListResp>>>() {
                    @Override
                    public ObservableSource<DTO<HMReceiveListResp>> apply(
                            ResultDto<HMReceiveListResp> listResultDto) throws Exception {
                        return Observable.just(listResultDto.copy());
                    }
                });
    }
}
