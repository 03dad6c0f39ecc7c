package com.iflytek.lab.util;

/**
 * Callback that takes one argument of type T and returns nothing.
 */
public interface ParameterRunnable<T> {

	void run(T para);
}
