/*
 * Callback with a single method that receives a String response.
 */
package com.alnedex.hmreader.app.biz.common;

public interface StringCallback2 {

    void onResult(String response);

}
