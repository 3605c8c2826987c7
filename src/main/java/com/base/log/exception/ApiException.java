/*
 * A checked exception for unusable caller input, made only through its static factory, that
 * carries a detail string beside the message.
 */
package com.base.log.exception;

import com.base.util.LogUtil;

/**
 * Thrown by the public API when the caller's input cannot be used. The message says what went
 * wrong; detail carries the underlying error text.
 */
public class ApiException extends Exception {
    /**
     * Public and final, so handlers read it directly; it holds whatever the factory was given,
     * null included.
     */
    public final String detail;

    /**
     * Private, so every instance goes through a named factory such as getJsonException.
     */
    private ApiException(String message, String detail) {
        super(message);
        this.detail = detail;
    }

    /**
     * For input that is not the JSON the API expects.
     */
    public static ApiException getJsonException(String message, String detail) {
        return new ApiException(message, detail);
    }

    /**
     * The throwable with its stack, as LogUtil writes it.
     */
    public static String getString(Throwable e) {
        return LogUtil.getErrorDetail(e);
    }
}
