package com.iflytek.lab.framework;

/**
 * A BaseFragment whose onFragmentResume and onFragmentPause follow what the user sees: the
 * fragment is resumed only while it is resumed, shown and (in a pager) the visible page, and a
 * page switch or a show/hide resumes and pauses it as the activity's own resume and pause do.
 */
public class BetterLifecycleFragment extends BaseFragment {
    private boolean mFragmentResumed;
    private boolean mEverResumed;

    /**
     * @param byVisibleHint the page became the visible one of a pager (not an activity resume)
     * @param firstResume   the first resume of this fragment
     */
    protected void onFragmentResume(boolean byVisibleHint, boolean firstResume) {
    }

    protected void onFragmentPause() {
    }

    private void dispatchResume(boolean byVisibleHint) {
        // onResume, page switches and show/hide can all ask to resume; the flag lets only the
        // first through.
        if (mFragmentResumed) {
            return;
        }
        mFragmentResumed = true;
        // Never reset, so firstResume is true only once per instance.
        boolean first = !mEverResumed;
        mEverResumed = true;
        onFragmentResume(byVisibleHint, first);
    }

    private void dispatchPause() {
        if (!mFragmentResumed) {
            return;
        }
        mFragmentResumed = false;
        onFragmentPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && !isHidden()) {
            dispatchResume(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calling this every time is fine; dispatchPause ignores a fragment that is not resumed.
        dispatchPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that comes before the fragment is resumed is left to onResume, which checks the
        // hint.
        if (isResumed() && !isHidden()) {
            if (isVisibleToUser) {
                dispatchResume(true);
            } else {
                dispatchPause();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed() && getUserVisibleHint()) {
            if (hidden) {
                dispatchPause();
            } else {
                dispatchResume(false);
            }
        }
    }
}
