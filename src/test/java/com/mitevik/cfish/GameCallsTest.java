/*
 * Drives the game activity's cfish_* entry points directly and checks what each returns or starts,
 * and what it records. Each test starts a fresh activity through the controller. Before that, it
 * waits for App's background ad-id write and clears the static recorders and App fields the tests
 * share. Assertions read Robolectric shadows (package manager, toasts, vibrator, looper) and the
 * recorded MobclickAgent calls and UnityPlayer messages.
 */
package com.mitevik.cfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;
import com.ut.device.UTDevice;

import java.net.NetworkInterface;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import app.util.SystemUtils;

/** The game activity's cfish_* methods as the Unity engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

    /**
     * The controller is kept so the share test can pause and resume the activity, which triggers
     * the activity's resume-time reporting.
     */
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity game;

    @Before
    public void startGame() throws Exception {
        // App's ad-id thread writes the settings entry every key shares; let it finish first.
        Application app = RuntimeEnvironment.getApplication();
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        // Polls for up to 1000 × 10 ms, about 10 s. The loop asserts nothing, so setup goes on
        // even if the saved value never matches.
        for (int i = 0; i < 1000 && !adId.equals(SystemUtils.getString(app, "", "")); i++) {
            Thread.sleep(10);
        }
        // INVITE_CODE is static, and cfish_onProfileSignIn sets it, so it is reset to keep one
        // test's sign-in out of the next.
        App.INVITE_CODE = "";
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        game = controller.get();
        // Activity setup itself records analytics calls and Unity messages; clearing them here
        // leaves only what each test triggers.
        MobclickAgent.calls.clear();
        UnityPlayer.messages.clear();
    }

    @Test
    public void deviceFacts() throws Exception {
        ShadowBuild.setManufacturer(" Big  Maker ");
        ShadowBuild.setModel("Pixel \t9  Pro");
        assertEquals("en_US", game.cfish_lang());
        // Expected values show the maker and model are trimmed and each whitespace run, tab
        // included, is collapsed to one space: " Big  Maker " becomes "Big Maker" and "Pixel \t9
        // Pro" becomes "Pixel 9 Pro".
        assertEquals("Big Maker", game.cfish_dev_fac());
        assertEquals("Pixel 9 Pro", game.cfish_dev_model());
        assertEquals(35, game.cfish_sdk_int());
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The network type is expected to come back as this name, so the name is set straight on
        // the NetworkInfo object.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setActiveNetworkInfo(wifi);
        assertEquals("WIFI", game.cfish_network());
        // With no active network at all, the expected answer is "NONE" rather than an empty or
        // null result.
        network.setActiveNetworkInfo(null);
        assertEquals("NONE", game.cfish_network());
        assertEquals("US", game.cfish_getCountry());
        assertFalse(game.cfish_isProxy());
        // Proxy detection is expected to follow the http.proxyHost system property. The finally
        // block clears it so other tests in the same JVM see no proxy.
        System.setProperty("http.proxyHost", "proxy.test");
        try {
            assertTrue(game.cfish_isProxy());
        } finally {
            System.clearProperty("http.proxyHost");
        }
        boolean tunnel = false;
        // The expected VPN answer is worked out from the host's real interfaces: true if any
        // interface named tun… or ppp… is up. The test therefore holds on machines with or without
        // a VPN.
        for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            tunnel |= n.getName().matches("(tun|ppp).*") && n.isUp();
        }
        assertEquals(tunnel, game.cfish_isVPN());
        assertEquals(UTDevice.getUtdid(game), game.cfish_umid());
        assertEquals("CFish", game.cfish_getAppName());
        assertEquals(5, game.cfish_ver_code());
        assertEquals(3, game.cfish_buildType());
    }

    @Test
    public void analyticsAndErrorReports() {
        game.cfish_onEvent("win");
        game.cfish_onEventParam("win", "boss");
        game.cfish_onEvent("win", Collections.singletonMap("level", "3"));
        game.cfish_onEventValue("win", 7);
        game.cfish_onProfileSignIn("user1");
        assertEquals("user1", App.INVITE_CODE);
        game.cfish_reportError("boom");
        game.cfish_reportError("boom");
        game.cfish_reportError("bang");
        game.cfish_reportError("boom");
        // These expectations encode several rules. onEventValue passes a null map. The sign-in
        // records the id's hashCode while INVITE_CODE keeps the raw id. Error reports drop only an
        // immediate repeat, so boom, boom, bang, boom sends boom, bang, boom.
        assertEquals(Arrays.asList("onEvent(win)", "onEvent(win, boss)", "onEvent(win, {level=3})",
                "onEventValue(win, null, 7)", "onProfileSignIn(" + "user1".hashCode() + ")",
                "reportError(boom)", "reportError(bang)", "reportError(boom)"), MobclickAgent.calls);
    }

    @Test
    public void shareFallsBackAndEndsAfterCoolDown_toastShows() {
        // The share request is JSON. The expectation is that fallbackText, not text, ends up in
        // the intent the chooser wraps.
        game.cfish_share("{\"text\": \"Play\", \"fallbackText\": \"Play CFish\"}");
        Intent chooser = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Play CFish", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(""));
        // After 3 s of clock time a resume reports an empty result, and by 3.6 s it reports
        // "true". A third resume is empty again, so completion is reported only once and the
        // cool-down ends between 3 and 3.6 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.pause().resume();
        assertEquals("", lastMessage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        controller.pause().resume();
        assertEquals("true", lastMessage());
        controller.pause().resume();
        assertEquals("", lastMessage());

        game.cfish_toast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the third field of the most recent Unity message, the value the share assertions
     * compare. It fails if no message was recorded.
     */
    private static String lastMessage() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2];
    }

    @Test
    public void opensStoreLinksAppsAndPages() {
        ShadowActivity activity = shadowOf(game);
        ComponentName other = new ComponentName("com.other.game", "com.other.game.Main");
        ShadowPackageManager packages = shadowOf(game.getPackageManager());
        // For this app's own package, the store link is just the package name, as the code builds
        // it.
        game.cfish_openAppInGooglePlay();
        assertEquals(Uri.parse("com.mitevik.cfish"), activity.getNextStartedActivity().getData());
        game.cfish_rateStar();
        assertEquals(Uri.parse("com.mitevik.cfish"), activity.getNextStartedActivity().getData());
        game.cfish_onProfileSignIn("7");
        // For another package, the data is its name plus "mitevik_cfish" plus the invite code "7"
        // set just above.
        game.cfish_openAppInGooglePlayByPg("com.other.game");
        assertEquals(Uri.parse("com.other.gamemitevik_cfish7"), activity.getNextStartedActivity().getData());
        // updateApp chooses a target. With no url it opens the store link, the same one as above
        // for that package, and a url overrides it. The next block shows that an installed other
        // app is launched instead.
        game.cfish_updateApp("{\"packageName\": \"com.mitevik.cfish\"}");
        assertEquals(Uri.parse("com.mitevik.cfish"), activity.getNextStartedActivity().getData());
        game.cfish_updateApp("{\"packageName\": \"com.mitevik.cfish\", \"url\": \"https://example.com/new\"}");
        assertEquals(Uri.parse("https://example.com/new"), activity.getNextStartedActivity().getData());
        game.cfish_updateApp("{\"packageName\": \"com.other.game\"}");
        assertEquals(Uri.parse("com.other.gamemitevik_cfish7"), activity.getNextStartedActivity().getData());
        game.cfish_updateApp("{\"packageName\": \"com.other.game\", \"url\": \"https://example.com/o\"}");
        assertEquals(Uri.parse("https://example.com/o"), activity.getNextStartedActivity().getData());
        game.cfish_openWebPage("https://example.com/page");
        assertEquals(Uri.parse("https://example.com/page"), activity.getNextStartedActivity().getData());
        assertFalse(game.cfish_checkAppInstalled("com.other.game"));
        game.cfish_openApp("com.other.game");
        // A package that is not installed has no launch intent, so openApp starts nothing.
        assertNull(activity.getNextStartedActivity());

        // Registering an activity with a MAIN/LAUNCHER filter makes the shadow package manager
        // report the package as installed and resolve a launch intent for it.
        packages.addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(other, launcher);
        assertTrue(game.cfish_checkAppInstalled("com.other.game"));
        // Once the other app is installed, its own launch component wins even though a url is
        // given.
        game.cfish_updateApp("{\"packageName\": \"com.other.game\", \"url\": \"https://example.com/o\"}");
        assertEquals(other, activity.getNextStartedActivity().getComponent());
        game.cfish_openApp("com.other.game");
        assertEquals(other, activity.getNextStartedActivity().getComponent());
    }

    @Test
    public void encryptedValuesComeBack() {
        String sealed = game.cfish_encryptedString("coins", "120", "u1");
        // The sealed value must differ from a plain join of value and id, "120u1".
        assertNotEquals("120u1", sealed);
        assertEquals("120", game.cfish_decryptedString("coins", sealed, "u1"));
        // Decrypting with a different user id fails and gives an empty string rather than throwing
        // or returning garbage. A null id works on both sides, and empty input decrypts to empty.
        assertEquals("", game.cfish_decryptedString("coins", sealed, "u2"));
        assertEquals("120", game.cfish_decryptedString("coins", game.cfish_encryptedString("coins", "120", null), null));
        assertEquals("", game.cfish_decryptedString("coins", "", "u1"));
    }

    @Test
    public void uidStore() {
        // One uid sent from Unity is stored in App.UID and returned by all three getters.
        game.cfish_sendUID("uid-42");
        assertEquals("uid-42", App.UID);
        assertEquals("uid-42", game.cfish_getFirebaseToken());
        assertEquals("uid-42", game.cfish_getAdWords());
        assertEquals("uid-42", game.cfish_idfa());
        game.cfish_clearAdWords();
        // Joining the three results checks that each is an empty string: a null would show up as
        // "null".
        assertEquals("", game.cfish_getFirebaseToken() + game.cfish_getAdWords() + game.cfish_idfa());
    }

    @Test
    public void vibratesAndCancels() throws Exception {
        ShadowVibrator vibrator = shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE));
        // The vibration is checked by polling for up to 10 s, so it may start off the calling
        // thread. Cancelling is checked right away. Only the 300 ms duration is asserted; the 128
        // is not.
        game.cfish_vibrate(300, 128);
        for (int i = 0; i < 1000 && !vibrator.isVibrating(); i++) {
            Thread.sleep(10);
        }
        assertTrue(vibrator.isVibrating());
        assertEquals(300, vibrator.getMilliseconds());
        game.cfish_virateCancel();
        assertFalse(vibrator.isVibrating());
        assertTrue(vibrator.isCancelled());
    }

    @Test
    public void hideSplashRemovesSplashAndFadesOverlay() {
        ViewGroup content = game.findViewById(android.R.id.content);
        ViewGroup player = (ViewGroup) content.getChildAt(0);
        // The content view holds two children, the player and the splash, and the player holds the
        // overlay.
        assertEquals(2, content.getChildCount());
        assertEquals(1, player.getChildCount());
        // The splash goes at once, while the overlay inside the player goes only after a 600 ms
        // delay.
        game.cfish_hideSplashPage();
        assertEquals(1, content.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, player.getChildCount());
    }

    @Test
    public void feedbackMail() {
        // With no app able to handle the mail intent, feedback shows a toast and starts nothing.
        game.cfish_feedback("It froze");
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        ComponentName mailApp = new ComponentName("com.mail", "com.mail.Compose");
        // A filter matching the feedback intent's action, category and scheme lets the shadow
        // package manager resolve it, so a chooser is started.
        IntentFilter mail = new IntentFilter("");
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        mail.addDataScheme("");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(mailApp, mail);
        game.cfish_feedback("It froze");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        // The wrapped intent's data carries the mail body percent-encoded, so it is decoded before
        // the checks on app name, version, prompt, message, device and locale.
        String body = Uri.decode(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());
        assertTrue(body, body.startsWith("CFish 1.0.4Tell us what happened:\n\nIt froze"));
        assertTrue(body, body.contains("robolectric robolectric") && body.contains("en_US"));
    }
}
