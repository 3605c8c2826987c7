/*
 * Starts App lazily under a French locale with an install referrer set, then checks App's SDK init
 * calls and the saved ad id. It then runs the game activity through its whole lifecycle, checking
 * analytics calls, Unity messages, overlay removal and the network receiver's registration. A
 * second test sends the network broadcast and checks the single reply to Unity. The recorders are
 * static, so they are cleared before each test, and the referrer is cleared after it.
 */
package com.mitevik.cfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import app.util.SystemUtils;
import referrer.ReferrerClient;

/** App's init and the game activity's own start, lifecycle and network receiver. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Before
    public void clearStandIns() {
        UMConfigure.calls.clear();
        MobclickAgent.calls.clear();
        UnityPlayer.messages.clear();
    }

    /**
     * The referrer set by ReferrerClient is static state, so it is reset to keep later tests from
     * seeing one.
     */
    @After
    public void noReferrer() {
        ReferrerClient.setInstallReferrer(null, 0, 0);
    }

    @Test
    @LazyApplication(LazyLoad.ON)
    @Config(qualifiers = "fr-rFR")
    public void appInitsThenGameActivityRunsItsLifecycle() throws Exception {
        ReferrerClient.setInstallReferrer("utm_source=start", 1, 1);
        Application app;
        // Holding the stand-in's lock makes App's ad-id thread save after the referrer.
        synchronized (AdvertisingIdClient.class) {
            app = RuntimeEnvironment.getApplication();
        }
        assertEquals("fr_FR", UMConfigure.channel);
        assertEquals("init(, fr_FR, 1, null)", UMConfigure.calls.get(0));
        assertEquals(Arrays.asList("setScenarioType(E_UM_NORMAL)", "onEvent(, {})"), MobclickAgent.calls);
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        // Waits for up to about 10 s for the ad-id thread to save. The assertion below then fails
        // if it never did.
        for (int i = 0; i < 1000 && !adId.equals(SystemUtils.getString(app, "", "")); i++) {
            Thread.sleep(10);
        }
        assertEquals(adId, SystemUtils.getString(app, "", ""));

        MobclickAgent.calls.clear();
        UnityPlayer.messages.clear();
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity game = controller.get();
        // Creating and resuming the activity records four analytics calls, one of them onResume
        // carrying the activity's class name.
        assertEquals(Arrays.asList("onEvent()", "onEvent(, robolectric)",
                "onResume(" + UnityPlayerActivity.class.getName() + ")", "onEvent()"), MobclickAgent.calls);
        assertEquals(2, UnityPlayer.messages.size());
        // The activity registers its broadcast receiver on the application, so the check is made
        // on the application's shadow.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("")));

        ViewGroup player = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        View overlay = player.getChildAt(0);
        // The overlay is still attached at 9 s and detached by 11 s of clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(player, overlay.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(null, overlay.getParent());

        // Pause, stop and destroy each send one more Unity message, taking the count from 2 to 3,
        // 4 and 5.
        controller.pause();
        assertEquals(3, UnityPlayer.messages.size());
        controller.stop();
        assertEquals(4, UnityPlayer.messages.size());
        controller.destroy();
        assertEquals(5, UnityPlayer.messages.size());
        for (String[] message : UnityPlayer.messages) {
            assertEquals(Arrays.asList("", "", ""), Arrays.asList(message));
        }
        // Destroy unregisters the receiver that setup registered.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("")));
    }

    @Test
    public void networkBroadcastTellsUnityWhetherReachable() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityPlayer.messages.clear();
        game.sendBroadcast(new Intent(""));
        // The broadcast is delivered on the main looper, so idle() runs it before the message is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, UnityPlayer.messages.size());
        // The connectivity service's name is hidden, so the receiver finds no service: unreachable.
        assertEquals(Arrays.asList("", "", "false"), Arrays.asList(UnityPlayer.messages.get(0)));
    }
}
