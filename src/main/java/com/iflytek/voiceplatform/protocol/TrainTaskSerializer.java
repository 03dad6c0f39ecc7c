/*
 * Converts a TrainTask to and from JSON with the camelCase keys "taskId" and "type", plugging into
 * TemplateJsonSerializer through its two overridden hooks; INSTANCE is one shared instance.
 */
package com.iflytek.voiceplatform.protocol;

import com.iflytek.voiceplatform.entities.TrainTask;
import com.iflytek.ys.core.util.json.TemplateJsonSerializer;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainTaskSerializer extends TemplateJsonSerializer {

    private static final String TASK_ID_KEY = "taskId";
    private static final String TYPE_KEY = "type";

    public static TrainTaskSerializer INSTANCE = new TrainTaskSerializer();

    protected TrainTask parseTrainTask(JSONObject json) {
        TrainTask trainTask = new TrainTask();
        // Missing keys give an empty id and type 0 rather than an exception.
        trainTask.setId(json.optString(TASK_ID_KEY));
        trainTask.setType(json.optInt(TYPE_KEY));

        return trainTask;
    }

    protected void writeTrainTask(TrainTask task, JSONObject json) throws JSONException {
        // putOpt omits the key when the id is null, so such a task parses back with an empty id.
        json.putOpt(TASK_ID_KEY, task.getId());
        json.putOpt(TYPE_KEY, task.getType());
    }

    @Override
    protected Object parseDataFromJson(JSONObject json) {
        return parseTrainTask(json);
    }

    @Override
    protected void setDataToJson(Object data, JSONObject json) throws JSONException {
        writeTrainTask((TrainTask) data, json);
    }
}
