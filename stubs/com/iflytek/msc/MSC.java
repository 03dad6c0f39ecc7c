// Stand-in for the iFlytek MSC SDK (vendor jar, not served): the text-to-speech engine is not
// rebuilt. A session returns 16 kHz 16-bit mono PCM (a quiet tone) for the text put, in
// proportion to its length, a few text bytes per QTTSAudioGet, and reports its progress ("ced",
// in text bytes), session id and traffic through QTTSGetParam. An offline (purextts) session is
// taken as a cloud one, but refused, as the engine would, when a file that its tts_res_path names
// is missing.
package com.iflytek.msc;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MSC {
    /** Error codes of this stand-in, in the MSC range. */
    public static final int ERROR_NOT_INIT = 10111;
    public static final int ERROR_INVALID_HANDLE = 10108;
    public static final int ERROR_NO_TEXT = 10109;
    public static final int ERROR_INVALID_PARA = 10106;
    public static final int ERROR_FILE_NOT_FOUND = 10102;

    static final int SAMPLE_RATE = 16000;
    /** Audio per byte of text put (GB2312: two bytes a Chinese character), 0.1 s. */
    static final int AUDIO_BYTES_PER_TEXT_BYTE = SAMPLE_RATE * 2 / 10;
    /** Text bytes synthesized by one QTTSAudioGet. */
    static final int TEXT_BYTES_PER_GET = 4;

    private static boolean loggedIn;
    private static boolean initialized;
    private static int nextSessionId = 1;
    private static final Map<String, Session> sessions = new HashMap<String, Session>();

    private static class Session {
        final String sid;
        byte[] text;
        int ced;
        long sampleIndex;
        int upFlow;
        int downFlow;

        Session(String sid) {
            this.sid = sid;
        }
    }

    public static synchronized int login(byte[] params, Context context, boolean debug) {
        loggedIn = true;
        return 0;
    }

    public static synchronized int QTTSInit(byte[] params) {
        initialized = true;
        return 0;
    }

    public static synchronized int QTTSFini() {
        initialized = false;
        loggedIn = false;
        sessions.clear();
        return 0;
    }

    public static synchronized char[] QTTSSessionBegin(byte[] params, MSCSessionInfo info) {
        if (!loggedIn && !initialized) {
            info.setErrorCode(ERROR_NOT_INIT);
            return null;
        }
        if (!resourcesFound(params == null ? "" : new String(params))) {
            info.setErrorCode(ERROR_FILE_NOT_FOUND);
            return null;
        }
        String sid = "tts" + (nextSessionId++);
        Session session = new Session(sid);
        session.upFlow = params == null ? 0 : params.length;
        sessions.put(sid, session);
        info.setErrorCode(0);
        info.setQttsSynthStatus(0);
        return sid.toCharArray();
    }

    public static synchronized int QTTSTextPut(char[] handle, byte[] text) {
        Session session = find(handle);
        if (session == null) {
            return ERROR_INVALID_HANDLE;
        }
        if (text == null || text.length == 0) {
            return ERROR_NO_TEXT;
        }
        session.text = text;
        session.ced = 0;
        session.upFlow += text.length;
        return 0;
    }

    public static synchronized byte[] QTTSAudioGet(char[] handle, MSCSessionInfo info) {
        Session session = find(handle);
        if (session == null) {
            info.setErrorCode(ERROR_INVALID_HANDLE);
            return null;
        }
        if (session.text == null) {
            info.setErrorCode(ERROR_NO_TEXT);
            return null;
        }
        info.setErrorCode(0);
        int count = Math.min(TEXT_BYTES_PER_GET, session.text.length - session.ced);
        session.ced += count;
        info.setQttsSynthStatus(session.ced >= session.text.length ? 2 : 1);
        if (count <= 0) {
            return null;
        }
        byte[] audio = tone(session, count * AUDIO_BYTES_PER_TEXT_BYTE);
        session.downFlow += audio.length;
        return audio;
    }

    public static synchronized int QTTSSessionEnd(char[] handle, byte[] hints) {
        Session session = find(handle);
        if (session == null) {
            return ERROR_INVALID_HANDLE;
        }
        sessions.remove(session.sid);
        return 0;
    }

    /**
     * Writes the value of a NUL-terminated key ("ced", "sid", "upflow", "downflow") into
     * info.buffer, which is replaced by an array of the value's exact length.
     */
    public static synchronized int QTTSGetParam(char[] handle, byte[] key, MSCSessionInfo info) {
        Session session = find(handle);
        if (session == null) {
            return ERROR_INVALID_HANDLE;
        }
        String name = new String(key);
        int end = name.indexOf('\0');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        String value;
        if ("ced".equals(name)) {
            value = String.valueOf(session.ced);
        } else if ("sid".equals(name)) {
            value = session.sid;
        } else if ("upflow".equals(name)) {
            value = String.valueOf(session.upFlow);
        } else if ("downflow".equals(name)) {
            value = String.valueOf(session.downFlow);
        } else {
            return ERROR_INVALID_PARA;
        }
        info.buffer = value.getBytes();
        return 0;
    }

    /** Whether each file that tts_res_path names ("fo|path|offset|length", ";" between them) exists. */
    private static boolean resourcesFound(String params) {
        for (String param : params.split(",")) {
            if (param.startsWith("tts_res_path=")) {
                for (String resource : param.substring("tts_res_path=".length()).split(";")) {
                    String[] fo = resource.split("\\|");
                    if (fo.length < 2 || !new File(fo[1]).isFile()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static Session find(char[] handle) {
        return handle == null ? null : sessions.get(new String(handle));
    }

    /** A 440 Hz tone at a low level, continuous across the chunks of a session. */
    private static byte[] tone(Session session, int length) {
        byte[] pcm = new byte[length];
        for (int i = 0; i + 1 < length; i += 2) {
            double t = (double) session.sampleIndex++ / SAMPLE_RATE;
            short sample = (short) (Math.sin(2 * Math.PI * 440 * t) * 2000);
            pcm[i] = (byte) (sample & 0xff);
            pcm[i + 1] = (byte) ((sample >> 8) & 0xff);
        }
        return pcm;
    }
}
