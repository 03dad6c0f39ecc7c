// Stand-in for the iFlytek voice platform's server (the api url and training page of the SDK's
// ServerConfig), which can't be had. BackendServer serves it under "voiceplatform/", where
// ServerConfig.setApiUrl points the SDK. It serves a plain training page (its script, which drives
// the SDK's JavaScript interface, does not run here), takes the recorded sentences (WAV files, kept
// per token and served back), makes a training task from the sentences uploaded with a token when
// the page submits them (train/submit, the page's own call), and answers the SDK's queries from the
// tasks: the user's training rights, the number of tasks and the tasks' details.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class VoicePlatformServer {

    /** Trainings a user may make. */
    private static final int TRAIN_TIMES = 5;
    /** A task trains this long, as a voice of the app's server is made in ten minutes. */
    private static final long TRAIN_MILLIS = 10 * 60 * 1000;
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>声音复刻</title></head>"
            + "<body><h1>声音复刻</h1><p>请在安静的环境中逐句朗读，读完提交训练。</p></body></html>";

    private final String url;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<String>> sentences = new HashMap<>();
    private final Map<String, JsonObject> tasks = new LinkedHashMap<>();
    private long ids = 700000;

    /** The platform at this url, which ends without "/". */
    VoicePlatformServer(String url) {
        this.url = url;
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+voiceplatform/+", "");
        String token = ex.getRequestHeaders().getFirst("X-Token");
        byte[] body = BackendServer.readAll(ex.getRequestBody());
        if (path.startsWith("reader-trainh5-v3")) {
            BackendServer.send(ex, 200, "text/html;charset=utf-8", PAGE.getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject answer;
        synchronized (this) {
            if (files.containsKey(path)) {
                BackendServer.send(ex, 200, "audio/wav", files.get(path));
                return;
            }
            JsonObject param = path.equals("train/uploadfile/wav") || body.length == 0 ? new JsonObject()
                    : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            switch (path) {
                case "train/uploadfile/wav": answer = upload(token, body); break;
                case "train/submit": answer = submit(token, string(param, "user_id")); break;
                case "user/rights": answer = rights(string(param, "third_user_id")); break;
                // the SDK sends the user id as the token of this query
                case "train/process": answer = ok("number", new JsonPrimitive(ofUser(token).size())); break;
                case "train/taskdetails": answer = details(param.getAsJsonArray("task_ids")); break;
                default: answer = null;
            }
        }
        if (answer == null) {
            BackendServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            BackendServer.send(ex, 200, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A sentence read: a WAV file with samples after its header, kept under the token and served back. */
    private JsonObject upload(String token, byte[] wav) {
        if (token == null || token.isEmpty()) {
            return fail("604", "token未登录");
        }
        if (wav.length <= 44 || !new String(wav, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                || !new String(wav, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) {
            return fail("602", "不是录音文件");
        }
        String name = "files/" + (++ids) + ".wav";
        files.put(name, wav);
        sentences.computeIfAbsent(token, k -> new ArrayList<>()).add(url + "/" + name);
        return ok("audio_url", new JsonPrimitive(url + "/" + name));
    }

    /** The page submits the sentences uploaded with its token: they become the user's training task. */
    private JsonObject submit(String token, String userId) {
        if (ofUser(userId).size() >= TRAIN_TIMES) {
            return fail("609", "训练次数已用完");
        }
        List<String> read = sentences.remove(String.valueOf(token));
        if (read == null || userId.isEmpty()) {
            return fail("602", "没有录音");
        }
        JsonObject task = new JsonObject();
        task.addProperty("task_id", "vp" + (++ids));
        task.addProperty("user_id", userId);
        task.addProperty("voice_name", "我的声音");
        task.addProperty("created_time", BackendServer.now());
        task.addProperty("listen_url", read.get(0));
        tasks.put(task.get("task_id").getAsString(), task);
        JsonObject taskId = new JsonObject();
        taskId.addProperty("taskId", task.get("task_id").getAsString());
        taskId.addProperty("type", 0);
        JsonArray taskIds = new JsonArray();
        taskIds.add(taskId);
        return ok("task_ids", taskIds);
    }

    private JsonObject rights(String userId) {
        JsonObject rights = new JsonObject();
        rights.addProperty("train_total_times", TRAIN_TIMES);
        rights.addProperty("train_left_times", TRAIN_TIMES - ofUser(userId).size());
        return ok("user_rights", rights);
    }

    /** The tasks asked that the platform knows; each is trained (train_ret 1) once its time has passed. */
    private JsonObject details(JsonArray taskIds) {
        JsonArray voices = new JsonArray();
        for (JsonElement id : taskIds == null ? new JsonArray() : taskIds) {
            JsonObject task = tasks.get(id.getAsString());
            if (task != null) {
                JsonObject voice = task.deepCopy();
                boolean trained = BackendServer.now() - task.get("created_time").getAsLong() >= TRAIN_MILLIS;
                voice.addProperty("train_ret", trained ? 1 : 0);
                voices.add(voice);
            }
        }
        return ok("user_voices", voices);
    }

    private List<JsonObject> ofUser(String userId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject task : tasks.values()) {
            if (task.get("user_id").getAsString().equals(userId)) {
                found.add(task);
            }
        }
        return found;
    }

    private static String string(JsonObject param, String key) {
        return param.has(key) ? param.get(key).getAsString() : "";
    }

    /** The platform's answer: {"base":{"ret_code":"000000","ret_desc":..}} with the data under its key. */
    private static JsonObject ok(String key, JsonElement data) {
        JsonObject answer = fail("000000", "成功");
        answer.add(key, data);
        return answer;
    }

    private static JsonObject fail(String code, String desc) {
        JsonObject base = new JsonObject(), answer = new JsonObject();
        base.addProperty("ret_code", code);
        base.addProperty("ret_desc", desc);
        answer.add("base", base);
        return answer;
    }
}
