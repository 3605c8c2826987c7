/*
 * Adds an MD5 signature over request parameters into the same map.
 */
package com.base.util;

import com.base.util.encrypt.MD5Util;

import java.util.Map;
import java.util.TreeMap;

public final class WebUtil {

    /**
     * Signs the params and puts the signature into them under name. The signature is the MD5 hex
     * of the params as key=value pairs in key order joined with '&', followed by the sign key:
     * {timestamp=9, cgi=a} with key "k" signs "cgi=a&timestamp=9k".
     */
    public static void encrypt(Map<String, String> params, String name, String signKey) {
        StringBuilder builder = new StringBuilder();
        // Copying into a TreeMap sorts the keys in natural string order whatever the map's own
        // type. A null key throws here, and a null value is written as "null".
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(param.getKey());
            builder.append("=");
            builder.append(param.getValue());
        }
        builder.append(signKey);
        // The map is signed as given, so an entry already under name is hashed too and then
        // overwritten by the new signature.
        params.put(name, MD5Util.getMD5String(builder.toString()));
    }
}
