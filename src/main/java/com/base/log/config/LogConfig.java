/*
 * A singleton holding the values ConfigManager copies in; its fields are public and mutable, and
 * stay null until init has run.
 */
package com.base.log.config;

/**
 * Process-wide configuration read by the uploader; filled in by ConfigManager.init.
 */
public final class LogConfig {
    public String productName;
    public String projectName;
    public String baseUrl;
    public String logUrl;
    public String timeUrl;
    public String signKey;

    /**
     * Created on the first getInstance through class loading, so exactly one instance exists.
     */
    static final class Holder {
        static LogConfig INSTANCE = new LogConfig();
    }

    public static LogConfig getInstance() {
        return Holder.INSTANCE;
    }
}
