/*
 * Holds process-wide static session state: a set of string keys decoded once at class
 * initialization, the current activity and its class, a result callback, and one shared Gson
 * instance. Callers fill the activity and callback through the two setters, and other code reads
 * the public static fields directly.
 */
package app.session;

import codec.StringDecoder;

import app.callback.ResultCallback;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SessionHolder {

    public static final String  facebookUidKey = StringDecoder.decode(new byte[]{}, "");

    public static final String  adwordsReferrerKey = StringDecoder.decode(new byte[]{}, "");

    public static final String  launcherTypeKey = StringDecoder.decode(new byte[]{}, "");

    public static final String  firebaseTokenKey = StringDecoder.decode(new byte[]{}, "");

    public static final String  idfaKey = StringDecoder.decode(new byte[]{}, "");

    public static final String  reportErrorKey = StringDecoder.decode(new byte[]{}, "");

    public static Activity activity;

    /**
     * Stays null until setActivity runs.
     */
    public static Class activityClass = null;

    public static ResultCallback callback;

    public static Gson gson = new GsonBuilder().create();

    public static void setActivity(final Activity activity) {

        SessionHolder.activity = activity;
        // The activity must be non-null, because getClass is called on it and a null argument
        // throws NullPointerException.
        activityClass = activity.getClass();
    }

    public static void setCallback(final ResultCallback callback) {

        SessionHolder.callback = callback;
    }
}
