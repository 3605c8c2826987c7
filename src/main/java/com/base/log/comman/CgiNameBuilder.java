/*
 * Builds the cgi query value shared by the upload and time-sync requests, joining the configured
 * product and project names with an underscore.
 */
package com.base.log.comman;

import com.base.log.config.LogConfig;
import com.base.util.StringUtil;

final class CgiNameBuilder {

    public static String build() {
        String productName = LogConfig.getInstance().productName;
        String projectName = LogConfig.getInstance().projectName;
        String cgiName = productName + "_" + projectName;
        // A blank product name drops the prefix, so product "" and project "p" give "p", not "_p".
        if (StringUtil.isBlank(productName)) {
            cgiName = projectName;
        }
        return cgiName;
    }
}
