/*
 * Packs a list of JSON log records together with a device-information XML header into a gzipped
 * two-part multipart body. It transforms the body with a key derived from a timestamp and posts it
 * to a log server picked from debug settings or build type. upload records each request in a
 * static map keyed by request id before posting. onResult and onError look that entry up, remove
 * it, and report to the listener. A reply is reversed with a key from the stored timestamp and the
 * reply length, gunzipped, and passed on as text.
 */
package com.alnedex.hmreader.app.biz.logupload;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.lab.DebugSharedPreference;
import com.iflytek.lab.util.GzipUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.ys.core.http.factory.HttpRequestFactory;
import com.iflytek.ys.core.http.interfaces.HttpSimpleRequest;
import com.iflytek.ys.core.http.listener.OnHttpRequestListener;
import com.iflytek.ys.core.util.alc.BitUtils;
import com.iflytek.ys.core.util.alc.DESUtils;
import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.file.ZipUtils;
import com.iflytek.ys.core.util.system.CpuUtils;
import com.iflytek.ys.core.util.system.IflyEnviroment;
import com.iflytek.ys.core.util.xml.XmlDoc;
import com.iflytek.ys.core.util.xml.XmlElement;
import com.iflytek.ys.core.util.xml.XmlPacker;
import com.iflytek.ys.core.util.xml.XmlParser;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.operation.OperationList;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LogUploader implements OnHttpRequestListener {

    /**
     * Used only to read the channel id written into the request XML.
     */
    private Context context;
    /**
     * Overwritten by every upload call, so callbacks for any request of this instance go to the
     * listener of the most recent upload.
     */
    private Listener listener;

    public static interface Listener {
        /**
         * type is read from the finished request's getType(), and requestId matches the value
         * upload returned.
         */
        void notifyError(String errorCode, long requestId, int type);

        void notifyResult(String result, long requestId, int type);
    }

    /**
     * 保存正在处理中的请求标识
     */
    private static HashMap<Long, LogUploader.PendingRequest> pendingRequests;

    /**
     * 初始化正在处理中的请求集合
     */
    private static synchronized void initPendingMap() {
        // The map is static and created once. The constructor calls this so the map exists before
        // any upload or callback uses it.
        if (pendingRequests == null) {
            pendingRequests = new HashMap<Long, LogUploader.PendingRequest>();
        }
    }

    public LogUploader(Context context) {
        initPendingMap();
        this.context = context;
    }

    /**
     * Returns the request id, or -1 when filter is empty, list is null or the JSON text cannot be
     * turned into bytes. Items are JSON object strings wrapped as {filter: [items]}, so an empty
     * list sends an empty array.
     */
    public long upload(String filter, List<String> list, Listener listener) {
        this.listener = listener;
        // 返回值初始化
        long requestId = -1;
        String jsonString = null;
        // 检查参数是否合法
        if (TextUtils.isEmpty(filter) || list == null) {
            return requestId;
        }

        //消息文件
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (String item : list) {
                // Null entries and entries that are not valid JSON objects are skipped one at a
                // time, so one bad record does not drop the rest.
                if (item != null) {
                    try {
                        jsonArray.put(new JSONObject(item));
                    } catch (Exception e) {
                        Logging.e(getLogTag(), "", e);
                    }
                }
            }
            jsonObject.put(filter, jsonArray);
            jsonString = jsonObject.toString();
        } catch (Exception e) {
            Logging.e(getLogTag(), "", e);
        }

        byte[] jsonData = StringUtils.getBytes(jsonString, "utf-8");
        if (jsonData == null) {
            return requestId;
        }

        // xml
        String xml = buildRequestXml("upmd",
                null, null, "YOUR_AID");
        // 创建上传请求
        HttpSimpleRequest request = HttpRequestFactory.newSimpleRequestInstance(47, null);
        request.setOnHttpRequestListener(this);
        requestId = request.getId();

        // This local time stamp goes into the URL and is also the base of both the request key and
        // the reply key.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());

        StringBuffer sb = new StringBuffer();
        // The debug setting that selects the server takes the log upload along with it.
        String server = DebugSharedPreference.getInstance().getString(DebugSharedPreference.Key.KEY_SELECT_SERVER, "");
        // A server chosen in debug settings takes priority. Otherwise debug builds use the test
        // host and release builds use the production host.
        if (!TextUtils.isEmpty(server)) {
            sb.append(server).append("log?c=");
        } else if (IflyHelper.isDebug()) {
            sb.append("http://test-log.example/log?c=");
        } else {
            sb.append("http://log.example/log?c=");
        }

        String appId = "YOUR_FEEDBACK_APP_ID";
        // The query carries the app id, protocol version 2.0 and the timestamp, giving for example
        // log?c=<appId>&v=2.0&t=<timestamp>.
        sb.append(appId).append("&v=").append("2.0").append("&t=").append(timestamp);
        String url = sb.toString();

        // 记录日志ID
        PendingRequest pendingRequest = new PendingRequest();
        pendingRequest.request = request;
        pendingRequest.appId = appId;
        pendingRequest.timestamp = timestamp;
        pendingRequest.type = 47;
        // Registered before the post so that either callback can find the entry under the same id
        // the caller receives.
        putPendingRequest(request.getId(), pendingRequest);

        // 构建请求体
        String contentType = MultipartContentType.getContentType();
        request.setHeaderContentType(contentType);
        // The body is built as multipart with XML then JSON, gzipped, then transformed. onResult
        // reverses the transform and gzip for the reply.
        byte[] requestData = GzipUtils.gzip(buildBody(xml, jsonData));
        // 采用post方式上传
        if (requestData != null) {
            // The key is the timestamp text followed by the gzipped length in decimal. For
            // example, a 512-byte gzipped body gives the timestamp followed by "512".
            String key = timestamp + requestData.length;
            // The raw timestamp bytes serve as the DES key in onResult, but only on the branch
            // taken when the stored timestamp is empty.
            pendingRequest.xorKey = StringUtils.getBytes(timestamp, "utf-8");
            requestData = BitUtils.encrypt(requestData, StringUtils.getBytes(key, "utf-8"));
        }
        // Posting is skipped when gzip or the transform returns null; the id is returned either
        // way.
        if (requestData != null) {
            request.post(url, requestData);
        }

        return requestId;
    }

    // 数据打包

    private byte[] buildBody(String xml, byte[] json) {

        // Writes the XML part, then the JSON part, then the closing boundary followed by "--" and
        // CRLF. The initial buffer size only covers the payloads, and the stream grows to fit the
        // headers.
        final String JSON_STREAM = "application/json";
        final String XML_STREAM = "text/xml";

        byte[] xmlRequst = StringUtils.getBytes(xml, "utf-8");
        int totalSize = xmlRequst.length + json.length;
        ByteArrayOutputStream byteArray = new ByteArrayOutputStream(totalSize);
        writePart(byteArray, xmlRequst, XML_STREAM);
        writePart(byteArray, json, JSON_STREAM);

        // The closing boundary has no leading CRLF because writePart already ends each part with
        // one.
        String boundarylast = "=====vendor_ossp2.0_blc1.0_nextpart=====" + "--" + "\r\n";
        byte[] caps = StringUtils.getBytes(boundarylast, "utf-8");
        byteArray.write(caps, 0, caps.length);

        return byteArray.toByteArray();
    }

    // 上传数据部分

    private static void writePart(ByteArrayOutputStream output, byte[] partData, String streamName) {

        // Each part starts with CRLF, boundary, CRLF, then Content-Type and Content-Length lines
        // and a blank line. Content-Length is the payload byte count, for example 120 for a
        // 120-byte XML part.
        final String boundary = "\r\n=====vendor_ossp2.0_blc1.0_nextpart=====\r\n";
        final String newLine = "\r\n";

        String header = boundary + "Content-Type:" + streamName + newLine + "Content-Length:"
                + partData.length + newLine + newLine;
        byte[] bytesHeader = StringUtils.getBytes(header, "utf-8");
        byte[] bytesNewLine = StringUtils.getBytes(newLine, "utf-8");
        output.write(bytesHeader, 0, bytesHeader.length);
        output.write(partData, 0, partData.length);

        // The trailing CRLF separates the payload from the next boundary or the closing marker.
        output.write(bytesNewLine, 0, bytesNewLine.length);
    }

    // 信令xml

    private String buildRequestXml(String cmd, OperationList operationList, String sid, String aid) {
        // If any step throws, including the user module lookup or an environment getter, the
        // method returns null and nothing is logged.
        String sRequst = null;
        try {
            XmlElement elem;
            XmlDoc doc = new XmlDoc();
            // The document has a <request> root holding <cmd>, a <base> block of device and app
            // fields, and a <param> block.
            XmlElement root = doc.addRoot("request");

            elem = root.addSubElement("cmd");
            elem.setValue(cmd.toString());

            XmlElement base = root.addSubElement("base");
            XmlElement param = root.addSubElement("param");

            String imei = IflyEnviroment.getIMEI();
            String androidId = IflyEnviroment.getAndroidId();

            elem = base.addSubElement("aid");
            elem.setValue(aid);

            elem = base.addSubElement("imei");
            elem.setValue(imei);

            elem = base.addSubElement("imsi");
            elem.setValue(IflyEnviroment.getIMSI());

            elem = base.addSubElement("caller");
            elem.setValue("");

            elem = base.addSubElement("osid");
            elem.setValue(IflyEnviroment.getOSId());

            elem = base.addSubElement("ua");
            elem.setValue(IflyEnviroment.getUserAgent());

            elem = base.addSubElement("version");
            elem.setValue(IflyEnviroment.getVersionName());

            elem = base.addSubElement("df");
            // The channel id needs the context stored by the constructor.
            elem.setValue(String.valueOf(IflyHelper.getChannelId(context)));

            // 用户唯一标识
            elem = base.addSubElement("uid");
            elem.setValue(ModuleRegistry.getUserModule().getUserId());

            elem = base.addSubElement("uuid");
            elem.setValue(IflyEnviroment.getUUID());

            elem = base.addSubElement("mac");
            elem.setValue(IflyEnviroment.getLocalMacAddress());

            // cpu
            elem = base.addSubElement("cpu");
            elem.setValue(CpuUtils.getCpuSerial());

            // android id
            elem = base.addSubElement("androidid");
            elem.setValue(androidId);

            elem = base.addSubElement("cellid");
            elem.setValue(IflyEnviroment.getCellLocation());

            elem = base.addSubElement("sid");
            elem.setValue(sid);

            elem = base.addSubElement("ap");
            elem.setValue(IflyEnviroment.getApnType().toString());

            // 整合参数集合
            if (operationList != null) {
                ArrayList<OperationList.OperationItem> items = operationList.getItems();
                for (int i = 0; i < items.size(); i++) {
                    elem = param.addSubElement(items.get(i).name);
                    elem.setValue(items.get(i).value);
                }
            }

            // 生成xml数据
            sRequst = XmlPacker.pack(doc);

        } catch (Exception e) {
            return sRequst;
        }

        Logging.d(getLogTag(), "sRequst = " + sRequst);
        return sRequst;
    }

    private void notifyResult(String result, long id, int type) {
        dispatchResult(type, id, result);
    }

    private void notifyError(String errorCode, long id, int type) {
        // Both notify paths drop the event when no listener was given.
        if (listener != null)
            listener.notifyError(errorCode, id, type);
    }

    private void dispatchResult(int type, long id, String result) {
        if (listener != null)
            listener.notifyResult(result, id, type);
    }

    /**
     * These accessors lock the class, like initPendingMap, because every instance and every
     * callback shares the one static map.
     */
    private static synchronized void putPendingRequest(long id, PendingRequest pRequest) {
        pendingRequests.put(id, pRequest);
    }

    private static synchronized void removePendingRequest(long id) {
        pendingRequests.remove(id);
    }

    private static synchronized PendingRequest getPendingRequest(long id) {
        return pendingRequests.get(id);
    }

    protected abstract String getLogTag();

    /**
     * DES解密
     *
     * @param data
     *            原消息数据封
     * @param xorKey
     *            解密秘钥
     * @return 解密后消息体
     */
    private String decrypt(byte[] data, byte[] xorKey) {
        // A null DES result becomes null, which onResult reports as error 801703.
        byte[] xor = DESUtils.desDecrypt(data, xorKey);

        if (xor == null) {
            return null;
        }

        String decryResult;
        try {
            // The platform-charset fallback runs only if UTF-8 is unsupported, and the Java
            // platform guarantees that it is supported.
            decryResult = new String(xor, "utf-8");
        } catch (UnsupportedEncodingException e) {
            decryResult = new String(xor);
        }
        return decryResult;
    }

    /**
     * 对消息体解密
     *
     * @param encrypted
     *            加密内容
     * @param request
     *            HttpSimpleRequest
     * @return 解密结果
     */
    private String decryptResponse(byte[] encrypted, HttpSimpleRequest request, byte[] xor) {
        return decrypt(encrypted, xor);
    }

    @Override
    public void onError(String errName, String errorInfo, HttpSimpleRequest request) {
        // 参数过滤
        long requestId = 0;
        // With a null request the error is reported with id 0 and type 0, and no pending entry is
        // removed.
        int type = 0;
        if (request != null) {
            requestId = request.getId();
            removePendingRequest(requestId);
            type = request.getType();
        }

        notifyError(errName, requestId, type);
    }

    @Override
    public void onRequestEnd(HttpSimpleRequest request) {
    }

    @Override
    public void onResponseStart(HttpSimpleRequest request) {
    }

    @Override
    public void onResult(byte[] resultData, HttpSimpleRequest request) {
        String ret = null;
        byte[] encrypted = resultData;
        long requestId = request.getId();
        // The entry is removed before any check, so it is cleared on every outcome. An unknown id
        // returns without telling the listener.
        PendingRequest pRequest = getPendingRequest(requestId);
        removePendingRequest(requestId);

        if (pRequest == null) {
            return;
        }

        // An empty body is reported as 801703, the same code used when the reply cannot be
        // decoded.
        if (encrypted == null || encrypted.length == 0) {
            notifyError("801703", requestId, request.getType());
        } else {
            // 加密数据返回
            String xorTime = pRequest.timestamp;
            if (!TextUtils.isEmpty(xorTime)) {
                Logging.d(getLogTag(), "onResult, xor's time = " + xorTime);
                // The key is the upload timestamp followed by the reply's own length. For example,
                // a 300-byte reply gives the timestamp followed by "300".
                String nonce = xorTime + encrypted.length;
                byte[] buffer = null;
                try {
                    byte[] key = nonce.getBytes();
                    encrypted = BitUtils.encrypt(encrypted, key);
                    // A failure in the transform or the gunzip is logged and leaves ret null,
                    // which ends in the 801703 error below.
                    buffer = ZipUtils.unGZip(encrypted);
                } catch (Exception e) {
                    Logging.e(getLogTag(), "", e);
                }
                if (buffer != null) {
                    ret = new String(buffer);
                }
                Logging.d(getLogTag(), " onResult : " + ret);
            } else {
                ret = decryptResponse(encrypted, request, pRequest.xorKey);
            }
            if (TextUtils.isEmpty(ret)) {
                notifyError("801703", requestId, request.getType());
            } else {
                notifyResult(ret, requestId, request.getType());
            }
        }
    }

    /**
     * 解析xml简易版
     */
    protected HashMap<String, String> parseXmlToMap(String xml) {
        // Returns null for null or empty input and for any parse failure. The root's own value is
        // ignored; only its descendants are flattened.
        if (xml == null || xml.length() == 0) {
            return null;
        }

        HashMap<String, String> params = null;
        try {
            XmlDoc xmldoc = XmlParser.parse(xml);
            XmlElement root = xmldoc.getRoot();
            params = new HashMap<String, String>();
            flattenXml("", params, root.getSubElements());
        } catch (Exception e) {
            return null;
        }

        return params;
    }

    /**
     * Keys join names with no separator. A leaf that is the only element of its name uses
     * parentKey+name, and a leaf with same-named siblings uses parentKey+name+index. An element
     * with children recurses with prefix parentKey+name+index. For example,
     * <root><a><b>x</b></a><c>1</c><c>2</c></root> gives a0b=x, c0=1 and c1=2.
     */
    private void flattenXml(String parentKey, HashMap<String, String> map, LinkedHashMap<String, List<XmlElement>> subElements) {
        for (Map.Entry<String, List<XmlElement>> entry : subElements.entrySet()) {
            List<XmlElement> target = entry.getValue();
            int size = target.size();
            for (int i = 0; i < size; i++) {
                LinkedHashMap<String, List<XmlElement>> childElements = target.get(i).getSubElements();
                if (childElements != null && childElements.size() != 0) {
                    String newParent = parentKey + entry.getKey();
                    flattenXml(newParent + i, map, childElements);
                } else {
                    if (1 == target.size()) {
                        map.put(parentKey + entry.getKey(), target.get(i).getValue());
                    } else {
                        map.put(parentKey + entry.getKey() + i, target.get(i).getValue());
                    }
                }
            }
        }
    }



    /**
     * Per-request state kept between upload and its callback. timestamp rebuilds the reply key,
     * and xorKey is used only on the DES branch.
     */
    public static class PendingRequest {
        public HttpSimpleRequest request;
        public int type;
        byte[] xorKey;
        String appId;
        public String timestamp;
    }
}
