/*
 * Static helpers that turn device information and session settings into comma-separated key=value
 * strings for the MSC SDK. buildInitParams writes the init string in a fixed order from
 * IflyEnviroment and Build data and ends it with a "\0" terminator. buildSynthParams merges
 * session fields and extra params into a map and serializes it through appendParam, which drops
 * empty values and values containing commas. The class holds no state, and its private constructor
 * throws so it is never instantiated.
 */
package com.iflytek.ys.common.speech.synthesize.msc.engine;

import android.os.Build;
import android.text.TextUtils;

import com.iflytek.ys.common.speech.entities.TtsSessionParam;
import com.iflytek.ys.core.util.log.Logging;
import com.iflytek.ys.core.util.system.ApnAccessorType;
import com.iflytek.ys.core.util.system.IflyEnviroment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

class MscParamUtils {
    private static final String TAG = "MSCParamUtils";
    /** 分隔符 .*/
    private static final String SEPARATOR_COMMA = ",";
    /**
     * Separates the IMEI from the literal "null" inside the dvc entry.
     */
    private static final String SEPARATOR_PIPE = "|";
    /**
     * Appended once, after the final timeout entry, in place of a comma.
     */
    private static final String TERMINATOR = "\0";

    private static final String KEY_VERSION = "ver=";
    /** downfrom */
    private static final String KEY_DOWNFROM = "downfrom=";
    /** 应用ID */
    private static final String KEY_APPID = "appid=";
    /** MSC初始化参数, 服务远程代理地址*/
    private static final String KEY_SERVER_URL = "server_url=";
    /** 服务器延时超时时间参数 */
    private static final String KEY_TIMEOUT = "timeout=";
    /** 网络类型 */
    private static final String KEY_NET_TYPE = "net_type=";
    /** 网络子类型 */
    private static final String KEY_NET_SUBTYPE = "net_subtype=";
    /** 硬件IMEI */
    private static final String KEY_DVC = "dvc=";
    /** 手机imei */
    private static final String KEY_IMEI = "imei=";
    /** 手机imsi */
    private static final String KEY_IMSI = "imsi=";
    /** sessionId */
    private static final String KEY_SID = "sid=";
    /** 电话号码 */
    private static final String KEY_TEL_NUMBER = "tel_number=";

    /** 音频格式 */
    private static final String VALUE_AUDIO_FORMAT = "audio/L16;rate=16000";

    /** cloud ability */
    private static final String KEY_ENT = "ent";
    /** 引擎类型 */
    private static final String KEY_ENGINE_TYPE = "engine_type";
    /** 合成的发音人 */
    private static final String KEY_VCN = "vcn";

    /** offline ability */
    private static final String KEY_TTS_RES_PATH = "tts_res_path";
    /** 合成语速 */
    private static final String KEY_SPEED = "speed";
    /** 合成音调 */
    private static final String KEY_PITCH = "pitch";
    /** 合成音量 */
    private static final String KEY_VOLUME = "volume";
    /** 合成音频格式 */
    private static final String KEY_AUF = "auf";
    /** 数字读法 */
    private static final String KEY_RDN = "rdn";

    private MscParamUtils() {
        throw new RuntimeException("SHOULD not initialize");
    }

    /**
     * Entries go in this order: ver, downfrom, net_type, net_subtype, vad_enable, auth, dvc, imei,
     * optional imsi, sid, tel_number, appid, OS info, optional server_url, then timeout. Each
     * entry ends with a comma except the last, which ends with the terminator. Arguments are
     * appended without filtering, so a null fromDown or appId becomes "null"; with appId "a1" and
     * timeout 5000 the string contains "appid=a1," and ends with "timeout=5000\0".
     */
    static String buildInitParams(String appId, long timeout, String fromDown, String serverUrl) {
        // 存储 MSC 初始化参数
        StringBuilder sb = new StringBuilder();
        // 存储版本号参数
        sb.append(KEY_VERSION);
        String sdkVersion = IflyEnviroment.getVersionName();
        sb.append(sdkVersion).append(SEPARATOR_COMMA);
        // 下载来源
        sb.append(KEY_DOWNFROM);
        sb.append(fromDown).append(SEPARATOR_COMMA);
        // 网络类型
        sb.append(KEY_NET_TYPE);
        ApnAccessorType apnType = IflyEnviroment.getApnType();
        sb.append(apnType.toString()).append(SEPARATOR_COMMA);
        // 网络子类型
        sb.append(KEY_NET_SUBTYPE);
        sb.append(IflyEnviroment.getNetSubName()).append(SEPARATOR_COMMA);
        // 关闭语音端点检测
        sb.append("vad_enable=false,");
        // 授权参数
        sb.append("auth=1,");
        // 硬件IMEI
        sb.append(KEY_DVC);
        sb.append(IflyEnviroment.getIMEI());
        sb.append(SEPARATOR_PIPE);
        sb.append("null");
        sb.append(SEPARATOR_COMMA);

        // 手机IMEI参数
        sb.append(KEY_IMEI);
        String imei = IflyEnviroment.getIMEI();
        sb.append(imei).append(SEPARATOR_COMMA);
        // 手机IMSI
        String imsi = IflyEnviroment.getIMSI();
        // The imsi key is left out entirely when the IMSI is null or empty, not written with an
        // empty value.
        if (!TextUtils.isEmpty(imsi)) {
            sb.append(KEY_IMSI);
            sb.append(imsi).append(SEPARATOR_COMMA);
        }
        // SessionId
        sb.append(KEY_SID);
        sb.append("null");
        sb.append(SEPARATOR_COMMA);
        // TelNumber
        sb.append(KEY_TEL_NUMBER);
        sb.append("null");
        sb.append(SEPARATOR_COMMA);
        // 其他参数
        sb.append(KEY_APPID).append(appId).append(SEPARATOR_COMMA);
        sb.append(buildOsInfo()).append(SEPARATOR_COMMA);
        // 传输服务器代理地址给SDK
        if (!TextUtils.isEmpty(serverUrl)) {
            sb.append(KEY_SERVER_URL).append(serverUrl).append(SEPARATOR_COMMA);
        }
        // 延时超时参数
        sb.append(KEY_TIMEOUT).append(timeout).append(TERMINATOR);
        // The full string carries device identifiers, so it is logged only when debug logging is
        // on.
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "init param = " + sb.toString());
        }
        return sb.toString();
    }

    /**
     * 生成合成参数
     * @param params TTS合成所需的完整参数。
     */
    static String buildSynthParams(TtsSessionParam params) {
        // Null params give an empty string. A map is used, so each key appears once and a later
        // put replaces an earlier one.
        if (params == null) return "";
        // Do build
        StringBuilder result = new StringBuilder();
        String role = params.getRole();
        String engineName = params.getEngineName();
        String engineType = params.getEngineType();

        Map<String, String> paramMap = new HashMap<String, String>();
        // engine_type
        if (engineType.equals("cloud")) {
            paramMap.put(KEY_ENT, engineName);
            paramMap.put(KEY_ENGINE_TYPE, "cloud");
        } else if (engineType.equals("purextts")) {
            paramMap.put(KEY_ENGINE_TYPE, "purextts");
            // For "purextts" the local resource path is sent instead of an ent value.
            paramMap.put(KEY_TTS_RES_PATH, params.getEngineResPath());
        }
        // 云端能力的发音人
        paramMap.put(KEY_VCN, role);
        // 语速
        paramMap.put(KEY_SPEED, (params.getSpeed() + ""));
        // 合成音调
        paramMap.put(KEY_PITCH, (params.getPitch() + ""));
        // 合成音量
        paramMap.put(KEY_VOLUME, (params.getVolume() + ""));
        // 合成音频格式
        paramMap.put(KEY_AUF, VALUE_AUDIO_FORMAT);
        // 数字读法
        paramMap.put(KEY_RDN, params.getEngineMethodOfReadNumber());
        paramMap.put("ttp", params.getTtp());

        // Add extra params
        for (Map.Entry<String, String> entry : params.getExtraParamMap().entrySet()) {
            paramMap.put(entry.getKey(), entry.getValue());
        }

        // HashMap iteration order is unspecified, so pair order in the output is not fixed;
        // appendParam filters each pair.
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            appendParam(result, entry.getKey(), entry.getValue());
        }
        return result.toString();
    }

    /** 添加系统相关参数 */
    private static String buildOsInfo() {
        // Each entry found is preceded by a comma, so the result always starts with a comma;
        // osversion and "ossystem=Android" are always added.
        StringBuilder systemInfo = new StringBuilder();
        String manufacter = getBuildField("MANUFACTURER");
        if (manufacter != null) {
            systemInfo.append(SEPARATOR_COMMA);
            systemInfo.append("osmanufact=").append(manufacter);
        }
        String model = getBuildField("MODEL");
        if (model != null) {
            systemInfo.append(SEPARATOR_COMMA);
            systemInfo.append("osmodel=").append(model);
        }
        String product = getBuildField("PRODUCT");
        if (product != null) {
            systemInfo.append(SEPARATOR_COMMA);
            systemInfo.append("osproduct=").append(product);
        }
        systemInfo.append(SEPARATOR_COMMA).append("osversion=").append(Build.VERSION.RELEASE);
        systemInfo.append(SEPARATOR_COMMA).append("ossystem=Android");
        return systemInfo.toString();
    }

    /**
     * Reads a public Build field by name through reflection; any exception, including a missing
     * field, yields null and the caller omits that entry.
     */
    private static String getBuildField(String name) {
        String val = null;
        try {
            Field field = Build.class.getField(name);
            Build build = new Build();
            if (field != null) {
                // A null field value throws on toString inside the try and so also yields null.
                val = field.get(build).toString();
            }
        } catch (Exception e) {
        }
        return val;
    }

    /** 拼接字符串 */
    private static void appendParam(StringBuilder result,String key, String value) {
        // A null or empty key or value is skipped without logging.
        if (result == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
          return;
        }
        key = key.trim();
        // The key is trimmed only at its ends, while every space is removed from the value, e.g.
        // "a b" becomes "ab".
        value = value.replace(" ", "");
        // This can still happen when the key was only whitespace before trimming.
        if (key.length() == 0) {
            Logging.e("SPEECH", "appendParams empty KEY");
        } else if (value.length() == 0) {
            Logging.e("SPEECH", "appendParams empty Value key=" + key);
        } else if (value.indexOf(',') >= 0){
            Logging.e("SPEECH", "erroe value:" + value + " key=" + key);
        } else {
            // Commas go only between pairs, so the result has no leading or trailing comma.
            if (result.length() > 0) {
                result.append(SEPARATOR_COMMA);
            }
            result.append(key).append('=').append(value);
        }
    }
}
