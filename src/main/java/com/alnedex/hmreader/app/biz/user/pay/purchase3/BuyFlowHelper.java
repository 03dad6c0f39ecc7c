/*
 * Gathers, one asynchronous step after another, what a purchase panel needs, then hands the filled
 * charge model to a subclass to show. start builds the model through createModel and shows a
 * cancellable loading dialog. It then chains three steps: the shelf check sets vipChecked, the
 * user book snapshot sets bookInfo, and the VIP status sets vipStatus. The first two steps fall
 * back to a default on error and carry on, so only the VIP step can stop the flow, either by
 * calling onModelReady or by reporting onFailed and onEnd to the callback. The activity is held
 * weakly, and cancelling the dialog sets finished, after which the final step skips all its UI
 * work.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase3;

import android.content.DialogInterface;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.reading.ui.charge.BookChargeState;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;
import com.alnedex.hmreader.app.biz.user.bean.UserBookInfoSnapshot;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.alnedex.hmreader.app.biz.user.pay.callback.ChapterOrderCallback;
import com.alnedex.hmreader.app.biz.user.pay.order.UserBookInfoSnapshotManager;

import java.lang.ref.WeakReference;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public abstract class BuyFlowHelper {

    protected final Book book;
    /**
     * Weak, so getActiveActivity returns null once the activity has been collected.
     */
    protected final WeakReference<HMBaseActivity> activityRef;
    protected ChapterOrderCallback callback;
    protected BookChargeState model;

    /**
     * Set only when the user cancels the loading dialog; getActiveActivity then returns null,
     * which makes the VIP callbacks do nothing and prevents a second onFailed and onEnd.
     */
    private boolean finished = false;

    protected BuyFlowHelper(HMBaseActivity activity, Book book, ChapterOrderCallback callback) {
        this.book = book;
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;
    }

    /**
     * 启动Buy流程
     */
    public void start() {
        HMBaseActivity activity = getActiveActivity();
        // Without a usable activity the flow never starts and the callback is not called.
        if (null == activity) return;

        // 创建Model
        this.model = createModel();
        model.book = book;
        this.model.applyVipBookType();

        // 正在加载信息
        activity.showLoadingDialog("正在加载", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling reports failure and then end, in that order, before marking the flow
                // finished.
                if (null != callback) {
                    callback.onFailed(null);
                    callback.onEnd();
                }
                finished = true;
            }
        });

        this.model.book = book;

        // 判断是否加入书架
        BookShelfModules.getInstance().checkBookExists(book.bookId).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                onShelfResult(aBoolean);
            }

            public void onShelfResult(Boolean result) throws Exception {
                // vipChecked is true when the book is already on the shelf and false when it is
                // not or the check failed.
                model.vipChecked = result;
                // 加载书籍快照
                loadUserBookInfo();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onShelfError(throwable);
            }

            public void onShelfError(Throwable e) throws Exception {
                model.vipChecked = false;
                // 加载书籍快照
                loadUserBookInfo();
            }
        });
    }

    private void loadUserBookInfo() {
        String userId = ModuleRegistry.getUserModule().getUserId();
        // The snapshot is fetched on the io scheduler and delivered on the main thread, where the
        // model is filled.
        UserBookInfoSnapshotManager.getSnapshotRx(book.bookId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<UserBookInfoSnapshot>>() {
                    @Override
                    public void accept(DTO<UserBookInfoSnapshot> userBookInfoSnapshotDTO) throws Exception {
                        onSnapshot(userBookInfoSnapshotDTO);
                    }

                    public void onSnapshot(DTO<UserBookInfoSnapshot> dto) throws Exception {
                        // 加载VIP信息
                        model.bookInfo = dto.data;
                        loadVipInfo();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onSnapshotError(throwable);
                    }

                    public void onSnapshotError(Throwable e) throws Exception {
                        // A failed snapshot leaves bookInfo null, which makes queryVipStatus skip
                        // the VIP request entirely.
                        model.bookInfo = null;
                        loadVipInfo();
                    }
                });
    }


    private HMBaseActivity getActiveActivity() {
        HMBaseActivity activity = activityRef.get();
        // Any of these four conditions makes the flow treat the screen as gone.
        return (finished || activity == null || activity.isFinishing() || activity.isDestroyed()) ? null : activity;
    }

    protected abstract BookChargeState createModel();

    private io.reactivex.Observable<DTO<VipStatus>> queryVipStatus() {
        // With no snapshot this emits a successful DTO with null data, so onVipInfo still opens
        // the panel with a null vipStatus; otherwise it asks the user module for VIP info with
        // argument true.
        return model.bookInfo == null
                ? io.reactivex.Observable.just(DTO.<VipStatus>success(null))
                : ModuleRegistry.getUserModule().queryVIPInfo(true);
    }

    private void loadVipInfo() {
        queryVipStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<VipStatus>>() {
                    @Override
                    public void accept(DTO<VipStatus> vipStatusDTO) throws Exception {
                        onVipInfo(vipStatusDTO);
                    }

                    public void onVipInfo(DTO<VipStatus> dto) throws Exception {
                        // Rechecked because the activity may have closed or the dialog been
                        // cancelled during the requests; in that case the dialog is left alone and
                        // the callback is not called.
                        HMBaseActivity activity = getActiveActivity();
                        if (null != activity) {
                            // 加载结束，关闭状态
                            activity.hideLoadingDialog();
                            // Only a successful DTO reaches onModelReady; a failed DTO ends the
                            // flow with a toast and onFailed then onEnd.
                            if (dto.success()) {
                                // 加载VIP信息成功，构建购买面板
                                model.vipStatus = dto.data;
                                onModelReady(activity, model);
                            }
                            // 加载错误，停止流程
                            else {
                                activity.showToast("加载信息错误");
                                if (null != callback) {
                                    callback.onFailed(null);
                                    callback.onEnd();
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onVipError(throwable);
                    }

                    public void onVipError(Throwable e) throws Exception {
                        HMBaseActivity activity = getActiveActivity();
                        if (null != activity) {
                            // 加载结束，关闭状态
                            activity.hideLoadingDialog();
                            // 加载错误，停止流程
                            activity.showToast("加载信息错误");
                            if (null != callback) {
                                callback.onFailed(null);
                                callback.onEnd();
                            }
                        }
                    }
                });
    }

    /**
     * Called on the main thread with a usable activity and a model whose book, vipChecked,
     * bookInfo and vipStatus are set.
     */
    protected abstract void onModelReady(HMBaseActivity activity, BookChargeState model);
}
