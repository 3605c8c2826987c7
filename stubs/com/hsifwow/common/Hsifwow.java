/*
 * Stand-in for the bundled common library's holder: it only keeps the context the SDK hands it
 * (the SDK assigns its main activity).
 */
package com.hsifwow.common;

import android.content.Context;

public class Hsifwow {

    public static Context mContext;
}
