/*
 * Sends SDK analytics events by merging module and stage tags into the caller's data and passing
 * the result to JMData.onEvent.
 */
package com.fentelor.core;

import com.base.log.JMData;
import com.base.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the SDK's own analytics events through JMData.
 */
public class FentelorSDKEvents {

    /**
     * Records the event with a copy of data plus "module" and "stage" from moduleInfo. The
     * caller's map is left unchanged; JMData adds its own fields to the map it is given.
     */
    public static void logSDKInfo(String name, Map<String, Object> data, FentelorSDKModuleInfo moduleInfo) {
        Map<String, Object> params = new HashMap<String, Object>(data);
        // The tags are added after the copy, so they replace any "module" or "stage" keys already
        // in data; data itself must be non-null for the copy.
        params.put("module", moduleInfo.getModule());
        params.put("stage", moduleInfo.getStage());
        LogUtil.d("logSDKInfo---name:" + name + "---params:" + params);
        JMData.onEvent(name, params);
    }
}
