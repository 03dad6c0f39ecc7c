package com.iflytek.lab.framework;

/**
 * Base of the app's fragments: a BaseFragment, so its lifecycle and visibility reach the
 * application's fragment callbacks.
 */
public class BetterLifecycleFragment extends BaseFragment {
}
