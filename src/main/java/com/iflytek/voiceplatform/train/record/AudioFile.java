/*
 * Describes one recorded WAV file: its path, start and end times in milliseconds, and the channel
 * count, sample rate and bit depth that AudioFileWriter puts in the header. AudioFileWriter fills
 * it in through open and close. It round-trips through JSON using the same literal key strings in
 * both directions.
 */
package com.iflytek.voiceplatform.train.record;

import com.iflytek.ys.core.util.json.IJsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

final class AudioFile implements IJsonSerializable {
    private static final String KEY_FILE_PATH = "file_path";
    private static final String KEY_START_TIME = "start_time";
    private static final String KEY_END_TIME = "endTime";
    private static final String KEY_CHANNELS = "channels";
    private static final String KEY_SAMPLE_RATE = "sample_rate";
    private static final String KEY_BIT_SAMPLES = "bit_samples";
    private String filePath;
    private long startTime;
    private long endTime;
    /**
     * writeHeader reads these defaults of 1 channel and 16 bits unless a setter changes them; the
     * sample rate stays 0 until AudioFileWriter.open sets it.
     */
    private short channels = 1;
    private int sampleRate = 0;
    private short bitsPerSample = 16;

    AudioFile() {
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public short getChannels() {
        return this.channels;
    }

    public void setChannels(short channels) {
        this.channels = channels;
    }

    public int getSampleRate() {
        return this.sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public short getBitsPerSample() {
        return this.bitsPerSample;
    }

    public void setBitsPerSample(short bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
    }

    /**
     * Milliseconds between the open and close time stamps, e.g. start 1000 and end 4500 give 3500.
     * Before close sets the end time it is still 0, so the result is negative.
     */
    public synchronized long getDuration() {
        return this.endTime - this.startTime;
    }

    @Override
    public void parseJson(String jsonStr) throws JSONException {
        this.parseJson(new JSONObject(jsonStr));
    }

    @Override
    public void parseJson(JSONObject json) {
        // A null object leaves every field unchanged. A missing key yields an empty path or 0,
        // which also replaces the defaults of 1 channel and 16 bits.
        if (null != json) {
            this.filePath = json.optString("file_path");
            this.startTime = json.optLong("start_time");
            this.endTime = json.optLong("endTime");
            // Casting to short keeps only the low 16 bits, so values outside the short range wrap.
            this.channels = (short)json.optInt("channels");
            this.sampleRate = json.optInt("sample_rate");
            this.bitsPerSample = (short)json.optInt("bit_samples");
        }

    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("file_path", this.filePath);
        json.put("start_time", this.startTime);
        json.put("endTime", this.endTime);
        json.put("channels", this.channels);
        json.put("sample_rate", this.sampleRate);
        json.put("bit_samples", this.bitsPerSample);
        return json;
    }

    @Override
    public String toJsonString() throws JSONException {
        JSONObject obj = this.toJsonObject();
        return obj != null ? obj.toString() : null;
    }

    @Override
    public String toString() {
        String info;
        try {
            info = this.toJsonString();
        } catch (Exception e) {
            // If serialization throws, the path alone still identifies the file in logs.
            info = "AudioFile{" + this.filePath + "}";
        }

        return info;
    }
}
