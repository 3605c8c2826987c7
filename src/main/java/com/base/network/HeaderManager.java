/*
 * A singleton owning one shared map of extra request headers, handed out directly so callers add
 * and remove entries in place.
 */
package com.base.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Extra request headers added to every analytics request. Empty until something puts into the
 * map.
 */
public final class HeaderManager {
    /**
     * Keys and values are whatever callers put in; nothing here checks or copies them.
     */
    private final Map<String, String> headers = new HashMap<>();

    static final class Holder {
        static HeaderManager INSTANCE = new HeaderManager();
    }

    public static HeaderManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The live map: entries put into it are sent with later requests.
     */
    public Map<String, String> getHeadersMap() {
        return headers;
    }
}
