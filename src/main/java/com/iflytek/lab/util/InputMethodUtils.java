/*
 * Shows and hides the soft keyboard, and releases view references that InputMethodManager holds,
 * by reflection. fixInputMethodManagerLeak clears mCurRootView, mServedView, mNextServedView and
 * mLastSrvView only when the view held belongs to the given activity. clearAllServedViews clears
 * the same fields whatever context their views belong to.
 */
package com.iflytek.lab.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Field;

public class InputMethodUtils {

	public static void fixInputMethodManagerLeak(Activity activity) {

		if (activity != null) {
			clearViewsOfContext(activity);
		}
	}

	/**
	 * Uses the decor view's window token, so any focused view in the window loses the keyboard;
	 * exceptions are swallowed.
	 */
	public static final void hideKeyboard(final Window window) {
		final Context context = window.getContext();
		try {
			final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Focus is made possible and requested before showSoftInput, since the input method serves the
	 * focused view.
	 */
	public static final void showKeyboard(final EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		final InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	private static void clearViewsOfContext(Context context) {
		try {
			if (context == null) {
				return;
			}

			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm == null) {
				return;
			}

			String[] fieldNames = {

					"mCurRootView",

					"mServedView",

					"mNextServedView",

					"mLastSrvView",

			};

			for (int i = 0; i < fieldNames.length; i++) {
				String fieldName = fieldNames[i];
				// Each field has its own try, so a field missing on some platform version skips
				// only that field.
				try {
					Field field = imm.getClass().getDeclaredField(fieldName);

					if (!field.isAccessible()) {
						field.setAccessible(true);
					}

					Object value = field.get(imm);
					if (value != null && value instanceof View) {
						View view = (View) value;
						// Compares by identity: only views created with this exact context are
						// cleared, so views of other windows keep their references.
						if (view.getContext() == context) {
							field.set(imm, null);
						}
					}
				} catch (Throwable ex) {

				}
			}

		} catch (Throwable ex) {

		}
	}

	/**
	 * One try covers every field, so the first field that is missing stops the rest. mLastSrvView
	 * is looked up last and set to null without checking its value.
	 */
	private static void clearAllServedViews(Activity activity) {
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm == null) {
				return;
			}

			Field mCurRootView = imm.getClass().getDeclaredField("mCurRootView");
			Field mServedView = imm.getClass().getDeclaredField("mServedView");
			Field mNextServedView = imm.getClass().getDeclaredField("mNextServedView");
			if (!mCurRootView.isAccessible()) {
				mCurRootView.setAccessible(true);
			}

			if (mCurRootView.get(imm) != null) {
				mCurRootView.set(imm, null);
			}

			if (!mServedView.isAccessible()) {
				mServedView.setAccessible(true);
			}

			Object servedView = mServedView.get(imm);
			if (servedView != null) {
				mServedView.set(imm, null);
			}

			if (!mNextServedView.isAccessible()) {
				mNextServedView.setAccessible(true);
			}

			Object nextServedView = mNextServedView.get(imm);
			if (nextServedView != null) {
				mNextServedView.set(imm, null);
			}

			Field mLastSrvView = imm.getClass().getDeclaredField("mLastSrvView");

			mLastSrvView.setAccessible(true);
			mLastSrvView.set(imm, null);
		} catch (Throwable ex) {

		}
	}
}
