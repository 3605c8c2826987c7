/*
 * Exercises MineFbNotificationBroadcast and ReferrerTracker while a game activity is running. The
 * notification tests send explicit broadcasts and check the analytics call and any activity
 * started from the application. The referrer test feeds an over-long referrer and checks it is
 * cut, saved, logged and sent to Unity once, and that a later init with no referrer keeps the
 * saved value.
 */
package com.mitevik.cfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mitevik.cfish.sdk.upush.MineFbNotificationBroadcast;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.SystemUtils;
import referrer.ReferrerClient;

/** The push-notification receiver and the install-referrer tracker, with the game running. */
@RunWith(RobolectricTestRunner.class)
public class PushAndReferrerTest {

    private Application app;

    @Before
    public void startGame() throws Exception {
        // App's ad-id thread writes the settings entry every key shares; let it finish first.
        app = RuntimeEnvironment.getApplication();
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        for (int i = 0; i < 1000 && !adId.equals(SystemUtils.getString(app, "", "")); i++) {
            Thread.sleep(10);
        }
        // A game activity is started so the push and referrer paths run with the game up. Its
        // setup calls and messages are then cleared.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        MobclickAgent.calls.clear();
        UnityPlayer.messages.clear();
    }

    @After
    public void noReferrer() {
        ReferrerClient.setInstallReferrer(null, 0, 0);
    }

    @Test
    public void notificationClickReopensGameAndDismissOnlyLogs() {
        app.sendBroadcast(new Intent(app, MineFbNotificationBroadcast.class)
                .putExtra("", MineFbNotificationBroadcast.ACTION_CLICK));
        shadowOf(Looper.getMainLooper()).idle();
        // The message and action extras share one hidden key, so a click carries no message.
        assertEquals(Collections.singletonList("onEvent(, null)"), MobclickAgent.calls);
        // The reopen intent is started from the application context, which Android allows only
        // with FLAG_ACTIVITY_NEW_TASK, hence the flag check.
        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), reopen.getComponent().getClassName());
        assertTrue((reopen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        app.sendBroadcast(new Intent(app, MineFbNotificationBroadcast.class)
                .putExtra("", MineFbNotificationBroadcast.ACTION_DISMISS));
        shadowOf(Looper.getMainLooper()).idle();
        // Dismiss adds no analytics call and starts no activity; the one call is still the
        // click's.
        assertEquals(1, MobclickAgent.calls.size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void referrerIsSavedRecordedAndHandedOnce() {
        String referrer = "utm_source=ads&utm_content=" + "x".repeat(1100);
        // The referrer is 27 + 1100 = 1127 characters. It is expected to be cut to its first 1024
        // wherever it is saved or sent.
        String cut = referrer.substring(0, 1024);
        ReferrerClient.setInstallReferrer(referrer, 1, 2);
        ReferrerTracker.getInstance().init(app);
        assertEquals(cut, SystemUtils.getString(app, "", ""));
        assertEquals(Collections.singletonList("onEvent(, {})"), MobclickAgent.calls);
        assertEquals(1, UnityPlayer.messages.size());
        assertEquals(Arrays.asList("", "", cut), Arrays.asList(UnityPlayer.messages.get(0)));
        // A second init sends no new Unity message, so the referrer is handed over only once.
        ReferrerTracker.getInstance().init(app);
        assertEquals(1, UnityPlayer.messages.size());

        ReferrerClient.setInstallReferrer(null, 0, 0);
        SystemUtils.saveString(app, "", "kept");
        // With no referrer available, init leaves the previously saved value in place.
        ReferrerTracker.getInstance().init(app);
        assertEquals("kept", SystemUtils.getString(app, "", ""));
    }
}
