/*
 * Holds the three settings for one control code as an immutable value made through the nested
 * Builder. newBuilder copies an instance back into a builder, so one field can be changed and a
 * new instance built. Values are stored as given, with no range check here.
 */
package com.iflytek.statssdk.entity.options;

/**
 * How logs of one control code are handled: switched on (any value but 0), their importance (1
 * most, 3 least; decides the storage) and timeliness (1 uploads in real time).
 */
public final class LogOptions {

    private final int logSwitch;
    private final int importanceStrategy;
    private final int timelyStrategy;

    private LogOptions(Builder builder) {
        this.logSwitch = builder.logSwitch;
        this.importanceStrategy = builder.importanceStrategy;
        this.timelyStrategy = builder.timelyStrategy;
    }

    public boolean isLogSwitchOn() {
        // Negative values count as on too; only exactly 0 switches logs off.
        return logSwitch != 0;
    }

    public int getImportanceStrategy() {
        return importanceStrategy;
    }

    public int getTimelyStrategy() {
        return timelyStrategy;
    }

    public Builder newBuilder() {
        // Copies all three fields, so the builder makes an equal instance until a setter changes
        // one.
        return new Builder().setLogSwitch(logSwitch).setImportanceStrategy(importanceStrategy)
                .setTimelyStrategy(timelyStrategy);
    }

    public static final class Builder {
        /**
         * Defaults when a setter is not called: logs on, importance 2 (the middle level),
         * timeliness 0 (not real time).
         */
        private int logSwitch = 1;
        private int importanceStrategy = 2;
        private int timelyStrategy = 0;

        public Builder setLogSwitch(int logSwitch) {
            this.logSwitch = logSwitch;
            return this;
        }

        public Builder setImportanceStrategy(int importanceStrategy) {
            this.importanceStrategy = importanceStrategy;
            return this;
        }

        public Builder setTimelyStrategy(int timelyStrategy) {
            this.timelyStrategy = timelyStrategy;
            return this;
        }

        public LogOptions build() {
            return new LogOptions(this);
        }
    }
}
