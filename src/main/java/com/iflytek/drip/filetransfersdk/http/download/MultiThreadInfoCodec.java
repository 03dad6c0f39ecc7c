/*
 * Converts a MultiThreadInfo to JSON text and back with the org.json library. The data sits under
 * a content key, holding the URL, total length and a multiThreadInfos array with each block's
 * index, start, end and current position. serialize and parse use the same keys, so text written
 * by one is read back by the other.
 */
package com.iflytek.drip.filetransfersdk.http.download;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiThreadInfoCodec implements Converter {
    @Override
    public Object convertTo(Object data) {
        return this.parse((String) data);
    }

    @Override
    public Object convertFrom(Object value) {
        return this.serialize((MultiThreadInfo) value);
    }

    public String serialize(MultiThreadInfo threadInfo) {
        JSONObject jsobObj = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            // The inner object is attached before it is filled; org.json stores the reference, so
            // the later puts still appear in the output, e.g. content with totalLength 1000 and
            // one block with start 0, end 499 and current 120.
            jsobObj.putOpt("content", jsonObject);
            // putOpt skips null values, so a null URL leaves the key out.
            jsonObject.putOpt("downloadUrl", threadInfo.getDownloadUrl());
            jsonObject.putOpt("totalLength", threadInfo.getTotalLength());
            JSONArray jsonArray = new JSONArray();

            for (int i = 0; threadInfo.getBlocks() != null && i < threadInfo.getBlocks().size(); ++i) {
                JSONObject object = new JSONObject();
                object.putOpt("blockIndex", threadInfo.getBlocks().get(i).getBlockIndex());
                object.putOpt("startPos", threadInfo.getBlocks().get(i).getStartPos());
                object.putOpt("endPos", threadInfo.getBlocks().get(i).getEndPos());
                object.putOpt("currentPos", threadInfo.getBlocks().get(i).getCurrentPos());
                jsonArray.put(object);
            }
            jsonObject.putOpt("multiThreadInfos", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On a failure the partly built text is still returned.
        return jsobObj.toString();
    }

    public MultiThreadInfo parse(String text) {
        MultiThreadInfo info = new MultiThreadInfo();

        try {
            JSONObject object = new JSONObject(text);
            // Text without content gives an empty layout: null URL, length 0 and the default empty
            // block list.
            if (object.has("content")) {
                JSONObject jsonObject = object.optJSONObject("content");
                // Missing keys fall back to the org.json defaults, an empty string or 0.
                info.setDownloadUrl(jsonObject.optString("downloadUrl"));
                info.setTotalLength(jsonObject.optLong("totalLength"));
                JSONArray jsonArray = jsonObject.optJSONArray("multiThreadInfos");
                List<DownloadBlock> blocks;
                // Without the array the default empty list is kept.
                if (jsonArray != null) {
                    blocks = new ArrayList<DownloadBlock>(jsonArray.length());

                    for (int i = 0; i < jsonArray.length(); ++i) {
                        DownloadBlock block = new DownloadBlock();
                        block.setBlockIndex(jsonArray.optJSONObject(i).optInt("blockIndex"));
                        block.setStartPos(jsonArray.optJSONObject(i).optLong("startPos"));
                        block.setEndPos(jsonArray.optJSONObject(i).optLong("endPos"));
                        block.setCurrentPos(jsonArray.optJSONObject(i).optLong("currentPos"));
                        blocks.add(block);
                    }
                    info.setBlocks(blocks);
                }
            }
        } catch (JSONException e) {
            // Malformed text is logged and whatever was filled in so far is returned, so the
            // result is never null.
            e.printStackTrace();
        }
        return info;
    }
}
