package com.alnedex.hmreader.app.biz.message.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.base.BaseActivity;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.biz.message.model.local.MessageStore;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Lists the titles of the remind messages stored on the device. MessageActivity_ binds the list
 * and calls initViews.
 */
public class MessageActivity extends BaseActivity {

    ListView messageList;

    @SuppressLint("CheckResult")
    void initViews() {
        MessageStore.getInstance().queryMessages(Message.MSG_TYPE_REMIND).subscribe(new Consumer<DTO<List<Message>>>() {
            @Override
            public void accept(DTO<List<Message>> dto) throws Exception {
                List<String> titles = new ArrayList<>();
                if (dto.data != null) {
                    for (Message message : dto.data) {
                        titles.add(message.title);
                    }
                }
                messageList.setAdapter(new ArrayAdapter<>(MessageActivity.this, android.R.layout.simple_list_item_1, titles));
            }
        }, RxUtils.noThrow());
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
