/*
 * Adds a full-size black View on top of the activity's content frame, then finds it again by its
 * tag to remove it. The key given to hideSplash has to equal the one given to showSplash.
 */
package splash;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * Covers the game with a splash view, tagged with its key, until hideSplash removes it.
 */
public class SplashHelper {

    public static void showSplash(Activity activity, String key) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View splash = new View(activity);
        splash.setBackgroundColor(Color.BLACK);
        splash.setTag(key);
        content.addView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void hideSplash(Activity activity, String key) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // findViewWithTag returns only the first matching view, so showing twice with one key
        // takes two hides to clear both.
        View splash = content.findViewWithTag(key);
        if (splash != null) {
            content.removeView(splash);
        }
    }
}
