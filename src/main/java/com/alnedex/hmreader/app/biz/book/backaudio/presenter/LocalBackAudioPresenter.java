/*
 * Loads and deletes the user's imported background audios through the LocalBackAudioRepository
 * singleton and reports the results to a LocalBackAudioView. The repository's modify count serves
 * as a version: the caller passes the count it last saw, and the view receives the current count
 * with each loaded list. Comparing the two at the start of loading decides whether an error signal
 * is posted first.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.presenter;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.handler.Dispatch;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.LocalBackAudioItem;
import com.alnedex.hmreader.app.biz.book.backaudio.bean.LocalBackAudio;
import com.alnedex.hmreader.app.biz.book.backaudio.local.LocalBackAudioRepository;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 背景音 管理 presenter 层   和内置背景音分Repository处理
 */
public class LocalBackAudioPresenter extends BasePresenter<LocalBackAudioPresenter.LocalBackAudioView> {
    /**
     * When the repository count is not greater than modifyCount, view.showError is posted to the
     * UI thread, and the full load below still runs; a caller holding 3 while the repository is at
     * 3 gets the showError call and, later, the list.
     */
    public void loadLocalBackAudios(final int modifyCount) {
        int curModifyCount = LocalBackAudioRepository.getInstance().getModifyCount();
        if (curModifyCount <= modifyCount) {
            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    LocalBackAudioPresenter.LocalBackAudioView view = getView();
                    if (view != null) {
                        view.showError();
                    }
                }
            });
        }

        LocalBackAudioRepository.getInstance()
                .loadAll()
                .subscribe(new Consumer<DTO<List<LocalBackAudioItem>>>() {
                    @Override
                    public void accept(DTO<List<LocalBackAudioItem>> listDTO) throws Exception {
                        if (listDTO.success()) {
                            // The count is read again after loading, so the view gets the value
                            // current at delivery, not the one compared above.
                            int modifyCount = LocalBackAudioRepository.getInstance().getModifyCount();
                            showItems(listDTO.data, modifyCount);
                        } else {
                            // A failed DTO and a thrown error both end in the private showError,
                            // which only calls hideLoading on the view.
                            showError();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showError();
                    }
                });
    }

    private void showItems(List<LocalBackAudioItem> backAudioItems, int modifyCount) {
        LocalBackAudioView view = getView();
        if (view != null) {
            view.showBackAudios(backAudioItems, modifyCount);
        }
    }

    private void showError() {
        LocalBackAudioView view = getView();
        if (view != null) {
            view.hideLoading();
        }
    }

    /**
     * Deletes the wrapped backAudio record; position is passed back unchanged in the result.
     */
    public void deleteBackAudio(final LocalBackAudio backAudio, final int position) {
        LocalBackAudioRepository.getInstance().delete(backAudio.backAudio)
                .subscribe(new Consumer<DTO<Boolean>>() {
                    @Override
                    public void accept(DTO<Boolean> booleanDTO) throws Exception {
                        LocalBackAudioView view = getView();
                        if (view != null) {
                            // Success needs both a successful DTO and a true payload; the error
                            // path always reports false.
                            view.onDeleteResult(backAudio, position, booleanDTO.success() && booleanDTO.data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LocalBackAudioView view = getView();
                        if (view != null) {
                            view.onDeleteResult(backAudio, position, false);
                        }
                    }
                });
    }

    /**
     * Callbacks used by this presenter: showError is called by the modify-count check, and
     * hideLoading by the private showError.
     */
    public interface LocalBackAudioView {
        void showBackAudios(List<LocalBackAudioItem> backAudioItems, int modifyCount);

        void onDeleteResult(LocalBackAudio backAudio, int pos, boolean success);

        void showError();

        void hideLoading();
    }
}
