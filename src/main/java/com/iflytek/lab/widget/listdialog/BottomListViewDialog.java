/*
 * Shows a list dialog pinned to the bottom of the screen at full screen width, built from a layout
 * the caller supplies. On creation it finds the list, attaches the click listener, lets an
 * optional view plugin adjust the views, then subscribes to an adapter provider and installs each
 * adapter it emits on the main thread. Dismissing the dialog disposes that subscription.
 */
package com.iflytek.lab.widget.listdialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.iflytek.lab.R;
import com.iflytek.lab.framework.BaseDialog;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.rx.RxUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class BottomListViewDialog extends BaseDialog {
    private ListView mListView;
    private ListAdapter mAdapter;
    private int mLayoutID;
    private IListAdapterProvider mAdapterProvider;
    private IViewPlugin mIViewPlugin;
    private Disposable mQueryDisposable;
    /**
     * Wraps a ready adapter in a provider that emits it once, so both constructors follow the same
     * subscription path.
     */
    public BottomListViewDialog(Context context, int layoutID, ListAdapter adapter, AdapterView.OnItemClickListener listener) {
        this(context, layoutID, new ListAdapterDirectProvider(adapter), listener);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener;
    public BottomListViewDialog(Context context, int layoutID, IListAdapterProvider adapterProvider, AdapterView.OnItemClickListener listener) {
        super(context, R.style.BottomListViewDialogStyle);
        mLayoutID = layoutID;
        mAdapterProvider = adapterProvider;
        mOnItemClickListener = listener;
    }

    public void setViewPlugin(IViewPlugin plugin) {
        mIViewPlugin = plugin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayoutID);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = CommonUtils.getScreenWidth(getContext());
        window.setAttributes(params);

        // The layout must contain a ListView with the id android.R.id.list; otherwise findViewById
        // returns null and the next line throws.
        mListView = (ListView) findViewById(android.R.id.list);

        mListView.setOnItemClickListener(mOnItemClickListener);
        // The plugin runs after the list and click listener are set but before any adapter is
        // installed.
        if (mIViewPlugin != null) {
            mIViewPlugin.initViews(this);
        }

        if (mAdapterProvider != null) {
            // observeOn moves delivery to the main thread, so setAdapter always touches the view
            // there whatever thread the provider emits on; each emission replaces the adapter.
            mQueryDisposable = mAdapterProvider.queryAdapter(this)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ListAdapter>() {
                        @Override
                        public void accept(ListAdapter adapter) throws Exception {
                            mAdapter = adapter;
                            mListView.setAdapter(mAdapter);
                        }
                    }, RxUtils.doNothong());
        }
    }

    public interface IViewPlugin {
        void initViews(BottomListViewDialog dialog);
    }

    public interface IListAdapterProvider {
        Observable<ListAdapter> queryAdapter(BottomListViewDialog dialog);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Disposing here stops a still-pending query from setting an adapter on a dismissed
        // dialog.
        RxUtils.dispose(mQueryDisposable);
        mQueryDisposable = null;
    }

    public static final class ListAdapterDirectProvider implements IListAdapterProvider {
        private ListAdapter mAdapter;

        public ListAdapterDirectProvider(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public Observable<ListAdapter> queryAdapter(BottomListViewDialog dialog) {
            // Emits the held adapter once on subscription, then completes.
            return Observable.just(mAdapter);
        }
    }

    /**
     * Chains plugins: its own onInitView runs first, then the wrapped target, if any. Its private
     * field hides the dialog field of the same name, and as a non-static inner class it needs an
     * enclosing dialog instance.
     */
    public abstract class ViewPluginDelegate implements IViewPlugin {
        /** 该对象引用的目标组件 */
        private IViewPlugin mIViewPlugin;

        /**
         * 构造一个delegate,并使用该delegate对下一个目标进行代理处理
         *
         * @param target 下一个被代理的目标
         */
        public ViewPluginDelegate(IViewPlugin target) {
            mIViewPlugin = target;
        }

        @Override
        public final void initViews(BottomListViewDialog dialog) {
            onInitView(dialog);

            if (mIViewPlugin != null) {
                mIViewPlugin.initViews(dialog);
            }
        }

        /**
         * 子类实现该方法，对传入的页面进行初始化
         *
         * @param dialog 待初始化的页面
         */
        protected abstract void onInitView(BottomListViewDialog dialog);

    }
}
