/*
 * Minimal task handle: cancel it, ask whether it is cancelled, and read its numeric id and type.
 */
package com.iflytek.drip.filetransfersdk.http.common;

public interface HttpTask2 {

    /**
     * 取消任务
     */
	void cancel();

    /**
     * 是否取消
     */
	boolean isCancel();

    /**
     * 任务id
     */
    long getId();

    /**
     * 任务type
     */
    int getType();
}
