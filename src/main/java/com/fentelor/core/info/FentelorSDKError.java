/*
 * Describes an SDK failure as a numeric code, a message and a domain name. A builder takes the
 * code when it is created, and the message and domain are optional. Only the code has a getter;
 * the message and domain appear only in toString.
 */
package com.fentelor.core.info;

import androidx.annotation.NonNull;

/**
 * An SDK error: a domain code, a message and the domain the code belongs to. Built once through
 * the builder and never changed afterwards.
 */
public class FentelorSDKError {

    private int domainCode;
    private String message;
    private String domain;

    /**
     * Private, so instances come only from Builder.build.
     */
    private FentelorSDKError(int domainCode, String message, String domain) {
        this.domainCode = domainCode;
        this.message = message;
        this.domain = domain;
    }

    public static Builder newBuilder(int code) {
        return new Builder(code);
    }

    public int getDomainCode() {
        return domainCode;
    }

    @NonNull
    @Override
    public String toString() {
        // Unset message or domain appear as the text "null".
        return "[domain:" + domain + "---code:" + domainCode + "---message:" + message + "]";
    }

    public static class Builder {
        private int code;
        private String message;
        private String domain;

        /**
         * The code is required up front; message and domain stay null unless they are set.
         */
        private Builder(int code) {
            this.code = code;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public FentelorSDKError build() {
            // Each build makes a new error from the builder's current values, so one builder can
            // produce several errors.
            return new FentelorSDKError(code, message, domain);
        }
    }
}
