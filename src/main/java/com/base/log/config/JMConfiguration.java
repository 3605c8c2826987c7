/*
 * Public fields the app fills in: product and project names, urls for the log and time endpoints,
 * and a signing key.
 */
package com.base.log.config;

/**
 * What the app sets before JMData.init; ConfigManager copies it into LogConfig.
 */
public class JMConfiguration {
    public String productName;
    public String projectName;
    /**
     * Log and time urls are built as baseUrl + "log" and baseUrl + "time", so it must end with
     * "/". logUrl and timeUrl, when set, are used instead.
     */
    public String baseUrl;
    public String logUrl;
    public String timeUrl;
    public String signKey;
}
