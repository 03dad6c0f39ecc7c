/*
 * Decodes request headers passed in a Bundle as JSON text and returns the external storage path.
 */
package com.iflytek.drip.filetransfersdk.util.system;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.iflytek.drip.filetransfersdk.util.log.Logging;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TransferUtils
{
    public static Map<String,String> parseExternalRequestHeaders(Bundle extras){
        Map<String, String> headers = null;
        if(extras!=null){
            // Expects a JSON array of objects whose keys are header names. Later keys overwrite
            // earlier ones, so [{"A":"1"},{"A":"2","B":"3"}] gives A=2 and B=3.
            String headricJson = extras.getString("external_request_headers");
            if(!TextUtils.isEmpty(headricJson)){
                try{
                    JSONArray headricArray = new JSONArray(headricJson);
                    // The map is created only after the array parses, so a missing, empty or
                    // malformed value returns null. An error inside the loop, such as an element
                    // that is not an object, returns the entries gathered so far.
                    headers = new HashMap<String, String>();
                    int len = headricArray.length();
                    for(int i = 0; i < len; i++){
                        JSONObject headricObj = headricArray.optJSONObject(i);
                        Iterator iterator = headricObj.keys();
                        String headricName;
                        while(iterator.hasNext()){
                            headricName = (String) iterator.next();
                            if(!TextUtils.isEmpty(headricName)){
                                // optString turns non-string values, such as numbers, into their
                                // text.
                                headers.put(headricName,  headricObj.optString(headricName));
                            }
                        }
                    }
                } catch (Exception e) {
                    Logging.e("FilePathUtils", "", e);
                }
            }
        }
        return headers;
    }

    /**
     * get external storage path
     */
    public static String getExternalStoragePath()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

}
