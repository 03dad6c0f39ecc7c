// Stand-in for the app's own server (the endpoints that UrlConfig builds), which can't be had.
// A small HTTP server on 127.0.0.1 that answers the endpoints the app's jobs call, in the envelope
// that RequestManager2 checks ({"returnCode":"0000","returnMsg":...,"data":{...}}), from the data
// set beside it in stubs/backend/data (books with text chapters, one EPUB, covers, channels,
// anchors, two users, messages, operation positions (one with an anchor whose sample is the same
// tone as the background music), the sentences for my voice, a background tone), and serves the
// files it names (catalogs, chapter texts, the EPUB, covers, uploaded
// avatars, a page per store channel, the VIP library's page, the site rules of the web search
// and its novel site: a page
// per free chapter; the speech engine's common resource, fonts, in the byte ranges asked; the
// plain pages of data/h5 and the pages of book lists). Start it with BackendServer.start(): it returns its base url, which goes
// into the debug preference "select_server"; the sysconfig answer then gives that
// url as the service url, so every UrlConfig endpoint comes here. The data folder is read from
// the system property "backend.data", else from stubs/backend/data under the working directory.
// It also takes the app's log uploads (the url that LogUploader builds on the same setting) and
// keeps them (uploadedLogs()), and the stats SDK's uploads at "stats" (uploadedStats()).
// There is no SMS: the verify code it issues is printed and can be read with issuedCode(phone).
// Billing: an order is never paid here; a user has the tokens and vouchers that a test gives it
// (give()), and buys chapters with them.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.nano.MessageNano;
import com.iflytek.statssdk.entity.pb.nano.ActiveProtos;
import com.iflytek.statssdk.entity.pb.nano.AnonLogin;
import com.iflytek.statssdk.entity.pb.nano.CommonProtos;
import com.iflytek.statssdk.entity.pb.nano.UplogProtos;
import com.iflytek.statssdk.entity.pb.nano.UpmdProtos;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class BackendServer {

    private static final String NO_USER = "000000000000";
    private static BackendServer instance;
    private static volatile long clockShift;

    private final File dataDir;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(900000);
    private HttpServer server;
    private ServerSocket front;
    private String baseUrl;

    private final JsonObject app;
    private final JsonObject anchors;
    private final JsonArray hotWords;
    private final JsonArray channels;
    private final JsonArray messages;
    private final JsonArray opps;
    private final Map<String, JsonObject> books = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Map<String, JsonObject>> shelves = new HashMap<>();
    private final Map<String, String> guests = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, JsonArray> preferences = new HashMap<>();
    private final Map<String, JsonObject> tags = new HashMap<>();
    private final Map<String, JsonObject> voices = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> receives = new HashMap<>();
    private final Set<String> participations = new HashSet<>();
    private final List<Map<String, String>> feedbacks = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    private final List<String> stats = new ArrayList<>();

    private BackendServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        app = read("app.json").getAsJsonObject();
        anchors = read("anchors.json").getAsJsonObject();
        hotWords = read("hotwords.json").getAsJsonArray();
        channels = read("channels.json").getAsJsonArray();
        messages = read("messages.json").getAsJsonArray();
        opps = read("opps.json").getAsJsonArray();
        for (JsonElement e : read("books.json").getAsJsonArray()) {
            books.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : read("users.json").getAsJsonArray()) {
            JsonObject user = e.getAsJsonObject();
            Map<String, JsonObject> shelf = new LinkedHashMap<>();
            JsonElement entries = user.remove("shelf");
            if (entries != null) {
                for (JsonElement s : entries.getAsJsonArray()) {
                    shelf.put(str(s.getAsJsonObject(), "bookId"), s.getAsJsonObject());
                }
            }
            users.put(str(user, "userId"), user);
            shelves.put(str(user, "userId"), shelf);
        }
    }

    /** Starts the server once per process and returns its base url, ending with "/". */
    public static synchronized String start() {
        if (instance == null) {
            try {
                String dir = System.getProperty("backend.data", "stubs/backend/data");
                BackendServer s = new BackendServer(new File(dir).getAbsoluteFile());
                s.open();
                instance = s;
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
        return instance.baseUrl;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            try {
                instance.front.close();
            } catch (IOException ignored) {
            }
            instance = null;
        }
    }

    /** The verify code last sent to this phone and not yet used, or null (the SMS of this stand-in). */
    public static synchronized String issuedCode(String phone) {
        if (instance == null) {
            return null;
        }
        synchronized (instance) {
            return instance.codes.get(phone);
        }
    }

    /**
     * A friend takes the voice: done on the voice's share page, which is not the app's and not served
     * here, so a test calls this as that page would. The voice's owner sees the friend in its receive list.
     */
    public static synchronized void receive(String batchId, String friendUserId) {
        synchronized (instance) {
            JsonObject friend = instance.users.get(friendUserId), r = obj("batchId", batchId);
            r.addProperty("receiveId", instance.ids.incrementAndGet());
            r.addProperty("userId", friendUserId);
            r.addProperty("friendName", str(friend, "nickName"));
            r.addProperty("iconUrl", str(friend, "iconUrl"));
            r.addProperty("revokeDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(now())));
            r.addProperty("revokeStatus", "0");
            instance.receives.computeIfAbsent(batchId, k -> new ArrayList<>()).add(r);
        }
    }

    /**
     * Gives the user book tokens and a voucher of the amounts given: what a paid recharge and a
     * campaign's voucher (with its push) do on the real server. Nothing is paid here, so only a
     * test's own call gives them.
     */
    public static synchronized void give(String userId, int tokens, int voucher) {
        synchronized (instance) {
            JsonObject user = instance.users.get(userId);
            user.addProperty("balance", user.get("balance").getAsInt() + tokens);
            if (voucher > 0) {
                JsonObject gift = instance.app.getAsJsonObject("voucher").deepCopy();
                long now = now();
                gift.addProperty("content", String.valueOf(voucher));
                gift.addProperty("avlAmount", voucher);
                gift.addProperty("beginTime", now);
                gift.addProperty("endTime", now + gift.remove("days").getAsLong() * 24 * 3600 * 1000);
                list(user, "gifts").add(gift);
            }
        }
    }

    /** Time passes on the server: from now on its clock reads that many minutes later (a test can't wait for it). */
    public static synchronized void passTime(long minutes) {
        clockShift += minutes * 60000;
    }

    static long now() {
        return System.currentTimeMillis() + clockShift;
    }

    /** The log json of each log upload taken so far (the app's LogUploader). */
    public static synchronized List<String> uploadedLogs() {
        synchronized (instance) {
            return new ArrayList<>(instance.logs);
        }
    }

    /** The logs of each stats upload taken so far (the stats SDK's uplog), as the json text it sends. */
    public static synchronized List<String> uploadedStats() {
        synchronized (instance) {
            return new ArrayList<>(instance.stats);
        }
    }

    private void open() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        // Started from a daemon thread, so the server's dispatcher is a daemon too and never keeps
        // the process alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        front = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        executor.execute(() -> {
            try {
                while (true) {
                    Socket client = front.accept();
                    executor.execute(() -> relay(client, executor));
                }
            } catch (IOException closed) {
                // stopped
            }
        });
        baseUrl = "http://127.0.0.1:" + front.getLocalPort() + "/";
        server.createContext("/voiceplatform/", new VoicePlatformServer(baseUrl + "voiceplatform")::handle);
    }

    /**
     * Each connection comes in here and goes on to the server one request at a time, with the
     * slashes that start the path taken as one, as web servers do: the app asks for "//pages/..."
     * where a page path with a leading "/" follows the page url, and the JDK server refuses a path
     * that starts with "//".
     */
    private void relay(Socket client, ExecutorService executor) {
        try (Socket c = client; Socket s = new Socket("127.0.0.1", server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b, n = 0; n < 4 && (b = in.read()) >= 0; n = b == "\r\n".charAt(n % 2) ? n + 1 : b == '\r' ? 1 : 0) {
                head.write(b);
            }
            String text = head.toString("ISO-8859-1").replaceFirst("^(\\S+ )/+", "$1/")
                    .replaceAll("(?im)^connection:.*\r\n", "").replaceFirst("\r\n", "\r\nConnection: close\r\n");
            OutputStream out = s.getOutputStream();
            out.write(text.getBytes(StandardCharsets.ISO_8859_1));
            executor.execute(() -> {
                try {
                    copy(in, out);
                } catch (IOException closed) {
                    // the answer is sent
                }
            });
            copy(s.getInputStream(), c.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            if (path.startsWith("files/") || path.startsWith("pages/") || path.startsWith("web/")) {
                serveFile(ex, path);
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if (ex.getRequestHeaders().containsKey("userId")) {
                p.put("headerUserId", ex.getRequestHeaders().getFirst("userId"));
            }
            if (path.equals("stats")) {
                stats(ex, body, p.get("c"), p.get("t"));
                return;
            }
            if (path.equals("log")) {
                logUpload(ex, body, p.get("t"));
                return;
            }
            JsonObject answer;
            synchronized (this) {
                if (type.startsWith("multipart/form-data")) {
                    answer = upload(body, type.substring(type.indexOf("boundary=") + 9));
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), p);
                    answer = answer(path, p);
                }
            }
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json;charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(String path, Map<String, String> p) {
        String userId = p.getOrDefault("userId", NO_USER);
        voices.values().forEach(BackendServer::making);
        switch (path) {
            case "app/sysconfig": return sysConfig();
            case "app/update": return update(p.get("version"));
            case "app/feedback": return feedback(p);
            case "channel/pages": return channelPages();
            case "book/guessYouLike": return guessYouLike(p);
            case "book/recommend": return recommend(p.get("bookId"));
            case "book/v2": return bookDetail(p.get("bookId"));
            case "book/catalog/address": return catalogAddress(p.get("bookId"));
            case "book/chapter/address": return chapter(p.get("bookId"), p.get("chapterId"), userId);
            case "book/publication/address": return publication(p.get("bookId"));
            case "book/publication/charge": return publicationCharge(userId, p.get("bookId"));
            case "book/order": return orderChapters(p, userId);
            case "book/chapterDownloadUrl": return zipped(chapterDownloadUrls(p));
            case "book/chapters/order/chargeSum": return chargeSum(p, "batchOrderChapterScope");
            case "book/chapters/down/chargeSum": return chargeSum(p, "batchDownChapterScope");
            case "account/consume/single": return bookConsumes(userId, p);
            case "vip/discount": return ok(obj("discount", app.get("vipDiscount")));
            case "backaudio/list": return backAudios();
            case "author/baseinfo": return author(p.get("authorId"));
            case "author/books": return authorBooks(p);
            case "search/hotWords": return ok(obj("hotWords", hotWords));
            case "search/suggestion": return suggestions(p.get("keyword"));
            case "search/contents/v3": return search(p);
            case "channel/keyword": return categoryAndTag(p.get("keyword"));
            case "anchor/virtuals": return ok(anchors);
            case "content/errTypes": return ok(obj("errTypes", app.get("errTypes")));
            case "content/errCorrection": return errCorrection(p);
            case "user/userId": return guestId(p.get("phoneString"));
            case "user/verification": return sendCode(p.get("phoneNum"));
            case "user/login": return login(p);
            case "user/phone/login": return bindPhone(p.get("userId"), p.get("phoneNum"), p.get("sendCode"));
            case "user": return users.containsKey(userId) ? ok(profile(userId)) : fail("1004", "用户不存在");
            case "user/update": return updateUser(userId, p);
            case "user/tags": return userTags(userId, p.get("tags"));
            case "shelf/books": return shelfBooks(userId);
            case "shelf/books/update/v2": return shelfUpdate(userId, p.get("updBooks"));
            case "shelf/books/latest/v2": return shelfLatest(userId);
            case "account/balance": return balance(userId);
            case "account/recharge": return ok(obj("list", paidOrders(userId)));
            case "account/consume": return consumes(userId, p);
            case "vip/status": return vipStatus(userId);
            case "account/gift": return vouchers(userId, p);
            case "hmpay/payOrder": return createOrder(userId, "recharge", p.get("rechargeChildId"), p.get("channel"));
            case "vip/payOrder": return createOrder(userId, "vip", p.get("vipId"), p.get("channel"));
            case "hmpay/syncPayResult": return syncOrder(p.get("orderNo"));
            case "user/preference/list": return ok(obj("preferenceIds", preferences.getOrDefault(userId, new JsonArray())));
            case "user/preference/save": return savePreferences(userId, p.get("preferenceIds"));
            case "opPos/list": return ok(oppList());
            case "opPos/activity/check": return activityStatus(p.get("deviceId"), p.get("activityId"), false);
            case "opPos/activity/participate": return activityStatus(p.get("deviceId"), p.get("activityId"), true);
            case "opPos/activity": return activity(p.get("deviceId"), p.get("activityId"));
            case "app/advertconfig": return ok(new JsonObject());
            case "app/fonts": return fonts();
            case "app/rulefile": return ok(obj("name", baseUrl + "files/web/rules.json"));
            case "app/upload": return fail("1001", "没有文件");
            case "opPos/inviteActivity": return ok(obj("activity", app.get("inviteActivity")));
            case "opPos/inviteActivity/invitee/count": return inviteeCount(userId, p);
            case "liusheng/info": return ok(obj("info", obj("total", app.getAsJsonArray("audioTexts").size())));
            case "liusheng/audioText/list": return ok(obj("audioText", app.get("audioTexts")));
            case "audit/text": return audit(p.get("textList"));
            case "liusheng/author": return voiceAuthor(userId, p);
            case "liusheng/uservoice/list": return ok(obj("userVoices", userVoices(p.getOrDefault("headerUserId", userId), p.get("taskId"))));
            case "liusheng/uservoice/detail": return voiceDetails(userId, p.get("batchIds"));
            case "liusheng/uservoice/update": return updateVoice(userId, p);
            case "liusheng/uservoice/delete": return deleteVoice(userId, p.get("batchId"));
            case "liusheng/uservoice/publish": return publishVoice(userId, p.get("batchId"), 1, p.get("ttsText"));
            case "liusheng/uservoice/publish/cancel": return publishVoice(userId, p.get("batchId"), 4, null);
            case "liusheng/receive/list": return receivers(userId, p);
            case "liusheng/receive/delete": return deleteReceive(userId, p.get("batchId"));
            case "liusheng/shareReport": return shareReport(userId, p.get("batchId"));
            case "user/msg/list": return messageList(p);
            case "user/msg/latest": return latestMessages(num(p.get("lastSendTime"), 0));
            default: return null;
        }
    }

    // -- log upload: a gzipped multipart (request xml, log json) whose first bytes are xor'ed with the
    // request time and the body length; the answer xml goes back the same way.

    private void logUpload(HttpExchange ex, byte[] body, String time) throws IOException {
        String parts = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(
                xor(body, time + body.length)))), StandardCharsets.UTF_8);
        int json = parts.indexOf("\r\n\r\n", parts.indexOf("Content-Type:application/json")) + 4;
        synchronized (this) {
            logs.add(parts.substring(json, parts.lastIndexOf("\r\n=====")));
        }
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write("<response><status>000000</status></response>".getBytes(StandardCharsets.UTF_8));
        }
        send(ex, 200, "text/xml", xor(gz.toByteArray(), time + gz.size()));
    }

    private static byte[] xor(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < k.length; i++) {
            data[i] ^= k[i];
        }
        return data;
    }

    // -- stats: protobuf, gzipped, xor'ed all through with the request time and the body length; the
    // answer goes back the same way. An anonymous login gets a uid; uploaded logs are kept.

    private void stats(HttpExchange ex, byte[] body, String cmd, String time) throws IOException {
        byte[] request = readAll(new GZIPInputStream(new ByteArrayInputStream(xorAll(body, time + body.length))));
        CommonProtos.CommonResponse ok = new CommonProtos.CommonResponse();
        ok.retCode = "000000";
        MessageNano answer;
        if ("1017".equals(cmd)) {
            AnonLogin.AnonLoginResponse login = new AnonLogin.AnonLoginResponse();
            login.base = ok;
            login.userInfo = new AnonLogin.UserInfo();
            login.userInfo.uid = String.valueOf(ids.incrementAndGet());
            answer = login;
        } else if ("1018".equals(cmd)) {
            ActiveProtos.ActiveResponse active = new ActiveProtos.ActiveResponse();
            active.base = ok;
            answer = active;
        } else if ("1002".equals(cmd)) {
            for (CommonProtos.MimePart mime : UplogProtos.UplogRequest.parseFrom(request).base.mimes) {
                synchronized (this) {
                    stats.add(new String(mime.data, StandardCharsets.UTF_8));
                }
            }
            UplogProtos.UplogResponse uplog = new UplogProtos.UplogResponse();
            uplog.base = ok;
            answer = uplog;
        } else {
            UpmdProtos.UpmdResponse upmd = new UpmdProtos.UpmdResponse();
            upmd.base = ok;
            answer = upmd;
        }
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(MessageNano.toByteArray(answer));
        }
        send(ex, 200, "application/octet-stream", xorAll(gz.toByteArray(), time + gz.size()));
    }

    private static byte[] xorAll(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= k[i % k.length];
        }
        return data;
    }

    // -- app ------------------------------------------------------------------------------------

    private JsonObject sysConfig() {
        JsonObject config = app.getAsJsonObject("config").deepCopy();
        config.addProperty("serviceUrl", baseUrl);
        config.addProperty("pageUrl", baseUrl);
        config.addProperty("ossUrl", baseUrl + "files/");
        config.addProperty("fastdfsUrl", baseUrl + "files/");
        config.addProperty("sysTime", now());
        JsonObject data = obj("config", config);
        JsonObject extra = app.getAsJsonObject("extra").deepCopy();
        extra.addProperty("lsPicUrl", baseUrl + "files/cover/1001.png"); // the image a my-voice share sends
        extra.addProperty("lsShareUrl", baseUrl + "pages/sub/liusheng/anchor.html");
        extra.addProperty("invFriActUrl", baseUrl + "pages/sub/invite/index.html");
        extra.addProperty("zipJetUrl", baseUrl + "files/jet/common.7z?m=" + md5(new File(dataDir, "jet/common.7z")));
        data.add("extra", extra);
        return ok(data);
    }

    private JsonObject update(String version) {
        JsonObject latest = app.getAsJsonObject("update").deepCopy();
        if (compareVersions(version, str(latest, "updateVersion")) < 0) {
            latest.addProperty("updateType", latest.get("isForce").getAsBoolean() ? 4 : 3);
            return ok(latest);
        }
        return ok(obj("updateType", 1));
    }

    static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\."), y = String.valueOf(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = num(i < x.length ? x[i] : "0", 0) - num(i < y.length ? y[i] : "0", 0);
            if (d != 0) {
                return d < 0 ? -1 : 1;
            }
        }
        return 0;
    }

    private JsonObject feedback(Map<String, String> p) {
        if (blank(p.get("content"))) {
            return fail("1005", "反馈内容不能为空");
        }
        feedbacks.add(new HashMap<>(p));
        return ok(null);
    }

    private JsonObject errCorrection(Map<String, String> p) {
        if (blank(p.get("errTypeId")) || blank(p.get("contentId"))) {
            return fail("1005", "请选择错误类型");
        }
        feedbacks.add(new HashMap<>(p));
        return ok(null);
    }

    // -- store, books, chapters -----------------------------------------------------------------

    private JsonObject channelPages() {
        JsonArray pages = new JsonArray();
        for (JsonElement e : channels) {
            JsonObject c = e.getAsJsonObject(), page = new JsonObject();
            page.addProperty("id", str(c, "id"));
            page.addProperty("pageTitle", str(c, "pageTitle"));
            page.addProperty("code", str(c, "code"));
            page.addProperty("pageLink", baseUrl + "pages/channel/" + str(c, "id") + ".html");
            pages.add(page);
        }
        return ok(obj("pages", pages));
    }

    private JsonObject guessYouLike(Map<String, String> p) {
        String category = p.get("firstCategoryId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject b : books.values()) {
            if (blank(category) || "0".equals(category) || category.equals(str(b, "firstCategoryId"))) {
                // read as a Book (BookParser: "id") by the listen list, as a BookRecommend ("bookId") by the book detail
                JsonObject item = bookJson(b);
                item.addProperty("bookId", str(b, "id"));
                found.add(item);
            }
        }
        return ok(page(found, p, "books"));
    }

    private JsonObject recommend(String bookId) {
        JsonObject book = books.get(bookId);
        if (book == null) {
            return fail("2001", "书籍不存在");
        }
        StringBuilder ids = new StringBuilder();
        for (JsonObject b : recommended(book)) {
            ids.append(ids.length() > 0 ? "," : "").append(str(b, "id"));
        }
        JsonObject data = obj("bookId", bookId);
        data.addProperty("recommendType", 1);
        data.addProperty("recommendIds", ids.toString());
        data.addProperty("h5Url", "pages/recommend/" + bookId + ".html");
        return ok(data);
    }

    /** The other books of the book's category; its recommendation page (h5Url) shows them. */
    private List<JsonObject> recommended(JsonObject book) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject b : books.values()) {
            if (!b.equals(book) && str(b, "firstCategoryId").equals(str(book, "firstCategoryId"))) {
                found.add(b);
            }
        }
        return found;
    }

    /** A book as the parsers read it (BookParser, BookDetailParser, NullableBookParser). */
    private JsonObject bookJson(JsonObject b) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "name", "author", "authorId", "summary", "words", "serialStatus",
                "firstCategoryId", "firstCategory", "chargeMode", "price", "startChargeChapter", "updateTime"}) {
            if (b.has(key)) {
                o.addProperty(key, str(b, key));
            }
        }
        o.addProperty("coverUrl", baseUrl + "files/cover/" + str(b, "id") + ".png");
        o.addProperty("storageMedium", "1");
        o.addProperty("bookSource", 1);
        o.addProperty("chargeSys", "0");
        o.addProperty("contentId", str(b, "id"));
        o.addProperty("fileType", b.get("fileType").getAsInt());
        o.addProperty("resourceType", b.get("resourceType").getAsInt());
        JsonArray chapters = b.getAsJsonArray("chapters");
        if (chapters != null && chapters.size() > 0) {
            JsonObject last = chapters.get(chapters.size() - 1).getAsJsonObject();
            o.addProperty("latestChapterId", last.get("id").getAsInt());
            o.addProperty("latestChapterName", str(last, "name"));
            o.addProperty("latestChapterCount", chapters.size());
        }
        return o;
    }

    private JsonObject bookDetail(String bookId) {
        JsonObject b = books.get(bookId);
        if (b == null) {
            return fail("2001", "书籍不存在");
        }
        JsonObject book = bookJson(b);
        JsonArray tags = new JsonArray();
        for (JsonElement t : b.getAsJsonArray("tags")) {
            tags.add(obj("name", t.getAsString()));
        }
        book.add("tagList", tags);
        JsonObject data = obj("book", book);
        if (b.has("copyright")) {
            data.add("copyright", b.get("copyright"));
        }
        return ok(data);
    }

    private JsonObject catalogAddress(String bookId) {
        JsonObject b = books.get(bookId);
        if (b == null || !b.has("chapters")) {
            return fail("2002", "目录不存在");
        }
        JsonObject data = obj("url", baseUrl + "files/catalog/" + bookId + ".json");
        data.addProperty("volume", 0);
        return ok(data);
    }

    private JsonObject findChapter(JsonObject book, String chapterId) {
        if (book != null && book.has("chapters")) {
            for (JsonElement e : book.getAsJsonArray("chapters")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(chapterId)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A priced chapter in a charged book comes at its price without its text file until the user buys it, then at 0. */
    private JsonObject chapter(String bookId, String chapterId, String userId) {
        JsonObject book = books.get(bookId), c = findChapter(book, chapterId);
        if (c == null) {
            return fail("2003", "章节不存在");
        }
        String url = chapterUrl(book, c, userId);
        JsonObject chapter = obj("chapterId", c.get("id").getAsInt());
        chapter.addProperty("chapterName", str(c, "name"));
        chapter.addProperty("chargeMode", str(book, "chargeMode"));
        chapter.addProperty("price", url.isEmpty() ? String.valueOf(c.get("price").getAsInt()) : "0");
        chapter.addProperty("isOrder", url.isEmpty() ? "0" : "1");
        chapter.add("vipStatus", vipState().get("status"));
        chapter.addProperty("fileUrl", url);
        JsonObject data = obj("chapter", chapter);
        JsonObject user = users.get(userId);
        data.addProperty("balance", user == null ? 0 : user.get("balance").getAsInt());
        data.addProperty("vouBalance", user == null ? 0 : vouBalance(user));
        data.addProperty("vipBookType", (int) num(str(book, "vipBookType"), 0));
        return ok(data);
    }

    /** Whether the user may read the chapter: free, or bought by the user (orderChapters). */
    private synchronized boolean readable(JsonObject book, JsonObject c, String userId) {
        if (c.get("price").getAsInt() == 0 || "0".equals(str(book, "chargeMode"))) {
            return true;
        }
        for (JsonElement e : bought(userId, book)) {
            if (str(e.getAsJsonObject(), "chapterId").equals(str(c, "id"))) {
                return true;
            }
        }
        return false;
    }

    /** The chapter's text file, with the buyer named for a bought one; empty when the user may not read it. */
    private String chapterUrl(JsonObject book, JsonObject c, String userId) {
        String url = baseUrl + "files/chapter/" + str(book, "id") + "/" + str(c, "id") + ".txt";
        return readable(book, c, null) ? url : readable(book, c, userId) ? url + "?userId=" + userId : "";
    }

    /** The user's purchase of each chapter of the book that the user bought. */
    private List<JsonObject> bought(String userId, JsonObject book) {
        List<JsonObject> found = new ArrayList<>();
        JsonObject user = users.get(userId);
        for (JsonElement e : user == null ? new JsonArray() : list(user, "bought")) {
            if (str(e.getAsJsonObject(), "bookId").equals(str(book, "id"))) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    private JsonObject publication(String bookId) {
        JsonObject b = books.get(bookId);
        if (b == null || !b.has("epub")) {
            return fail("2004", "没有EPUB文件");
        }
        // A path under the fastdfs url (files/), as EpubDownloadRequest builds the address from it.
        String url = "epub/" + bookId + ".epub";
        JsonObject info = obj("freeUrl", url);
        boolean free = "0".equals(str(b, "chargeMode"));
        info.addProperty("allUrl", free ? url : "");
        info.addProperty("secretKey", "");
        info.addProperty("isOrder", free ? 1 : 0);
        return ok(obj("book", info));
    }

    /** The EPUB's price and what the user has to pay it with. */
    private JsonObject publicationCharge(String userId, String bookId) {
        JsonObject book = books.get(bookId), user = users.get(userId);
        if (book == null || !book.has("epub")) {
            return fail("2004", "没有EPUB文件");
        }
        JsonObject balance = obj("balance", user == null ? 0 : user.get("balance").getAsInt());
        balance.addProperty("vouBalance", user == null ? 0 : vouBalance(user));
        balance.addProperty("vipStatus", 0);
        balance.addProperty("vouDeduct", 0);
        JsonObject price = obj("price", (int) num(str(book, "price"), 0));
        price.addProperty("promotionPrice", (int) num(str(book, "price"), 0));
        price.addProperty("vipBookType", 0);
        JsonObject data = obj("user", balance);
        data.add("book", price);
        return ok(data);
    }

    /**
     * Buying the chapters from startChapterId (count of them, or all) that the user can't read yet:
     * their price comes off the user's vouchers, then the balance, and they are unlocked for the
     * user. Refused when the two don't cover it.
     */
    private JsonObject orderChapters(Map<String, String> p, String userId) {
        JsonObject book = books.get(p.get("bookId")), user = users.get(userId);
        if (book == null || !book.has("chapters")) {
            return fail("2001", "书籍不存在");
        }
        if (user == null) {
            return fail("1004", "用户不存在");
        }
        long start = num(p.get("startChapterId"), 1), count = num(p.get("count"), Integer.MAX_VALUE);
        int sum = 0;
        List<JsonObject> buying = new ArrayList<>();
        for (JsonElement e : book.getAsJsonArray("chapters")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsLong() >= start && c.get("id").getAsLong() < start + count && !readable(book, c, userId)) {
                buying.add(c);
                sum += c.get("price").getAsInt();
            }
        }
        int balance = user.get("balance").getAsInt(), fromVouchers = Math.min(sum, vouBalance(user));
        if (sum > balance + fromVouchers) {
            return fail("3001", "余额不足");
        }
        int left = fromVouchers;
        for (JsonElement e : list(user, "gifts")) {
            JsonObject gift = e.getAsJsonObject();
            int taken = voucherState(gift) == 1 ? Math.min(left, gift.get("avlAmount").getAsInt()) : 0;
            gift.addProperty("avlAmount", gift.get("avlAmount").getAsInt() - taken);
            left -= taken;
        }
        user.addProperty("balance", balance - (sum - fromVouchers));
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now()));
        for (JsonObject c : buying) {
            JsonObject record = obj("bookId", str(book, "id"));
            record.addProperty("chapterId", str(c, "id"));
            record.addProperty("chapterName", str(c, "name"));
            record.addProperty("bookToken", str(c, "price"));
            record.addProperty("createTime", now);
            list(user, "bought").add(record);
            JsonObject consume = obj("chargeDetail", "《" + str(book, "name") + "》第" + str(c, "id") + "章");
            consume.addProperty("bookToken", str(c, "price"));
            consume.addProperty("createTime", now);
            list(user, "consumes").add(consume);
        }
        JsonObject info = obj("bookId", str(book, "id"));
        info.addProperty("chapterId", String.valueOf(start));
        info.addProperty("orderedChapters", buying.size());
        return ok(info);
    }

    /** Download addresses of the chapters that the user can read, page by page. */
    private JsonObject chapterDownloadUrls(Map<String, String> p) {
        JsonObject book = books.get(p.get("bookId"));
        if (book == null || !book.has("chapters")) {
            return fail("2001", "书籍不存在");
        }
        List<JsonObject> urls = new ArrayList<>();
        for (JsonElement e : book.getAsJsonArray("chapters")) {
            JsonObject c = e.getAsJsonObject();
            if (!chapterUrl(book, c, p.get("userId")).isEmpty()) {
                JsonObject item = obj("chapterId", c.get("id").getAsInt());
                item.addProperty("chapterUrl", chapterUrl(book, c, p.get("userId")));
                item.addProperty("secretKey", "");
                urls.add(item);
            }
        }
        return ok(page(urls, p, "chapterUrls"));
    }

    /** The answer with its data as the app reads a zipped request: gzip, then Base64. */
    private JsonObject zipped(JsonObject answer) {
        if (answer.has("data")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
                out.write(gson.toJson(answer.get("data")).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            answer.addProperty("data", java.util.Base64.getEncoder().encodeToString(bytes.toByteArray()));
        }
        return answer;
    }

    /** What buying (or downloading) count chapters from startChapterId would cost, for each count asked or offered. */
    private JsonObject chargeSum(Map<String, String> p, String scope) {
        JsonObject book = books.get(p.get("bookId"));
        if (book == null || !book.has("chapters")) {
            return fail("2001", "书籍不存在");
        }
        List<Long> counts = new ArrayList<>();
        if (p.containsKey("count")) {
            counts.add(num(p.get("count"), 0));
        } else {
            for (JsonElement e : app.getAsJsonObject("config").getAsJsonArray(scope)) {
                counts.add(e.isJsonObject() ? e.getAsJsonObject().get("count").getAsLong() : e.getAsLong());
            }
        }
        JsonArray list = new JsonArray();
        long start = num(p.get("startChapterId"), 1);
        for (long count : counts) {
            int charged = 0, chapters = 0, total = 0;
            for (JsonElement e : book.getAsJsonArray("chapters")) {
                long id = e.getAsJsonObject().get("id").getAsLong();
                int price = "0".equals(str(book, "chargeMode")) ? 0 : e.getAsJsonObject().get("price").getAsInt();
                if (id >= start && id < start + count) {
                    chapters++;
                    charged += price > 0 ? 1 : 0;
                    total += price;
                }
            }
            JsonObject info = obj("bookId", str(book, "id"));
            info.addProperty("chargeChapters", charged);
            info.addProperty("downChapters", chapters);
            info.addProperty("totalPrice", String.valueOf(total));
            info.addProperty("totalPromotionPrice", String.valueOf(total));
            info.addProperty("chargeMode", str(book, "chargeMode"));
            info.addProperty("vouDeduct", "0");
            list.add(info);
        }
        return ok(obj("chaptersCharge", list));
    }

    private JsonObject fonts() {
        JsonArray list = app.getAsJsonArray("fonts").deepCopy();
        for (JsonElement e : list) {
            e.getAsJsonObject().addProperty("downloadUrl", baseUrl + "files/fonts/" + str(e.getAsJsonObject(), "id") + ".ttf");
        }
        return ok(obj("fonts", list));
    }

    private JsonObject backAudios() {
        JsonArray list = app.getAsJsonArray("backaudios").deepCopy();
        for (JsonElement e : list) {
            JsonObject audio = e.getAsJsonObject();
            File file = new File(dataDir, "backaudio/" + str(audio, "baId") + ".mp3");
            audio.addProperty("baUrl", baseUrl + "files/backaudio/" + file.getName());
            audio.addProperty("packetSize", String.valueOf(file.length()));
        }
        return ok(obj("backaudios", list));
    }

    private JsonObject author(String authorId) {
        int count = 0;
        JsonObject author = null;
        for (JsonObject b : books.values()) {
            if (str(b, "authorId").equals(authorId)) {
                author = obj("id", authorId);
                author.addProperty("name", str(b, "author"));
                count++;
            }
        }
        if (author == null) {
            return fail("2005", "作者不存在");
        }
        author.addProperty("summary", "作品" + count + "部");
        return ok(obj("author", author));
    }

    private JsonObject authorBooks(Map<String, String> p) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject b : books.values()) {
            if (str(b, "authorId").equals(p.get("authorId"))) {
                found.add(bookJson(b));
            }
        }
        return ok(page(found, p, "books"));
    }

    // -- search ---------------------------------------------------------------------------------

    private JsonObject suggestions(String keyword) {
        Set<String> names = new LinkedHashSet<>(), authors = new LinkedHashSet<>();
        for (JsonObject b : books.values()) {
            if (!blank(keyword) && str(b, "name").contains(keyword)) {
                names.add(str(b, "name"));
            }
            if (!blank(keyword) && str(b, "author").contains(keyword)) {
                authors.add(str(b, "author"));
            }
        }
        JsonArray list = new JsonArray();
        for (String n : names) {
            JsonObject s = obj("keyword", n);
            s.addProperty("type", "1");
            list.add(s);
        }
        for (String a : authors) {
            JsonObject s = obj("keyword", a);
            s.addProperty("type", "2");
            list.add(s);
        }
        return ok(obj("suggestions", list));
    }

    private JsonObject search(Map<String, String> p) {
        String keyword = p.get("keyword"), category = p.get("firstCategoryId");
        if (blank(keyword)) {
            return fail("1001", "请输入关键字");
        }
        // filterId 4 (the VIP library's search) keeps the books free for VIP members (vipBookType 1)
        boolean vipOnly = "4".equals(p.get("filterId"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject b : books.values()) {
            boolean match = str(b, "name").contains(keyword) || str(b, "author").contains(keyword)
                    || str(b, "summary").contains(keyword);
            if (match && (blank(category) || category.equals(str(b, "firstCategoryId")))
                    && (!vipOnly || "1".equals(str(b, "vipBookType")))) {
                found.add(bookJson(b));
            }
        }
        return ok(page(found, p, "books"));
    }

    /** The category whose name is the keyword, and the books tagged with it. */
    private JsonObject categoryAndTag(String keyword) {
        JsonArray inCategory = new JsonArray(), tagged = new JsonArray();
        JsonObject category = null;
        for (JsonObject b : books.values()) {
            JsonObject item = obj("id", str(b, "id"));
            item.addProperty("name", str(b, "name"));
            item.addProperty("coverUrl", baseUrl + "files/cover/" + str(b, "id") + ".png");
            if (str(b, "firstCategory").equals(keyword)) {
                category = obj("firstCategoryId", str(b, "firstCategoryId"));
                category.addProperty("secondCategoryName", keyword);
                inCategory.add(item);
            }
            for (JsonElement tag : b.getAsJsonArray("tags")) {
                if (tag.getAsString().equals(keyword)) {
                    tagged.add(item);
                }
            }
        }
        JsonObject data = new JsonObject();
        if (category != null) {
            category.add("books", inCategory);
            data.add("category", category);
        }
        if (tagged.size() > 0) {
            data.add("tag", obj("books", tagged));
        }
        return ok(data);
    }

    // -- user -----------------------------------------------------------------------------------

    private JsonObject guestId(String device) {
        if (blank(device)) {
            return fail("1001", "缺少设备标识");
        }
        String id = guests.get(device);
        if (id == null) {
            id = newUser(null);
            guests.put(device, id);
        }
        return ok(obj("userId", id));
    }

    private String newUser(String phone) {
        String id = String.valueOf(ids.incrementAndGet());
        JsonObject user = obj("userId", id);
        user.addProperty("phoneNum", phone == null ? "" : phone);
        user.addProperty("nickName", phone == null ? "游客" + id : "用户" + phone.substring(phone.length() - 4));
        user.addProperty("balance", 0);
        users.put(id, user);
        shelves.put(id, new LinkedHashMap<>());
        return id;
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private JsonObject sendCode(String phone) {
        if (!validPhone(phone)) {
            return fail("1001", "手机号码格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[backend stand-in] verify code for " + phone + ": " + code);
        return ok(null, "验证码已发送");
    }

    private boolean takeCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private String userByPhone(String phone) {
        for (JsonObject u : users.values()) {
            if (phone.equals(str(u, "phoneNum"))) {
                return str(u, "userId");
            }
        }
        return null;
    }

    /** Only login with a verify code (loginType 0) is served; third-party sign-in is refused. */
    private JsonObject login(Map<String, String> p) {
        String phone = p.get("loginName");
        if (!"0".equals(p.get("loginType"))) {
            return fail("1003", "不支持的登录方式");
        }
        if (!validPhone(phone)) {
            return fail("1001", "手机号码格式不正确");
        }
        if (!takeCode(phone, p.get("sendCode"))) {
            return fail("1002", "验证码错误");
        }
        String id = userByPhone(phone);
        boolean register = id == null;
        if (register) {
            id = newUser(phone);
        }
        JsonObject user = profile(id);
        user.addProperty("register", register);
        return ok(user);
    }

    private JsonObject bindPhone(String userId, String phone, String code) {
        JsonObject user = users.get(userId);
        if (user == null) {
            return fail("1004", "用户不存在");
        }
        if (!validPhone(phone)) {
            return fail("1001", "手机号码格式不正确");
        }
        String owner = userByPhone(phone);
        if (owner != null && !owner.equals(userId)) {
            return fail("1006", "该手机号已绑定其他账号");
        }
        if (!takeCode(phone, code)) {
            return fail("1002", "验证码错误");
        }
        user.addProperty("phoneNum", phone);
        return ok(null);
    }

    /** The scores the app sends for its tags ("c", "s") are kept; the answer is every tag of the user and the server time. */
    private JsonObject userTags(String userId, String sent) {
        if (!users.containsKey(userId)) {
            return fail("1004", "用户不存在");
        }
        JsonObject kept = tags.computeIfAbsent(userId, k -> new JsonObject());
        for (JsonElement e : new JsonParser().parse(sent).getAsJsonArray()) {
            kept.add(str(e.getAsJsonObject(), "c"), e.getAsJsonObject().get("s"));
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> e : kept.entrySet()) {
            JsonObject tag = obj("c", e.getKey());
            tag.add("s", e.getValue());
            list.add(tag);
        }
        JsonObject data = obj("tags", list);
        data.addProperty("sysTime", now());
        return ok(data);
    }

    /** The profile as UserParser reads it. */
    private JsonObject profile(String userId) {
        JsonObject u = users.get(userId), o = new JsonObject();
        for (String key : new String[]{"userId", "nickName", "iconUrl", "sex", "birthday", "region", "signature", "phoneNum"}) {
            o.addProperty(key, u.has(key) ? str(u, key) : "");
        }
        o.addProperty("balance", String.valueOf(u.get("balance").getAsInt()));
        o.addProperty("register", false);
        return o;
    }

    private JsonObject updateUser(String userId, Map<String, String> p) {
        JsonObject user = users.get(userId);
        if (user == null) {
            return fail("1004", "用户不存在");
        }
        boolean changed = false;
        for (String key : new String[]{"nickName", "iconUrl", "sex", "birthday", "region", "signature"}) {
            if (p.containsKey(key)) {
                if ("nickName".equals(key) && blank(p.get(key))) {
                    return fail("1001", "昵称不能为空");
                }
                user.addProperty(key, p.get(key));
                changed = true;
            }
        }
        return changed ? ok(null) : fail("1001", "没有可更新的资料");
    }

    private JsonObject upload(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("filename=")) {
                String content = part.substring(head + 4, part.length() - 2);
                String name = ids.incrementAndGet() + ".png";
                uploads.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                return ok(obj("iconUrl", baseUrl + "files/avatar/" + name));
            }
        }
        return fail("1001", "没有文件");
    }

    // -- shelf ----------------------------------------------------------------------------------

    private JsonObject shelfUpdate(String userId, String updBooks) {
        Map<String, JsonObject> shelf = shelves.get(userId);
        if (shelf == null) {
            return fail("1004", "用户不存在");
        }
        if (blank(updBooks)) {
            return fail("1001", "没有书籍");
        }
        for (JsonElement e : new JsonParser().parse(updBooks).getAsJsonArray()) {
            JsonObject entry = e.getAsJsonObject();
            String bookId = str(entry, "bookId");
            if (books.containsKey(bookId)) {
                shelf.put(bookId, entry);
            }
        }
        return ok(null);
    }

    /** The user's cloud shelf as BookShelfParser reads it, with the reading place of each book. */
    private JsonObject shelfBooks(String userId) {
        JsonArray list = new JsonArray();
        Map<String, JsonObject> shelf = shelves.get(userId);
        if (shelf != null) {
            for (JsonObject entry : shelf.values()) {
                JsonObject b = bookJson(books.get(str(entry, "bookId")));
                b.addProperty("latestChapterNum", b.has("latestChapterCount") ? b.get("latestChapterCount").getAsInt() : 0);
                b.addProperty("chapterId", entry.get("chapterId").getAsInt());
                b.addProperty("progress", str(entry, "progress"));
                b.addProperty("listened", entry.get("listened").getAsInt());
                b.addProperty("updateTime", str(entry, "updateTime"));
                list.add(b);
            }
        }
        return ok(obj("books", list));
    }

    private JsonObject shelfLatest(String userId) {
        JsonArray list = new JsonArray();
        Map<String, JsonObject> shelf = shelves.get(userId);
        if (shelf != null) {
            for (String bookId : shelf.keySet()) {
                JsonObject b = bookJson(books.get(bookId)), info = obj("id", bookId);
                info.addProperty("latestChapterNum", b.has("latestChapterCount") ? b.get("latestChapterCount").getAsInt() : 0);
                info.addProperty("latestchaptername", b.has("latestChapterName") ? str(b, "latestChapterName") : "");
                info.addProperty("updatetime", time(str(b, "updateTime")));
                for (String key : new String[]{"storageMedium", "chargeMode", "price", "chargeSys", "contentId", "resourceType"}) {
                    info.add(key, b.get(key));
                }
                list.add(info);
            }
        }
        return ok(obj("books", list));
    }

    // -- account and orders (billing: an order is never paid here) ------------------------------

    private JsonObject balance(String userId) {
        JsonObject user = users.get(userId);
        if (user == null) {
            return fail("1004", "用户不存在");
        }
        JsonObject data = obj("balance", user.get("balance").getAsInt());
        data.addProperty("vouBalance", vouBalance(user));
        data.addProperty("vt9Balance", 0);
        return ok(data);
    }

    private JsonArray paidOrders(String userId) {
        JsonArray list = new JsonArray();
        for (JsonObject order : orders.values()) {
            if (userId.equals(str(order, "userId")) && "02".equals(str(order, "orderStatus"))) {
                list.add(order);
            }
        }
        return list;
    }

    /** What the user has bought (the "consumes" of the data set), page by page. */
    private JsonObject consumes(String userId, Map<String, String> p) {
        JsonObject user = users.get(userId);
        if (user == null) {
            return fail("1004", "用户不存在");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : user.has("consumes") ? user.getAsJsonArray("consumes") : new JsonArray()) {
            list.add(e.getAsJsonObject());
        }
        return ok(page(list, p, "list"));
    }

    private JsonObject vipStatus(String userId) {
        if (!users.containsKey(userId)) {
            return fail("1004", "用户不存在");
        }
        return ok(vipState());
    }

    /** A user's VIP state: VIP comes with a paid VIP order, and orders stay unpaid here. */
    private static JsonObject vipState() {
        JsonObject data = obj("status", 0);
        data.addProperty("detailStatus", 1);
        data.addProperty("expireTime", 0);
        return data;
    }

    /** The user's vouchers in the state asked (1 usable, 2 used up, 3 expired), page by page. */
    private JsonObject vouchers(String userId, Map<String, String> p) {
        JsonObject user = users.get(userId);
        if (user == null) {
            return fail("1004", "用户不存在");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list(user, "gifts")) {
            if (voucherState(e.getAsJsonObject()) == num(p.get("status"), 1)) {
                found.add(e.getAsJsonObject());
            }
        }
        return ok(page(found, p, "list"));
    }

    private static int voucherState(JsonObject gift) {
        if (gift.get("avlAmount").getAsInt() == 0) {
            return 2;
        }
        return gift.get("endTime").getAsLong() > now() ? 1 : 3;
    }

    /** What the user's usable vouchers hold. */
    private static int vouBalance(JsonObject user) {
        int sum = 0;
        for (JsonElement e : list(user, "gifts")) {
            sum += voucherState(e.getAsJsonObject()) == 1 ? e.getAsJsonObject().get("avlAmount").getAsInt() : 0;
        }
        return sum;
    }

    /** What the user paid for each chapter of the book, page by page. */
    private JsonObject bookConsumes(String userId, Map<String, String> p) {
        JsonObject book = books.get(p.get("bookId"));
        return book == null ? fail("2001", "书籍不存在") : ok(page(bought(userId, book), p, "costList"));
    }

    private JsonObject createOrder(String userId, String kind, String productId, String channel) {
        JsonElement amount = app.getAsJsonObject("products").getAsJsonObject(kind).get(String.valueOf(productId));
        if (!users.containsKey(userId)) {
            return fail("1004", "用户不存在");
        }
        if (amount == null || blank(channel)) {
            return fail("3002", "商品不存在");
        }
        long orderId = ids.incrementAndGet();
        String orderNo = "HM" + orderId;
        JsonObject order = obj("orderNo", orderNo);
        order.addProperty("orderId", orderId);
        order.addProperty("userId", userId);
        order.addProperty("orderStatus", "01");
        orders.put(orderNo, order);
        JsonObject result = new JsonObject();
        result.addProperty("tradeNo", orderNo);
        result.addProperty("productId", productId);
        result.addProperty("productName", kind);
        result.addProperty("amount", amount.getAsString());
        result.addProperty("totalFee", amount.getAsInt());
        result.addProperty("buyAmount", 1);
        result.addProperty("currency", "CNY");
        result.addProperty("createTime", now());
        JsonObject sign = obj("channel", channel);
        sign.addProperty("appid", "");
        sign.addProperty("nonce_str", Long.toHexString(random.nextLong()));
        sign.addProperty("sign", "");
        sign.add("channel_result", result);
        JsonObject orderResult = obj("orderNo", orderNo);
        orderResult.addProperty("paySign", gson.toJson(sign));
        return ok(obj("orderResult", orderResult));
    }

    private JsonObject syncOrder(String orderNo) {
        JsonObject order = orders.get(orderNo);
        if (order == null) {
            return fail("3003", "订单不存在");
        }
        JsonObject status = obj("orderNo", orderNo);
        status.add("orderId", order.get("orderId"));
        status.add("orderStatus", order.get("orderStatus"));
        return ok(obj("syncOrder", status));
    }

    private JsonObject savePreferences(String userId, String ids) {
        if (!users.containsKey(userId)) {
            return fail("1004", "用户不存在");
        }
        JsonArray list = new JsonArray();
        for (String id : String.valueOf(ids).replaceAll("[\\[\\] ]", "").split(",")) {
            if (num(id, -1) >= 0) {
                list.add(num(id, 0));
            }
        }
        preferences.put(userId, list);
        return ok(null);
    }

    /** The operation positions, each activity's link made absolute against this server. */
    private JsonObject oppList() {
        JsonArray list = opps.deepCopy();
        for (JsonElement opp : list) {
            for (JsonElement content : opp.getAsJsonObject().getAsJsonArray("posContent")) {
                JsonObject act = content.getAsJsonObject().getAsJsonObject("activity");
                if (act != null && act.has("linkUrl") && !str(act, "linkUrl").startsWith("http")) {
                    act.addProperty("linkUrl", baseUrl + str(act, "linkUrl"));
                }
            }
        }
        return obj("opPosList", list);
    }

    private JsonObject findActivity(String activityId) {
        for (JsonElement opp : oppList().getAsJsonArray("opPosList")) {
            for (JsonElement content : opp.getAsJsonObject().getAsJsonArray("posContent")) {
                JsonObject act = content.getAsJsonObject().getAsJsonObject("activity");
                if (act != null && str(act, "id").equals(activityId)) {
                    return act;
                }
            }
        }
        return null;
    }

    /** Whether this device took part in the activity (1 not yet, 2 done); taking part records it once. */
    private JsonObject activityStatus(String deviceId, String activityId, boolean participate) {
        JsonObject act = findActivity(activityId);
        if (act == null || blank(deviceId)) {
            return fail("5001", "活动不存在");
        }
        String key = deviceId + "/" + activityId;
        if (!participate) {
            JsonObject status = obj("status", participations.contains(key) ? 2 : 1);
            status.addProperty("description", str(act, "content"));
            return ok(status);
        }
        if (!participations.add(key)) {
            return fail("5002", "已参加过该活动");
        }
        JsonObject result = obj("giftType", 0);
        result.addProperty("giftAmount", 0);
        result.addProperty("picUrl", "");
        result.addProperty("description", str(act, "content"));
        result.addProperty("giftContent", "");
        return ok(obj("participate", result));
    }

    private JsonObject activity(String deviceId, String activityId) {
        JsonObject act = findActivity(activityId), status = activityStatus(deviceId, activityId, false);
        if (act == null || !status.has("data")) {
            return status;
        }
        JsonObject data = obj("activity", act);
        data.add("checkStatus", status.get("data"));
        return ok(data);
    }

    /**
     * Friends who joined through the user's invitation. A friend joins on the shared invitation
     * page, which no call of the app reaches, so none are counted here.
     */
    private JsonObject inviteeCount(String userId, Map<String, String> p) {
        if (!users.containsKey(userId)) {
            return fail("1004", "用户不存在");
        }
        if (!str(app.getAsJsonObject("inviteActivity"), "id").equals(p.get("activityId"))) {
            return fail("5001", "活动不存在");
        }
        JsonObject data = obj("total", 0);
        data.addProperty("sysTime", now());
        return ok(data);
    }

    // -- my voice (the app server's side; the training itself runs on the voice platform) ------

    private JsonObject audit(String textList) {
        if (blank(textList)) {
            return fail("1001", "没有文本");
        }
        JsonArray results = new JsonArray();
        for (JsonElement e : new JsonParser().parse(textList).getAsJsonArray()) {
            JsonObject text = e.getAsJsonObject(), result = obj("name", str(text, "name"));
            JsonArray words = new JsonArray();
            for (JsonElement word : app.getAsJsonArray("bannedWords")) {
                if (str(text, "content").contains(word.getAsString())) {
                    words.add(word);
                }
            }
            result.addProperty("isPass", words.size() == 0 && !blank(str(text, "content")) ? 1 : 0);
            result.add("wordList", words);
            results.add(result);
        }
        return ok(obj("auditResult", results));
    }

    /** type 1 sends a verify code to the phone; type 0 gives the caller a token for the voice platform. */
    private JsonObject voiceAuthor(String userId, Map<String, String> p) {
        if ("1".equals(p.get("type"))) {
            return sendCode(p.get("phoneNum"));
        }
        if (!users.containsKey(userId)) {
            return fail("1004", "用户不存在");
        }
        return ok(obj("token", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong())));
    }

    /**
     * The user's voices, the one of the task asked first; a training task seen for the first time is
     * kept as a new voice, still training.
     */
    private JsonArray userVoices(String userId, String taskId) {
        if (!blank(taskId) && users.containsKey(userId)) {
            boolean known = false;
            for (JsonObject v : voices.values()) {
                known |= taskId.equals(str(v, "taskId"));
            }
            if (!known) {
                String batchId = String.valueOf(ids.incrementAndGet());
                JsonObject voice = obj("batchId", batchId);
                voice.addProperty("taskId", taskId);
                voice.addProperty("userId", userId);
                voice.addProperty("voiceName", "我的声音");
                voice.addProperty("status", 2);
                voice.addProperty("percent", "0");
                voice.addProperty("remainTime", 10);
                voice.addProperty("src", 1);
                voice.addProperty("owner", 1);
                voice.addProperty("type", 2);
                voice.addProperty("recomdStatus", 0);
                voice.addProperty("createTime", now());
                voices.put(batchId, voice);
            }
        }
        JsonArray list = new JsonArray(), asked = new JsonArray();
        for (JsonObject v : voices.values()) {
            List<JsonObject> taken = receives.getOrDefault(str(v, "batchId"), new ArrayList<>());
            if (str(v, "userId").equals(userId)) {
                v.addProperty("receiveNum", taken.size());
                (!blank(taskId) && taskId.equals(str(v, "taskId")) ? asked : list).add(v);
            }
            for (JsonObject r : taken) {
                if (userId.equals(str(r, "userId"))) {
                    // a voice a friend gave: the owner's voice, as given to this user
                    JsonObject gained = v.deepCopy();
                    gained.addProperty("src", 2);
                    gained.addProperty("owner", 2);
                    gained.addProperty("fromUserId", str(v, "userId"));
                    gained.addProperty("fromUserNickName", str(users.get(str(v, "userId")), "nickName"));
                    gained.addProperty("fromUserIconUrl", str(users.get(str(v, "userId")), "iconUrl"));
                    list.add(gained);
                    break;
                }
            }
        }
        asked.addAll(list);
        return asked;
    }

    private JsonObject voiceDetails(String userId, String batchIds) {
        JsonArray list = new JsonArray();
        if (!blank(batchIds)) {
            for (JsonElement id : new JsonParser().parse(batchIds).getAsJsonArray()) {
                JsonObject v = voices.get(id.getAsString());
                if (v != null) {
                    list.add(v);
                }
            }
        }
        return ok(obj("userVoices", list));
    }

    private JsonObject updateVoice(String userId, Map<String, String> p) {
        JsonObject voice = voices.get(p.get("batchId"));
        if (voice == null || !userId.equals(str(voice, "userId"))) {
            return fail("4001", "声音不存在");
        }
        for (String key : new String[]{"voiceName", "sex", "iconUrl", "receiveStatus"}) {
            if (p.containsKey(key)) {
                voice.addProperty(key, p.get(key));
            }
        }
        return ok(null);
    }

    private JsonObject deleteVoice(String userId, String batchId) {
        JsonObject voice = voices.get(batchId);
        if (voice == null || !userId.equals(str(voice, "userId"))) {
            return fail("4001", "声音不存在");
        }
        voices.remove(batchId);
        return ok(null);
    }

    /** Publishing puts the voice up for review (1) with the text sent, if any; cancelling takes it back (4). */
    private JsonObject publishVoice(String userId, String batchId, int recomdStatus, String ttsText) {
        JsonObject voice = voices.get(batchId);
        if (voice == null || !userId.equals(str(voice, "userId"))) {
            return fail("4001", "声音不存在");
        }
        voice.addProperty("recomdStatus", recomdStatus);
        if (!blank(ttsText)) {
            voice.addProperty("ttsText", ttsText);
        }
        return ok(null);
    }

    /** The friends who took the owner's voice, a page at a time. */
    private JsonObject receivers(String userId, Map<String, String> p) {
        JsonObject voice = voices.get(p.get("batchId"));
        if (voice == null || !userId.equals(str(voice, "userId"))) {
            return fail("4001", "声音不存在");
        }
        return ok(page(receives.getOrDefault(p.get("batchId"), new ArrayList<>()), p, "voices"));
    }

    /** The user gives back a voice a friend gave: the receipt goes, from the owner's receive list too. */
    private JsonObject deleteReceive(String userId, String batchId) {
        List<JsonObject> taken = receives.getOrDefault(batchId, new ArrayList<>());
        if (!taken.removeIf(r -> userId.equals(str(r, "userId")))) {
            return fail("4001", "声音不存在");
        }
        return ok(null);
    }

    /**
     * The owner shared the voice still being made: each share takes five minutes (speedTime, in
     * seconds) off its making (remainTime, in minutes).
     */
    private JsonObject shareReport(String userId, String batchId) {
        JsonObject voice = voices.get(batchId);
        if (voice == null || !userId.equals(str(voice, "userId"))) {
            return fail("4001", "声音不存在");
        }
        long saved = Math.min(voice.get("remainTime").getAsLong(), 5);
        voice.addProperty("shareTimes", (voice.has("shareTimes") ? voice.get("shareTimes").getAsInt() : 0) + 1);
        making(voice);
        JsonObject info = obj("speedTime", saved * 60);
        info.addProperty("remainTime", voice.get("remainTime").getAsLong());
        return ok(obj("info", info));
    }

    /**
     * A voice being made (status 2) is made ten minutes after its task came, five minutes sooner
     * for each share: its time left (remainTime, in minutes) and percent follow the clock, and
     * with no time left it is made (status 1).
     */
    private static void making(JsonObject voice) {
        if (voice.get("status").getAsInt() == 2) {
            long shares = voice.has("shareTimes") ? voice.get("shareTimes").getAsLong() : 0;
            long left = Math.max(0, voice.get("createTime").getAsLong() + (10 - 5 * shares) * 60000 - now());
            voice.addProperty("remainTime", (left + 59999) / 60000);
            voice.addProperty("percent", String.valueOf(100 - left / 6000));
            voice.addProperty("status", left == 0 ? 1 : 2);
        }
    }

    // -- messages -------------------------------------------------------------------------------

    private JsonObject messageList(Map<String, String> p) {
        long type = num(p.get("msgType"), 0), before = num(p.get("lastSendTime"), 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : messages) {
            JsonObject m = e.getAsJsonObject();
            long sent = m.get("sendTime").getAsLong();
            if (m.get("msgType").getAsLong() == type && (before <= 0 || sent < before)) {
                found.add(m);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("sendTime").getAsLong(), a.get("sendTime").getAsLong()));
        return ok(page(found, p, "msgs"));
    }

    private JsonObject latestMessages(long since) {
        JsonArray list = new JsonArray();
        for (JsonElement e : messages) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("sendTime").getAsLong() > since) {
                JsonObject s = new JsonObject();
                for (String key : new String[]{"msgId", "sendTime", "msgType", "title", "userParam", "userType"}) {
                    if (m.has(key)) {
                        s.add(key, m.get(key));
                    }
                }
                list.add(s);
            }
        }
        return ok(obj("msgs", list));
    }

    // -- files ----------------------------------------------------------------------------------

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String[] part = path.split("/");
        Map<String, String> query = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), query);
        byte[] bytes = null;
        String type = "text/plain;charset=utf-8";
        if (path.startsWith("files/catalog/") && part.length == 3) {
            JsonObject book = books.get(part[2].replace(".json", ""));
            if (book != null && book.has("chapters")) {
                JsonArray list = new JsonArray();
                for (JsonElement e : book.getAsJsonArray("chapters")) {
                    JsonObject c = obj("ci", e.getAsJsonObject().get("id").getAsLong());
                    c.addProperty("cn", str(e.getAsJsonObject(), "name"));
                    list.add(c);
                }
                bytes = gson.toJson(list).getBytes(StandardCharsets.UTF_8);
                type = "application/json;charset=utf-8";
            }
        } else if (path.startsWith("files/chapter/") && part.length == 4) {
            JsonObject book = books.get(part[2]), c = findChapter(book, part[3].replace(".txt", ""));
            if (c != null && readable(book, c, query.get("userId"))) {
                bytes = Files.readAllBytes(new File(dataDir, "chapters/" + part[2] + "/" + part[3]).toPath());
            }
        } else if (path.startsWith("files/epub/") && part.length == 3) {
            JsonObject book = books.get(part[2].replace(".epub", ""));
            if (book != null && book.has("epub")) {
                bytes = Files.readAllBytes(new File(dataDir, str(book, "epub")).toPath());
                type = "application/epub+zip";
            }
        } else if (path.startsWith("files/cover/") && part.length == 3 && books.containsKey(part[2].replace(".png", ""))) {
            bytes = Files.readAllBytes(new File(dataDir, "covers/" + part[2]).toPath());
            type = "image/png";
        } else if (path.matches("files/((backaudio|anchor)/\\d+\\.mp3|fonts/\\d+\\.ttf|jet/common\\.7z|apk/[\\w.-]+\\.apk)")) {
            File file = new File(dataDir, path.substring("files/".length()));
            bytes = file.exists() ? Files.readAllBytes(file.toPath()) : null;
            type = path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".ttf") ? "font/ttf"
                    : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        } else if (path.equals("files/web/rules.json")) {
            bytes = Files.readAllBytes(new File(dataDir, "web/rules.json").toPath());
            type = "application/json;charset=utf-8";
        } else if (path.startsWith("pages/web/") && part.length == 4) {
            bytes = webChapterPage(part[2], part[3].replace(".html", ""));
            type = "text/html;charset=utf-8";
        } else if (path.startsWith("files/avatar/") && part.length == 3) {
            synchronized (this) {
                bytes = uploads.get(part[2]);
            }
            type = "image/png";
        } else if (path.startsWith("pages/channel/") && part.length == 3) {
            bytes = channelPage(part[2].replace(".html", ""));
            type = "text/html;charset=utf-8";
        } else if (path.equals("pages/sub/vip/sortList_vip.html")) {
            bytes = vipPage();
            type = "text/html;charset=utf-8";
        } else if (path.startsWith("pages/recommend/") && part.length == 3 && books.containsKey(part[2].replace(".html", ""))) {
            bytes = bookPage("为你推荐", recommended(books.get(part[2].replace(".html", ""))));
            type = "text/html;charset=utf-8";
        } else if (path.equals("pages/sub/gift/voucher_books.html")) {
            List<JsonObject> charged = new ArrayList<>();
            for (JsonObject b : books.values()) {
                if ("1".equals(str(b, "chargeMode"))) {
                    charged.add(b);
                }
            }
            bytes = bookPage(str(app.getAsJsonObject("voucher"), "scope"), charged);
            type = "text/html;charset=utf-8";
        } else if (path.matches("(pages|web)/[\\w/-]+\\.html") && new File(dataDir, "h5/" + path).exists()) {
            bytes = Files.readAllBytes(new File(dataDir, "h5/" + path).toPath());
            type = "text/html;charset=utf-8";
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else if (range != null && range.matches("bytes=\\d+-\\d*")) {
            // a part of the file, as the download SDK asks for it in blocks
            String[] span = range.substring(6).split("-", -1);
            int from = (int) num(span[0], 0), to = (int) Math.min(num(span[1], bytes.length - 1), bytes.length - 1);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            send(ex, 206, type, Arrays.copyOfRange(bytes, from, to + 1));
        } else {
            send(ex, 200, type, bytes);
        }
    }

    /** The page that a store channel's pageLink opens: the channel's books. */
    private byte[] channelPage(String channelId) {
        for (JsonElement e : channels) {
            JsonObject c = e.getAsJsonObject();
            if (channelId.equals(str(c, "id"))) {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement id : c.getAsJsonArray("books")) {
                    list.add(books.get(id.getAsString()));
                }
                return bookPage(str(c, "pageTitle"), list);
            }
        }
        return null;
    }

    /** The VIP library's page (VipBookLibActivity): the books free for VIP members. */
    private byte[] vipPage() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : books.values()) {
            if ("1".equals(str(b, "vipBookType"))) {
                list.add(b);
            }
        }
        return bookPage("VIP书库", list);
    }

    /** A page with a title and the books, each with its author and summary. */
    private static byte[] bookPage(String title, List<JsonObject> list) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(title)
                .append("</title></head><body><ul>");
        for (JsonObject b : list) {
            html.append("<li id=\"book-").append(str(b, "id")).append("\">").append(str(b, "name"))
                    .append(" · ").append(str(b, "author")).append("<p>").append(str(b, "summary")).append("</p></li>");
        }
        return html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A free chapter as a page of the novel web site that data/web/rules.json describes: its title, its
     * text and the links to the chapters before and after it.
     */
    private byte[] webChapterPage(String bookId, String chapterId) throws IOException {
        JsonObject book = books.get(bookId), c = findChapter(book, chapterId);
        if (c == null || c.get("price").getAsInt() != 0 && !"0".equals(str(book, "chargeMode"))) {
            return null;
        }
        long id = num(chapterId, 0);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(str(c, "name"))
                .append("</title></head><body><h1>").append(str(c, "name")).append("</h1><div id=\"content\">");
        for (String line : Files.readAllLines(new File(dataDir, "chapters/" + bookId + "/" + chapterId + ".txt").toPath())) {
            html.append("<p>").append(line).append("</p>");
        }
        html.append("</div>");
        if (findChapter(book, String.valueOf(id - 1)) != null) {
            html.append("<a href=\"").append(id - 1).append(".html\">上一章</a>");
        }
        if (findChapter(book, String.valueOf(id + 1)) != null) {
            html.append("<a href=\"").append(id + 1).append(".html\">下一章</a>");
        }
        return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    // -- helpers --------------------------------------------------------------------------------

    private JsonElement read(String name) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(dataDir, name).toPath());
        return new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8));
    }

    private static JsonObject page(List<JsonObject> all, Map<String, String> p, String node) {
        int size = (int) Math.max(1, num(p.get("pageSize"), 20));
        int pageNum = (int) Math.max(1, num(p.get("pageNum"), 1));
        JsonArray list = new JsonArray();
        for (int i = (pageNum - 1) * size; i < Math.min(all.size(), pageNum * size); i++) {
            list.add(all.get(i));
        }
        JsonObject data = obj(node, list);
        data.addProperty("totalSize", all.size());
        return data;
    }

    private static JsonObject ok(JsonObject data) {
        return ok(data, "成功");
    }

    private static JsonObject ok(JsonObject data, String message) {
        JsonObject o = obj("returnCode", "0000");
        o.addProperty("returnMsg", message);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static JsonObject fail(String code, String message) {
        JsonObject o = obj("returnCode", code);
        o.addProperty("returnMsg", message);
        return o;
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            o.addProperty(key, (Number) value);
        } else {
            o.addProperty(key, String.valueOf(value));
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String md5(File file) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user's list under the key, made the first time it is asked for. */
    private static JsonArray list(JsonObject user, String key) {
        if (!user.has(key)) {
            user.add(key, new JsonArray());
        }
        return user.getAsJsonArray(key);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static long num(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static long time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
