/*
 * Chooses the voice anchor a book is read with and reports the choice through a ResultCallback,
 * working through a chain of sources in order. loadLastAnchor starts with the anchor id stored for
 * the book and searches the user's personalized voice list, then the built-in anchor list. Failing
 * that, it falls back to the globally last-used anchor and finally to the book's default anchor.
 * Built-in results pass through applyDefaultAnchor, which reports an anchor that is already
 * usable, or reports it and then starts or observes its offline download with the injected
 * downloader. The callback and downloader fields are read only when results arrive: a null
 * callback drops results, and a null downloader means no download starts.
 */
package com.alnedex.hmreader.app.biz.book.anchor.presenter;

import android.annotation.SuppressLint;

import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.AnchorPreferences;
import com.alnedex.hmreader.app.biz.book.anchor.action.VirtualAnchorPresenter;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.download.AnchorDownloadListener;
import com.alnedex.hmreader.app.biz.book.anchor.download.AnchorDownloader;
import com.alnedex.hmreader.app.biz.book.anchor.helper.AnchorVoiceManager;
import com.alnedex.hmreader.app.biz.book.anchor.helper.VirtualAnchorHelper;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.user.IUserModule;

import io.reactivex.functions.Consumer;

import java.util.List;

public class BookAnchorPresenter {

    private AnchorDownloader downloader;
    /**
     * Read when each event is delivered, not when loading starts, so a callback swapped or cleared
     * mid-load decides who receives the result.
     */
    private volatile ResultCallback callback;
    /**
     * One instance is reused by every built-in lookup, and each queryBuiltInAnchor call attaches a
     * fresh view to it before loading.
     */
    private VirtualAnchorPresenter anchorListPresenter = new VirtualAnchorPresenter();

    public void setDownloader(AnchorDownloader downloader) {
        this.downloader = downloader;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Captures the callback passed in, not the field, so download completion and failure reach
     * whoever started that lookup. Completion reports builtIn as false, and progress events are
     * ignored.
     */
    private AnchorDownloadListener createDownloadListener(final ResultCallback callback) {
        return new AnchorDownloadListener() {
            @Override
            public void onProgress(int status, final int progress, int total) {
            }

            @Override
            public void onComplete(final VirtualResult result) {
                if (callback != null) {
                    callback.onResultDownloaded(result, false);
                }
            }

            @Override
            public void onFailure(VirtualResult result, Exception error) {
                if (callback != null) {
                    // A CancelException passes through unchanged, so receivers can tell
                    // cancellation apart from failure. Any other error is wrapped with a generic
                    // message and kept as the cause.
                    final Exception e = (error instanceof CancelException) ? error :
                            new Exception("加载离线主播出错", error);
                    Logging.e("anchor", "加载离线主播出错：" + error.getMessage());
                    callback.onError(e);
                }
            }
        };
    }

    /**
     * 加载最后一次使用的主播，先加载最后一次使用的对应书籍的主播，获取不到时，尝试加载全局最后一次使用的主播，还是不存在时，加载书籍对应的默认主播
     */
    @SuppressLint("CheckResult")
    public void loadLastAnchor(final IBook book) {
        // The per-book last anchor id; a blank id sends the book straight to the global fallback
        // below.
        final String anchorId = VirtualAnchorHelper.getAnchorId(book);
        VirtualAnchorHelper.hasBookAnchor(book);

        // The stages are built as runnables so that each stage's async error handler can start the
        // next one. This one runs the global fallback in loadGlobalLastAnchor.
        final Runnable loadDefaultRunnable = new Runnable() {
            @Override
            public void run() {
                loadGlobalLastAnchor(book);
            }
        };


        final Runnable loadBookLastRunnable = new Runnable() {
            @Override
            public void run() {
                Logging.d("anchor", "从内置主播列表中查询书籍" + book.desc() + "上次使用的主播(ID：" + anchorId + ")");
                // queryBuiltInAnchor only reports an error when the list itself fails to load; an
                // id missing from the list already falls back to the book default inside it. So
                // onError here means no list came back.
                queryBuiltInAnchor(anchorId, book, new ResultCallback() {
                    @Override
                    public void onResult(VirtualResult result) {
                        createUiCallback().onResult(result);
                    }

                    @Override
                    public void onResultDownloaded(VirtualResult result, boolean builtIn) {
                        createUiCallback().onResultDownloaded(result, builtIn);
                    }

                    @Override
                    public void onError(Exception e) {
                        Logging.e("anchor", book.desc() + "上次使用的主播在内置主播列表中未查询到，尝试从留声主播列表中查询");
                        loadDefaultRunnable.run();
                    }
                });
            }
        };

        final Runnable loadBookLastRunnable2 = new Runnable() {
            @Override
            public void run() {
                Logging.d("anchor", "从留声主播列表中查询书籍" + book.desc() + "上次使用的主播(ID：" + anchorId + ")");
                // queryPersonalizedLibrary reports only through onResultDownloaded or onError, so
                // this empty onResult is never reached from it.
                queryPersonalizedLibrary(book, anchorId, new ResultCallback() {
                    @Override
                    public void onResult(VirtualResult result) {
                    }

                    @Override
                    public void onResultDownloaded(VirtualResult result, boolean builtIn) {
                        // A matched personalized voice is reported as ready straight away, with
                        // builtIn false.
                        createUiCallback().onResultDownloaded(result, false);
                    }

                    @Override
                    public void onError(Exception e) {
                        Logging.e("anchor", book.desc() + "上次使用的主播在留声主播列表中未查询到，查询全局上次使用的主播");
                        loadBookLastRunnable.run();
                    }
                });
            }
        };

        // Example: stored id "x" is not in the voice list and the built-in list loads. The
        // personalized onError runs the built-in lookup, which cannot find "x" and so reports the
        // book's default anchor.
        if (StringUtils.isNotBlank(anchorId)) {
            loadBookLastRunnable2.run();
        } else {
            Logging.d("anchor", book.desc() + "上次没有使用主播听过，查询全局上次使用的主播");
            loadDefaultRunnable.run();
        }
    }

    private void loadGlobalLastAnchor(final IBook book) {
        // The global last-used id, plus a flag saying whether it named a personalized voice; the
        // flag picks which list is searched.
        final String lastId = AnchorPreferences.getInstance().getLastUsedAnchorId();
        final boolean isUserVoice = AnchorPreferences.getInstance().isLastUsedAnchorUserVoice();

        final Runnable loadDefaultRunnable = new Runnable() {
            @Override
            public void run() {
                // An empty id makes queryBuiltInAnchor select the book's default anchor.
                queryBuiltInAnchor("", book, createUiCallback());
            }
        };

        final Runnable loadGlobalLastAnchorBuiltIn = new Runnable() {
            @Override
            public void run() {
                Logging.d("anchor", "全局上次使用的主播是虚拟主播，主播ID：" + lastId);
                queryBuiltInAnchor(lastId, book, createUiCallback());
            }
        };
        final Runnable loadGlobalLastAnchorPersonalized = new Runnable() {
            @Override
            public void run() {
                Logging.d("anchor", "全局上次使用的主播是个性化音库，主播ID：" + lastId);
                // When this personalized lookup fails, it falls back directly to the book default;
                // the built-in list is not searched for lastId.
                queryPersonalizedLibrary(book, lastId, new ResultCallback() {
                    @Override
                    public void onResult(VirtualResult result) {
                    }

                    @Override
                    public void onResultDownloaded(VirtualResult result, boolean builtIn) {
                        createUiCallback().onResultDownloaded(result, false);
                    }

                    @Override
                    public void onError(Exception e) {
                        Logging.e("anchor", "全局上次使用的主播在个性化音库列表中未查询到，查询书籍默认主播");
                        loadDefaultRunnable.run();
                    }
                });
            }
        };
        if (StringUtils.isNotBlank(lastId)) {
            if (isUserVoice) {
                loadGlobalLastAnchorPersonalized.run();
            } else {
                loadGlobalLastAnchorBuiltIn.run();
            }
        } else {
            Logging.d("anchor", "第一次听书，全局上次使用的主播不存在，查询书籍默认主播");
            loadDefaultRunnable.run();
        }
    }

    /**
     * 查询个性化音库
     */
    @SuppressLint("CheckResult")
    private void queryPersonalizedLibrary(final IBook book, final String anchorId, final ResultCallback callback) {
        // No scheduler is chosen here, so both consumers run on whichever thread queryVoices emits
        // on, and the subscription is not kept.
        ModuleRegistry.getKeepVoiceModule().queryVoices().subscribe(new Consumer<DTO<List<HMUserVoice>>>() {
            @Override
            public void accept(DTO<List<HMUserVoice>> listDTO) throws Exception {
                onVoicesLoaded(listDTO);
            }

            public void onVoicesLoaded(DTO<List<HMUserVoice>> o) throws Exception {
                // Each failure ends in onError: a failed request, an empty list, or no matching
                // voice.
                if (o.success()) {
                    if (ListUtils.isNotEmpty(o.data)) {
                        HMUserVoice voice = null;
                        for (HMUserVoice userVoice : o.data) {
                            if (userVoice == null) {
                                continue;
                            }
                            //当前书籍不是听书城的书籍时，过滤掉领取的留声主播
                            if (!(book instanceof Book) && userVoice.isReceivedVoice()) {
                                Logging.e("anchor", "领取的留声主播" + userVoice.desc() + "只支持听书城书籍，被过滤了");
                                continue;
                            }
                            // anchorId must be non-null, and both callers pass a non-blank id. A
                            // voice matches on either vcn or batchId, and the first match in list
                            // order wins.
                            if (anchorId.equals(userVoice.vcn) || anchorId.equals(userVoice.batchId)) {
                                voice = userVoice;
                                break;
                            }
                        }
                        // A received user voice that matches the id is still rejected unless the
                        // user is logged in with a phone number. Rejection sends the lookup down
                        // the not-found path.
                        if (voice != null && voice.isReceivedUserVoice() && !isPhoneBound()) {
                            voice = null;
                        }
                        if (voice != null) {
                            Logging.d("anchor", "查询个性化音库成功，并找到上一次使用的个性化音库，就是你了");
                            if (callback != null) {
                                VirtualResult result = AnchorVoiceManager.convertToVirtualResult(voice);
                                callback.onResultDownloaded(result, false);
                            }
                        } else {
                            Logging.e("anchor", "查询个性化音库成功，但是上一次使用的个性化音库不在列表中，可能被删除了");
                            callback.onError(new Exception("查询个性化音库成功，但是上一次使用的个性化音库不在列表中，可能被删除了"));
                        }
                    } else {
                        Logging.e("anchor", "查询个性化音库成功，但是为空");
                        callback.onError(new Exception("查询个性化音库成功，但是为空"));
                    }
                } else {
                    String msg = "查询个性化音库失败：code：" + o.returnCode + "，message：" + o.message;
                    Logging.e("anchor", msg);
                    callback.onError(new Exception(msg));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onVoicesFailed(throwable);
            }

            public void onVoicesFailed(Throwable e) throws Exception {
                String msg = "查询个性化音库失败：" + e.getMessage();
                Logging.e("anchor", msg);
                callback.onError(new Exception(msg));
            }
        });
    }

    //当前已登录，并且绑定了手机
    private boolean isPhoneBound() {
        // Returns false when logged out, when getUser returns null, or when the phone number is
        // blank.
        IUserModule userModule = ModuleRegistry.getUserModule();
        if (userModule.isLogin()) {
            User user = userModule.getUser();
            return user != null && !StringUtils.isBlank(user.getPhoneNum());
        }
        return false;
    }

    /**
     * 查询内置主播，如果没有指定anchorId，使用书籍默认主播
     */
    private void queryBuiltInAnchor(final String anchorId, final IBook book, final ResultCallback callback) {
        // Only the list and error hooks act on the result; the loading and new-tag hooks do
        // nothing, because the outcome goes only to the callback.
        anchorListPresenter.attachView(new VirtualAnchorPresenter.VirtualAnchorView() {
            @Override
            public void showLoading() {

            }

            @Override
            public void hideLoading() {

            }

            @Override
            public void setNewTagVisible(boolean show) {

            }

            @Override
            public void showVirtualAnchors(List<VirtualAnchor> virtualAnchors) {
                // With an id, a matching anchor is used; otherwise, or when the id is missing from
                // the list, selectAnchor picks the book's default. applyDefaultAnchor receives the
                // requested id in the first two cases and null when there is no id.
                if (StringUtils.isNotBlank(anchorId)) {
                    VirtualAnchor anchor = VirtualAnchorHelper.findById(virtualAnchors, anchorId);
                    if (anchor != null) {
                        VirtualResult result = VirtualAnchorHelper.chooseResult(anchor);
                        applyDefaultAnchor(anchorId, result, callback);
                    } else {
                        Logging.e("anchor", "主播(" + anchorId + ")不在虚拟主播列表中，可能被删除了，使用书籍默认主播");
                        VirtualAnchor bookAnchor = VirtualAnchorHelper.selectAnchor(virtualAnchors, book);
                        VirtualResult result = VirtualAnchorHelper.chooseResult(bookAnchor);
                        applyDefaultAnchor(anchorId, result, callback);
                    }
                } else {
                    VirtualAnchor bookAnchor = VirtualAnchorHelper.selectAnchor(virtualAnchors, book);
                    VirtualResult result = VirtualAnchorHelper.chooseResult(bookAnchor);
                    applyDefaultAnchor(null, result, callback);
                }
            }

            @Override
            public void showError(String error) {
                if (callback != null) {
                    callback.onError(new Exception(error));
                }
            }
        });
        // loadAnchors starts the list load whose results arrive in showVirtualAnchors or
        // showError.
        anchorListPresenter.loadAnchors();
    }

    // 将结果转发给当前设置的回调，并切换到UI线程执行
    private ResultCallback createUiCallback() {
        // Each call creates a new forwarder that holds no callback of its own and reads the field
        // at every event.
        return new ResultCallback() {
            @Override
            public void onResult(final VirtualResult result) {
                // Copies the volatile field once, so the posted runnable calls the same instance
                // that passed the null check, even if setCallback changes the field before the
                // post runs.
                final ResultCallback cb = callback;
                if(cb != null) {
                    Dispatch.getInstance().postByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            cb.onResult(result);
                        }
                    });
                }
            }

            @Override
            public void onResultDownloaded(final VirtualResult result, final boolean builtIn) {
                final ResultCallback cb = callback;
                if(cb != null) {
                    Dispatch.getInstance().postByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            cb.onResultDownloaded(result, builtIn);
                        }
                    });
                }
            }

            @Override
            public void onError(final Exception e) {
                final ResultCallback cb = callback;
                if(cb != null) {
                    Dispatch.getInstance().postByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            cb.onError(e);
                        }
                    });
                }
            }
        };
    }

    //设置虚拟主播
    private void applyDefaultAnchor(final String anchorId, final VirtualResult result, final ResultCallback callback) {
        // A null result produces no callback at all.
        if (result != null) {
            // Only anchors that need downloaded resources go through the download status check;
            // online anchors are reported ready at once with builtIn false.
            if (result.identifierInfo.needDownloadRes()) {
                int status = VirtualResult.getOfflineAnchorDownloadStatus(result);
                // 1：已下载，0：正在下载
                if (status == 1) {
                    Logging.d("anchor", "默认主播" + result.getDes() + "已下载");
                    if (callback != null) {
                        // builtIn is true only here, where the resource is already downloaded.
                        callback.onResultDownloaded(result, true);
                    }
                } else if (status == 0) {
                    if (callback != null) {
                        // onResult announces the choice before the resource is ready; the download
                        // listener later follows up with onResultDownloaded or onError.
                        callback.onResult(result);
                    }
                    if (downloader != null) {
                        Logging.d("anchor", "默认主播" + result.getDes() + "正在下载");
                        downloader.observeDownload(result, createDownloadListener(callback));
                    }
                } else {
                    // Any other status starts a new download keyed by anchorId. Without a
                    // downloader, the caller gets onResult and nothing after it.
                    if (callback != null) {
                        callback.onResult(result);
                    }
                    if (downloader != null) {
                        downloader.download(anchorId, result, createDownloadListener(callback));
                    }
                }
            } else {
                Logging.d("anchor", "默认主播" + result.getDes() + "是在线主播，无须下载JET文件");
                if (callback != null) {
                    callback.onResultDownloaded(result, false);
                }
            }
        }
    }

    /**
     * onResult announces a chosen anchor whose resource is not ready yet. onResultDownloaded means
     * the anchor is usable, and builtIn is true only for an already downloaded built-in resource.
     * onError ends the lookup.
     */
    public interface ResultCallback {
        void onResult(VirtualResult result);

        void onResultDownloaded(VirtualResult result, boolean builtIn);

        void onError(Exception e);
    }
}
