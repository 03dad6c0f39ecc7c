/*
 * Extracts the download URLs, secret key and order status from the "book" object of a response
 * into an EpubDownloadInfo.
 */
package com.alnedex.hmreader.app.biz.converter.json;

import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.biz.user.download.model.EpubDownloadInfo;

import org.json.JSONObject;

public class DownloadInfoParser extends AbstractParser {

    @Override
    public Object parse(JSONObject jsonObject) throws Exception {
        return parseDownloadInfo(jsonObject);
    }

    public EpubDownloadInfo parseDownloadInfo(JSONObject jsonObject) throws Exception {
        EpubDownloadInfo downloadInfo=new EpubDownloadInfo();
        if (jsonObject.has("book")) {
            JSONObject jsonBook = jsonObject.getJSONObject("book");
            downloadInfo.freeUrl=jsonBook.optString("freeUrl");
            downloadInfo.allUrl=jsonBook.optString("allUrl");
            downloadInfo.secretKey=jsonBook.optString("secretKey");
            // isOrder is stored as an int, and is 0 when absent.
            downloadInfo.orderStatus=jsonBook.optInt("isOrder");
        } else {
            // Without a "book" key the parser returns null, so callers must check for it.
            downloadInfo=null;
        }
        return downloadInfo;
    }

}
