/*
 * Holds one value only through a weak reference, so this holder never keeps it alive; getData
 * returns null once the collector clears it.
 */
package com.iflytek.ys.core.util.common;

import java.lang.ref.WeakReference;

public class WeakReferenceHelper<T> {
	
	private WeakReference<T> mRef;
	
	public WeakReferenceHelper(T data){
		setData(data);
	}

	public T getData() {
		return mRef == null ? null : mRef.get();
	}

	public void setData(T data) {
		this.mRef = new WeakReference<T>(data);
	}

	@Override
	public String toString() {
		return "WeakReferenceHelper{" +
				"mData= " + (mRef == null ? "NULL" : mRef.get()) +
				'}';
	}
}
