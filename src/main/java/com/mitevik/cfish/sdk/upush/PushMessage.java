/*
 * Gson-mapped push payload holding a type, a content string and two string maps for extras and
 * custom parameters. The maps start as empty HashMaps and content starts null, so the map getters
 * return non-null values unless a setter or Gson stores null. The setters take raw Map types and
 * keep the given reference rather than copying it.
 */
package com.mitevik.cfish.sdk.upush;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class PushMessage {
    @SerializedName("")
    private String type;
    @SerializedName("")
    private String content = null;
    @SerializedName("")
    private Map<String, String> extras = new HashMap<>();
    @SerializedName("")
    private Map<String, String> customParams = new HashMap<>();

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map extras) {
        this.extras = extras;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, String> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map customParams) {
        this.customParams = customParams;
    }
}
