/*
 * A lazily created singleton that copies an app-supplied JMConfiguration into the process-wide
 * LogConfig.
 */
package com.base.log.config;

import android.content.Context;

public final class ConfigManager {

    /**
     * The holder class is loaded on the first getInstance, so the instance is built then, exactly
     * once, under the JVM's class-init locking.
     */
    static final class Holder {
        static ConfigManager INSTANCE = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Copies every field of the configuration into LogConfig, unset ones included.
     */
    public void init(Context context, JMConfiguration configuration) {
        // The context argument is not read.
        LogConfig config = LogConfig.getInstance();
        config.productName = configuration.productName;
        config.projectName = configuration.projectName;
        config.baseUrl = configuration.baseUrl;
        config.logUrl = configuration.logUrl;
        config.timeUrl = configuration.timeUrl;
        config.signKey = configuration.signKey;
    }
}
