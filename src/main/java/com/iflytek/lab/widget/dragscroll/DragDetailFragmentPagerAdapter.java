/*
 * Extends FragmentPagerAdapter to remember the view of the page the pager marks as primary, so
 * callers can fetch the current page's view through getPrimaryItem.
 */
package com.iflytek.lab.widget.dragscroll;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class DragDetailFragmentPagerAdapter extends FragmentPagerAdapter {

    private View mCurrentView;

    public DragDetailFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * 获取主要的子项（item）对象
     *
     * @return
     */
    public View getPrimaryItem() {
        return mCurrentView;
    }

    /**
     * 获取当前的view
     *
     * @param container
     * @param position
     * @param object
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // An object that is neither a View nor a Fragment leaves the earlier view stored, and a
        // Fragment whose getView() is still null stores null.
        if (object instanceof View) {
            mCurrentView = (View) object;
        } else if (object instanceof Fragment) {
            mCurrentView = ((Fragment) object).getView();
        }
    }
}
