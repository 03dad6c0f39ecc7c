/*
 * Reports analytics for messages and pushes: each public method checks its input, collects string
 * key-value pairs and sends them with logEvent under a fixed event id. fillMessageParams supplies
 * the shared message fields for the received, push-received and push-clicked events. These are the
 * id, title, notify type, scene and app state, plus optional template and activity data. The two
 * push events are built and sent on CommonExecutor rather than on the caller's thread. Failures go
 * to ExceptionHandler instead of reaching the caller; most methods catch any Exception, while the
 * two activity reports catch only JSONException.
 */
package com.alnedex.hmreader.app.biz.message.stat;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.ForegroundTracker;
import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.biz.stat.StatHelper;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageStat extends StatHelper {
    /**
     * 路径上报
     */
    public static void reportPath(String path) {
        // A blank or null path is dropped and nothing is sent.
        if (StringUtils.isBlank(path)) {
            return;
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", path);
            logEvent("FT19001", params);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public static void reportReceived(Message message) {
        if (message == null) {
            return;
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            fillMessageParams(params, message);
            logEvent("FT18002", params);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public static void reportPushReceived(final Message message, final int notifyType) {
        // The work is queued on CommonExecutor, so the message is read later on another thread,
        // and the null check is made inside the task.
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (message == null) {
                    return;
                }
                try {
                    HashMap<String, String> params = new HashMap<>();
                    fillMessageParams(params, message);
                    // This replaces the i_push_notify_type that fillMessageParams derived from
                    // message.notifyType, so the caller's notifyType is what gets reported. For
                    // example, an inside-app message gives "0" first, and passing notifyType 1
                    // changes it to "1".
                    params.put("i_push_notify_type", String.valueOf(notifyType));
                    logEvent("FT18003", params);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }
        });
    }

    public static void reportPushClicked(final Message message, final int notifyType) {
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (message == null) {
                    return;
                }
                try {
                    HashMap<String, String> params = new HashMap<>();
                    fillMessageParams(params, message);
                    // As in reportPushReceived, the explicit notifyType replaces the derived
                    // value.
                    params.put("i_push_notify_type", String.valueOf(notifyType));
                    logEvent("FT18004", params);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }
        });
    }

    /**
     * 通知权限打开情况
     */

    public static void reportNotificationPermission(Context context) {
        try {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            // Reported as "1" when the app may post notifications and "0" otherwise.
            boolean isOpen = manager.areNotificationsEnabled();
            HashMap<String, String> params = new HashMap<>();
            params.put("d_push_permit", isOpen ? "1" : "0");
            logEvent("FT18005", params);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Builds the same payload as sendActivityClick; only the event id differs.
     */
    private static void sendActivityExposure(String path, String activityName, int activityType, long activityId, int operatePosId) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", path);
            params.put("d_activity_id", String.valueOf(activityId));
            params.put("d_activity_name", activityName);
            params.put("d_activity_type", String.valueOf(activityType));
            params.put("d_operate_pos_id", String.valueOf(operatePosId));
            logEvent("FT15009", params);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

    }

    private static void sendActivityClick(String path, String activityName, int activityType, long activityId, int operatePosId) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", path);
            params.put("d_activity_id", String.valueOf(activityId));
            params.put("d_activity_name", activityName);
            params.put("d_activity_type", String.valueOf(activityType));
            params.put("d_operate_pos_id", String.valueOf(operatePosId));
            logEvent("FT15010", params);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Only messages with scene SCENE_OPP_ACT are handled; all others are ignored. The activity
     * entry in params is read as a string and parsed a second time. If the entry is missing,
     * getString throws and nothing is sent. This path sends through sendActivityClick with the
     * fixed operate position 103.
     */
    public static void reportActivityExposure(String path, Message message) {
        if (message == null) {
            return;
        }
        if (message.scene != Message.SCENE_OPP_ACT) {
            return;
        }
        String params = message.params;
        try {
            String activityStr = new JSONObject(params).getString("activity");
            JSONObject activityObj = new JSONObject(activityStr);
            String activityName = activityObj.optString("title");
            long activityId = activityObj.optLong("id");
            sendActivityClick(path, activityName, activityObj.optInt("type"), activityId, 103);
        } catch (JSONException e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Parses the same way as reportActivityExposure. It sends through sendActivityExposure and
     * takes the operate position from the message's notify type instead of a fixed value.
     */
    public static void reportActivityClick(String path, Message message) {
        if (message == null) {
            return;
        }
        if (message.scene != Message.SCENE_OPP_ACT) {
            return;
        }
        String params = message.params;

        try {
            String activityStr = new JSONObject(params).getString("activity");
            JSONObject activityObj = new JSONObject(activityStr);
            String activityName = activityObj.optString("title");
            long activityId = activityObj.optLong("id");
            sendActivityExposure(path, activityName, activityObj.optInt("type"), activityId, getOperatePosId(message));
        } catch (JSONException e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Outside-app messages map to 101 and inside-app ones to 102; any other notify type falls back
     * to 101.
     */
    private static int getOperatePosId(Message message) {
        if (message.notifyType == Message.NOTIFY_TYPE_OUT) {
            return 101;
        } else if (message.notifyType == Message.NOTIFY_TYPE_INNER) {
            return 102;
        } else {
            return 101;
        }
    }

    private static void fillMessageParams(Map<String, String> params, Message message) {
        params.put("i_push_id", message.msgId);
        params.put("i_push_title", message.title);
        // Two-way bucket: only NOTIFY_TYPE_INNER gives "0" and every other value gives "1".
        // i_push_type below works the same way, with "0" only for SCENE_OPP_ACT.
        params.put("i_push_notify_type", message.notifyType == Message.NOTIFY_TYPE_INNER ? "0" : "1");
        params.put("i_push_type", message.scene == Message.SCENE_OPP_ACT ? "0" : "1");
        // Gives "0" when no activity has been created yet, "1" when activities exist but none is
        // resumed, and "3" when one is resumed.
        params.put("i_push_app_state", ForegroundTracker.getInstance().noActivitiesCreated() ? "0" : (ForegroundTracker.getInstance().noActivitiesResumed() ? "1" : "3"));
        params.put("i_push_scence", String.valueOf(message.scene));
        // ext is optional: if it cannot be parsed, the exception is swallowed and d_template_id is
        // left out. A parsed ext without templateId reports 0.
        try {
            JSONObject simpleMessage = new JSONObject(message.ext);
            params.put("d_template_id", String.valueOf(simpleMessage.optLong("templateId", 0)));
        } catch (Exception e) {
        }
        if (message.scene == Message.SCENE_OPP_ACT) {
            try {
                // Here activity must be an embedded object. If it is missing or of another type,
                // optJSONObject returns null and the activity fields are left out. A params string
                // that cannot be parsed is only logged.
                JSONObject activityObj = new JSONObject(message.params).optJSONObject("activity");
                if (activityObj != null) {
                    params.put("d_activity_id", activityObj.optString("id"));
                    params.put("d_activity_name", activityObj.optString("title"));
                }
            } catch (JSONException e) {
                Logging.e("pushlog", e.getMessage());
            }
        }
    }

    public static void reportPushError(Message message, String errorDes) {
        // Sent even without a message: the id is added only when a message is given, while the
        // error description is always sent.
        try {
            HashMap<String, String> params = new HashMap<>();
            if (message != null) {
                params.put("i_push_id", message.msgId);
            }
            params.put("i_push_show_eorror_des", errorDes);
            logEvent("FT18006", params);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }
}
