/*
 * A list row for users who have no voice of their own: it shows the number of sentences to record
 * and starts training through the MyVoiceActions that the row's ItemData carries.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iflytek.lab.widget.recyclerview.IDataBinder;
import com.iflytek.lab.widget.recyclerview.ItemData;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.anchor.action.MyVoiceListPresenter;

/**
 * 我的主播列表页面--还没有自己的主播时，提示录制句数并开始复刻
 */
public class VoiceCreateView extends FrameLayout implements IDataBinder<Integer> {

    private TextView tipView;
    private View createButton;

    public VoiceCreateView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_voice_create, this);
        tipView = (TextView) findViewById(R.id.create_voice_tip);
        createButton = findViewById(R.id.create_voice_btn);
    }

    @Override
    public void bindData(Integer totalCount, final ItemData itemData, int position) {
        // The count fills the string's placeholder; a count of 20 puts 20 into the tip.
        tipView.setText(getContext().getString(R.string.my_voice_create_tip, totalCount));
        // The listener is set again on each bind so it captures the itemData of the row currently
        // shown.
        createButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The actions are looked up when the user clicks; if the item carries none under
                // EXTRA_KEY, the click does nothing.
                MyVoiceListPresenter.MyVoiceActions actions = (MyVoiceListPresenter.MyVoiceActions) itemData.getExtra(MyVoiceListPresenter.EXTRA_KEY);
                if (actions != null) {
                    actions.startTrain();
                }
            }
        });
    }
}
