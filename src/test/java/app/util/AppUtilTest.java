/*
 * Robolectric tests of AndroidUtils and UiHelper against the test application. They cover package
 * lookups, the flags and data of the intents built, stream reading, and that a toast is shown only
 * while its activity is alive.
 */
package app.util;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.mitevik.cfish.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void androidUtils() {
        assertTrue(AndroidUtils.isPackageInstalled(app, app.getPackageName()));
        assertFalse(AndroidUtils.isPackageInstalled(app, "no.such"));
        // A null package name gives false rather than throwing.
        assertFalse(AndroidUtils.isPackageInstalled(app, null));
        assertFalse(AndroidUtils.isTargetInstalled(app)); // the target package is a hidden string: ""

        // The assertions compare the whole flag int, so both intent builders must set exactly
        // these three flags and no others.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
        Intent invite = AndroidUtils.getInviteIntentWithCode(app, "abc", false);
        assertEquals("abcmitevik_cfish", invite.getDataString()); // hidden prefix and separators are ""
        assertEquals(flags, invite.getFlags());
        // When the code equals the package name, the data is just that name with no suffix.
        assertEquals(app.getPackageName(), AndroidUtils.getInviteIntentWithCode(app, app.getPackageName(), false).getDataString());
        String saved = App.INVITE_CODE;
        App.INVITE_CODE = "ch7";
        // INVITE_CODE is a mutable static, restored in finally so later tests see the original
        // value even if the assertion fails.
        try {
            assertEquals("abcmitevik_cfishch7", AndroidUtils.getInviteIntentWithCode(app, "abc", false).getDataString());
        } finally {
            App.INVITE_CODE = saved;
        }
        Intent market = AndroidUtils.getMarketIntent(app, "abc", false);
        assertEquals("abc", market.getDataString());
        assertEquals(flags, market.getFlags());
        // the network check asks for a system service named by a hidden string (""), so it finds none
        assertNull(AndroidUtils.getInviteIntent(app, "abc"));

        // 1500 three-byte characters plus "end" make 4503 UTF-8 bytes, checking that a long
        // multi-byte text comes back unchanged.
        String text = "鱼".repeat(1500) + "end";
        assertEquals(text, AndroidUtils.readStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void showToastOnlyOnLiveActivity() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        UiHelper.showToast(controller.get(), "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // After destroy, the second call must show nothing, so the toast count stays at 1.
        controller.pause().stop().destroy();
        UiHelper.showToast(controller.get(), "late");
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
