/*
 * Stand-in for AndroidX MultiDex's application base class: a plain Application, as the host
 * loads all classes without extra dex files.
 */
package androidx.multidex;

import android.app.Application;

/**
 * Skips MultiDex.install, which the AndroidX class runs in attachBaseContext.
 */
public class MultiDexApplication extends Application {
}
