/*
 * A pair of strings set once in the constructor, which FentelorSDKEvents.logSDKInfo reads as an
 * event's module and stage tags.
 */
package com.fentelor.core;

/**
 * Names the SDK module and the stage an event comes from, for example module "sdk" and stage
 * "sdkinit".
 */
public class FentelorSDKModuleInfo {

    private String module;
    private String stage;

    public FentelorSDKModuleInfo(String module, String stage) {
        this.module = module;
        this.stage = stage;
    }

    public String getModule() {
        return module;
    }

    public String getStage() {
        return stage;
    }
}
