/*
 * Holds two string constants, each produced by StringDecoder during class initialization.
 */
package com.mitevik.cfish;

import codec.StringDecoder;

public class Constants {

    public static final String primaryValue = StringDecoder.decode(new byte[]{}, "");
    public static final String secondaryValue = StringDecoder.decode(new byte[]{}, "");
}
