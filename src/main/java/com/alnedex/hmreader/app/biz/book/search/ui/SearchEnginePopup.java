/*
 * A popup window that shows the search engines in a grid, fills it from a presenter and reports
 * the engine the user taps. The constructor builds the content view, wires grid taps and the mask,
 * then creates the presenter and asks it to load. The presenter's showEngines callback builds a
 * new adapter for the grid each time it delivers. Picking an engine calls the listener and then
 * dismisses the popup. Dismiss detaches and drops the presenter, so the list is loaded only from
 * the constructor, and a popup shown again keeps its last adapter.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.iflytek.lab.framework.BasePopupWindow;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.SearchEngine;
import com.alnedex.hmreader.app.biz.book.search.presenter.SearchEnginePresenter;

import java.util.List;

/**
 * 搜索引擎列表弹框
 *
 */

public class SearchEnginePopup extends BasePopupWindow {

    private Context context;

    private SearchEngineAdapter engineAdapter;

    private SearchEnginePresenter enginePresenter;

    private GridView engineGrid;

    private OnEngineSelectListener engineListener;

    private View maskView;

    public SearchEnginePopup(Activity activity) {
        super(activity);
        this.context = activity;
        View contentView = inflateContent(activity);
        setContentView(contentView);
        setOutsideTouchable(true);
        setFocusable(true);
        // A background drawable, even a transparent one, is what lets outside touches dismiss a
        // popup on older platform releases.
        setBackgroundDrawable(new ColorDrawable(0));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        engineGrid = (GridView) contentView.findViewById(R.id.web_search_engine_grid);
        engineGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps before showEngines has run, or with no listener set, are ignored and leave
                // the popup open.
                if (engineListener == null || engineAdapter == null) return;
                SearchEngine engine = (SearchEngine) engineAdapter.getItem(position);
                engineListener.onEngineSelected(engine);
                // Dismissing after the callback also detaches the presenter.
                dismiss();
            }
        });
        // The mask is part of the content view, so tapping it closes the popup the same way as a
        // tap outside.
        maskView = contentView.findViewById(R.id.mask);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // loadEngines only creates and attaches the presenter, and the next call starts the load;
        // reversing them would call loadEngines on a null presenter.
        loadEngines();
        enginePresenter.loadEngines();
    }

    /**
     * 获取弹框根视图
     */
    private static final View inflateContent(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.window_web_search_engine, null);
    }

    /**
     * 创建搜索引擎列表presenter并绑定视图
     */
    private void loadEngines() {
        if (enginePresenter == null) {
            enginePresenter = new SearchEnginePresenter();
            enginePresenter.attachView(new SearchEnginePresenter.SearchEngineView() {
                @Override
                public void showEngines(List<SearchEngine> engines, SearchEngine prefEngine) {
                    // A fresh adapter replaces the old one on every delivery; prefEngine is not
                    // used here.
                    engineAdapter = new SearchEngineAdapter(context, engines);
                    engineGrid.setAdapter(engineAdapter);
                }
            });
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (enginePresenter != null) {
            // Detaching stops later showEngines calls into a closed popup, and the null check lets
            // dismiss run twice.
            enginePresenter.detachView();
            enginePresenter = null;
        }
    }

    public void setOnEngineSelectListener(OnEngineSelectListener listener) {
        engineListener = listener;
    }

    /**
     * 搜索引擎选择回调
     */
    public interface OnEngineSelectListener {
        void onEngineSelected(SearchEngine engine);
    }
}
