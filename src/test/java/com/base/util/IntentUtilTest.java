/*
 * Exercises IntentUtil under Robolectric: starting activities from a URI or from a package's
 * launcher entry, listing the activities a URI resolves to, building the home intent, starting and
 * stopping services from intent URIs, sending broadcasts with and without a permission, and the
 * install and uninstall shortcut broadcasts. The activity helper registers a component and its
 * filter with the shadow package manager so that resolution finds it. Each test then reads back
 * what was started or sent through the shadow application.
 */
package com.base.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.graphics.Bitmap;
import android.os.Looper;

import com.mitevik.cfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntentUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers an activity named pkg + ".A" with one filter; the component is added before its
     * filter, since the filter is attached to an already registered activity.
     */
    private void activity(String pkg, IntentFilter f) throws Exception {
        ComponentName c = new ComponentName(pkg, pkg + ".A");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
    }

    @Test
    public void startsActivities() throws Exception {
        // Nothing resolves the demo scheme yet, so the call reports false instead of starting
        // anything.
        assertFalse(IntentUtil.startActivityByUri(app, "demo://x", 0));
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme("demo");
        activity("a.other", view);
        // The app's own package is registered second, so the list order checked below comes from
        // IntentUtil and not from registration order.
        activity(app.getPackageName(), view);
        assertTrue(IntentUtil.startActivityByUri(app, "demo://x", 0));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("demo://x", started.getDataString());
        // The flags argument was 0, yet the started intent carries FLAG_ACTIVITY_NEW_TASK, which a
        // start from an application context needs.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // One explicit intent per resolving activity, with the app's own package moved ahead of
        // a.other.
        List<Intent> list = IntentUtil.getIntentList(app, "demo://x");
        assertEquals(app.getPackageName(), list.get(0).getComponent().getPackageName());
        assertEquals("a.other", list.get(1).getComponent().getPackageName());
        assertEquals(2, list.size());

        assertFalse(IntentUtil.startActivityByPackageName(app, "no.such", 0));
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        activity("z.game", main);
        // Passing CLEAR_TOP checks that the caller's flags are combined with NEW_TASK rather than
        // replaced; the component started is the package's launcher activity z.game.A.
        assertTrue(IntentUtil.startActivityByPackageName(app, "z.game", Intent.FLAG_ACTIVITY_CLEAR_TOP));
        started = shadowOf(app).getNextStartedActivity();
        assertEquals("z.game.A", started.getComponent().getClassName());
        int both = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(both, started.getFlags() & both);

        Intent home = IntentUtil.getHomeLauncherIntent(app);
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void servicesAndBroadcasts() {
        String uri = "intent:#Intent;component=z.s/.Svc;end";
        // The intent: URI names its component with a relative class, so ".Svc" under package z.s
        // becomes z.s.Svc once parsed with URI_INTENT_SCHEME.
        assertTrue(IntentUtil.startServiceByUri(app, uri, Intent.URI_INTENT_SCHEME));
        assertEquals("z.s.Svc", shadowOf(app).peekNextStartedService().getComponent().getClassName());
        assertTrue(IntentUtil.stopServiceByUri(app, uri, Intent.URI_INTENT_SCHEME));

        // The wrapper records the permission each broadcast went out with; it starts as "unset",
        // so a recorded null proves the call with a null permission actually sent.
        String[] perm = {"unset"};
        ContextWrapper ctx = new ContextWrapper(app) {
            @Override public void sendBroadcast(Intent intent) { perm[0] = null; }
            @Override public void sendBroadcast(Intent intent, String p) { perm[0] = p; }
        };
        assertTrue(IntentUtil.sendBroadcastByUri(ctx, "demo://b", 0, "my.PERM"));
        assertEquals("my.PERM", perm[0]);
        assertTrue(IntentUtil.sendBroadcastByUri(ctx, "demo://b", 0, null));
        assertNull(perm[0]);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void addsAndRemovesShortcut() throws Exception {
        IntentUtil.addShortcut(app, "demo://s", R.drawable.loading_bg, "Fish"); // on a background thread
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The install broadcast comes from another thread, so the live broadcast list is polled
        // for up to ten seconds.
        for (long end = System.currentTimeMillis() + 10000; sent.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        Intent add = sent.get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", add.getAction());
        assertEquals("Fish", add.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals("demo://s", ((Intent) add.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getDataString());
        // The 96-pixel icon width follows from the xhdpi qualifier on this test, so changing the
        // qualifier changes the expected width.
        assertEquals(96, ((Bitmap) add.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).getWidth());

        IntentUtil.removeShortcut(app, "demo://s", "Fish");
        // Removal does not broadcast at once: the list still holds only the install until the main
        // looper is advanced.
        assertEquals(1, sent.size());
        // Advancing the paused main looper by 500 ms of its clock lets the delayed uninstall
        // broadcast go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent remove = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", remove.getAction());
        assertEquals("Fish", remove.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals("demo://s", ((Intent) remove.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getDataString());
    }
}
