/*
 * Records synthesized audio into a single WAV file at a fixed path on external storage, together
 * with the text, voice and speed it was made from. begin opens the file and writes 44 placeholder
 * bytes, appendData streams raw samples after them while counting bytes, and finish seeks back to
 * overwrite the placeholder with a PCM header sized from that count. All state is static and
 * shared, and the writing methods lock on one object. openCachedStream serves the file only when
 * text, voice and speed equal those given to begin.
 */
package com.iflytek.ys.common.speech.utils;

import android.text.TextUtils;

import com.iflytek.ys.core.util.file.FileUtils;
import com.iflytek.ys.core.util.file.SdCardUtils;
import com.iflytek.ys.core.util.log.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public final class TtsWavFileWriter {
    private static final String LOG_TAG = "SPEECH_TtsWebFileLog";
    private static final String WEB_DIR = "/web";
    private static final String WAV_SUFFIX = ".wav";
    public static final short FORMAT_PCM = (short) 0x0001;
    public static final short FORMAT_ALAW = (short) 0x0006;
    public static final short FORMAT_MULAW = (short) 0x0007;
    public static final int DEFAULT_SAMPLE_RATE = 16000;
    private static boolean recording;

    private static RandomAccessFile outputFile = null;
    /**
     * 12 bytes of RIFF header, 24 of fmt chunk and 8 of data chunk header make 44.
     */
    public static int WAV_HEADER_SIZE = 44;
    /**
     * Bytes appended since the last begin; it becomes the data length in the header.
     */
    private static int dataSize = 0;
    private static int sampleRate = DEFAULT_SAMPLE_RATE;
    /**
     * The header always describes mono 16-bit PCM; begin only changes the sample rate.
     */
    private static short channels = 1;
    private static short bitsPerSample = 16;
    private static Object lock = new Object();
    private static String voice;
    private static int speed = 0;
    private static long startTime = 0L;




    /**
     * Without an open file, from no begin or after finish, the data is dropped and logged.
     */
    public static void appendData(byte[] dataBuffer) {
        synchronized (lock) {
            if (outputFile != null && dataBuffer != null) {
                int size = dataBuffer.length;
                try {
                    outputFile.write(dataBuffer, 0, size);
                    dataSize += size;
                } catch (IOException e) {
                    Logging.e(LOG_TAG, e.toString());
                }
            } else {
                Logging.e(LOG_TAG, " writeTtsData file is null");
            }
        }
    }


    private static String text;
 
    private static String filePath;

    /**
     * The metadata is stored before the file is opened, so it stays set even if opening fails; an
     * existing file is deleted and then recreated empty by the "rw" open.
     */
    public static void begin(int sampleRate, String text, String voice, int speed) {
        synchronized (lock) {
            dataSize = 0;
            TtsWavFileWriter.sampleRate = sampleRate;

            final String path = SdCardUtils.getExternalStorageDirectory()
                    + "/web.wav";

            TtsWavFileWriter.text = text;
            TtsWavFileWriter.voice = voice;
            TtsWavFileWriter.speed = speed;
            filePath = path;

            File fpa = new File(path);
            try {
                if (!fpa.exists()) {
                    fpa.createNewFile();
                } else {
                    fpa.delete();
                }
                // 先写入文件头大小的占位字节
                outputFile = new RandomAccessFile(fpa, "rw");
                byte[] buffer = new byte[WAV_HEADER_SIZE];
                outputFile.write(buffer, 0, WAV_HEADER_SIZE);
            } catch (FileNotFoundException e) {
                Logging.e(LOG_TAG, e.toString());
            } catch (IOException e) {
                Logging.e(LOG_TAG, e.toString());
            }
        }
    }


    /**
     * outputFile is nulled in finally, so later appendData calls drop their data until the next
     * begin.
     */
    public static void finish() {
        synchronized (lock) {
            if (outputFile != null) {
                try {
                    outputFile.seek(0);
                    writeWavHeader(outputFile, dataSize);
                    outputFile.close();
                } catch (IOException e) {
                    Logging.e(LOG_TAG, e.toString());
                } finally {
                    outputFile = null;
                }
            }
        }
    }

    /**
     * Yields null once the file has been deleted, even if filePath is still set.
     */
    public static String getFilePath() {
        if (filePath != null && FileUtils.checkFileExist(filePath)) {
            return filePath;
        } else {
            return null;
        }
    }


    public static String getText() {
        return text;
    }

    public static String getVoice() {
       return voice;
    }


    private static void writeWavHeader(RandomAccessFile outputFile,
            int dataLength) throws IOException {
        // RIFF/WAVE header
        writeAscii(outputFile, "RIFF");
        // The RIFF size counts everything after this field: 36 header bytes plus the data, e.g.
        // 32000 bytes of audio gives 32036.
        writeIntLE(outputFile, dataLength + 36);
        writeAscii(outputFile, "WAVE");

        // 'fmt ' chunk
        writeAscii(outputFile, "fmt ");
        writeIntLE(outputFile, 16);
        writeShortLE(outputFile, FORMAT_PCM);
        writeShortLE(outputFile, channels);
        writeIntLE(outputFile, sampleRate);
        // Byte rate: 1 channel × 16000 Hz × 16 bits / 8 = 32000 bytes per second; the next field,
        // block align, is 2.
        writeIntLE(outputFile, channels * sampleRate * bitsPerSample / 8);
        writeShortLE(outputFile, (short) (channels * bitsPerSample / 8));
        writeShortLE(outputFile, bitsPerSample);

        // data chunk
        writeAscii(outputFile, "data");
        writeIntLE(outputFile, dataLength);
    }

    private static void writeAscii(RandomAccessFile output, String entry)
            throws IOException {
        for (int x = 0; x < entry.length(); x++) {
            output.write((byte) entry.charAt(x));
        }
    }

    /**
     * RandomAccessFile.write(int) keeps only the low 8 bits, so the shifts emit little-endian
     * bytes: 32036 (0x7D24) is written as 24 7D 00 00.
     */
    private static void writeIntLE(RandomAccessFile output, int value)
            throws IOException {
        output.write(value >> 0);
        output.write(value >> 8);
        output.write(value >> 16);
        output.write(value >> 24);

    }

    private static void writeShortLE(RandomAccessFile output, short value)
            throws IOException {
        output.write(value >> 0);
        output.write(value >> 8);
    }

    public static boolean hasCachedFile() {
        synchronized (lock) {
            return FileUtils.checkFileExist(SdCardUtils.getExternalStorageDirectory()
                    + "/web.wav");
        }
    }


    /**
     * Clears the metadata only when the recorded file exists, so stale metadata can remain
     * otherwise.
     */
    public static void clearCache() {
        synchronized (lock) {
            if (hasCachedFile()) {
                FileUtils.deleteFileFromPath(SdCardUtils.getExternalStorageDirectory()
                        + "/web.wav");
                text = null;
                

                filePath = null;
                voice = null;
            }
        }
    }


    /**
     * Empty text or voice never matches; the caller owns the returned stream and must close it,
     * and a missing file gives null.
     */
    public static InputStream openCachedStream(String textParam,
            String voiceParam, int speedParam) {
        InputStream result = null;
        if (!TextUtils.isEmpty(textParam) && !TextUtils.isEmpty(voiceParam) && textParam.equals(text)
                && voiceParam.equals(voice) && speedParam == speed) {

            if (!TextUtils.isEmpty(TtsWavFileWriter.getFilePath())) {
                String dataFilePath = filePath;
                try {
                    result = new FileInputStream(dataFilePath);
                } catch (FileNotFoundException e) {
                    result = null;
                    Logging.e(LOG_TAG, e.toString());
                }
            }
        }
        return result;
    }
}
