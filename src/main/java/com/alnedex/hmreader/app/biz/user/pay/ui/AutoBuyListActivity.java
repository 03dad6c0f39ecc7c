/*
 * Lists the books set up for automatic chapter purchase and lets the user remove one with a long
 * press. Its subclass binds listView and then calls setView, which loads every entry from
 * AutoBuyInfoManager and either fills an AutoBuyAdapter or shows an empty view. A long press
 * fetches the item through the adapter and asks for confirmation in a dialog. On confirmation it
 * deletes the entry by book id and reloads the list.
 */
package com.alnedex.hmreader.app.biz.user.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.rx.RxResultObserver;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.alnedex.hmreader.app.biz.user.pay.order.AutoBuyInfoManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.List;

public class AutoBuyListActivity extends HMBaseActivity implements AdapterView.OnItemLongClickListener {

    ListView listView;
    AutoBuyAdapter adapter;

    /**
     * Starts AutoBuyListActivity_ rather than this class, because only that subclass sets the
     * layout and assigns listView; this class alone never sets listView.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AutoBuyListActivity_.class);
        context.startActivity(intent);
    }

    /**
     * Called by the subclass after the layout is set and listView is bound. It must not run
     * earlier, since filling the adapter writes to listView.
     */
    public void setView() {
        fillList();
    }

    /**
     * Each call subscribes afresh and builds a new adapter from the full result, so it also serves
     * as the refresh after a deletion.
     */
    public void fillList() {
        AutoBuyInfoManager.getInstance().getAllAutoBuyInfos().subscribe(new RxResultObserver() {
            @Override
            public void onResult(Object o) {
                // The observer is untyped, so the result is cast here and must be a List whose
                // elements are AutoBuyInfo.
                fillAdapter((List<AutoBuyInfo>) o);
            }

            @Override
            public void onNoResult() {
                showEmptyView(R.drawable.no_auto_buy_book, R.string.no_auto_buy_book);
            }

            @Override
            public void onException(Throwable throwable) {

            }

            // The long-press listener is attached only once an adapter exists, so the list reacts
            // to presses only after the first successful load.
            public void fillAdapter(List<AutoBuyInfo> list){
                adapter = new AutoBuyAdapter(AutoBuyListActivity.this, list);
                listView.setAdapter(adapter);
                listView.setOnItemLongClickListener(AutoBuyListActivity.this);
            }
        });
    }

    /**
     * The left button deletes and then reloads, and the right button only closes the dialog. A
     * null info skips the delete but still reloads the list.
     */
    public void showDeleteDialog(final AutoBuyInfo info) {
        new AlertDialog(this).setMessage(R.string.delete_auto_buy_message).setLeftButton(R.string.delete_book, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info != null) {
                    AutoBuyInfoManager.getInstance().deleteAutoBuyInfoByBookId(info.getBookId()).subscribe();
                }
                fillList();
            }
        }).setRightButton(R.string.cancel).show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            try {
                // The position comes from the list view, and any exception from getItem or from
                // building the dialog goes to ExceptionHandler instead of leaving this method.
                showDeleteDialog(adapter.getItem(position));
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
        // Returning true consumes the long press, so the list does not also deliver a click for
        // it.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_AUTOBUY_RECORD";
    }
}
