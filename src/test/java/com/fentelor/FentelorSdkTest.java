/*
 * Drives the SDK the way a game does: lifecycle callbacks are registered, the main activity is
 * created through its controller, and command tasks are started with a listener. setUp resets
 * static state and builds the main activity without creating it; each test calls setup() on it.
 * The run helper starts a task and expects exactly one callback before start returns, meta edits
 * the manifest metadata the SDK reads, and events lists the names held in EventManager's pending
 * queue. SignInService.cancelNext and failNext set the outcomes of the coming sign-ins, used in
 * order.
 */
package com.fentelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.base.id.Puid;
import com.base.log.EventManager;
import com.base.log.comman.Event;
import com.fentelor.core.info.FentelorSDKError;
import com.fentelor.sdk.activity.ActivityLauncher;
import com.fentelor.sdk.activity.AppsFlyerHelper;
import com.fentelor.sdk.commond.task.CmdLinkOppoNet;
import com.fentelor.sdk.commond.task.CmdLinkVivoNet;
import com.fentelor.sdk.commond.task.CmdLinkWeChat;
import com.fentelor.sdk.commond.task.CmdLogAnalyzeEvent;
import com.fentelor.sdk.commond.task.CmdLogin;
import com.fentelor.sdk.commond.task.CmdLoginDevice;
import com.fentelor.sdk.commond.task.CmdLoginFacebook;
import com.fentelor.sdk.commond.task.CmdLoginGoogle;
import com.fentelor.sdk.commond.task.CmdLoginOppoNet;
import com.fentelor.sdk.commond.task.CmdLoginWeChat;
import com.fentelor.sdk.commond.task.CmdLogout;
import com.fentelor.sdk.login.LoginConstants.LoginType;
import com.fentelor.sdk.task.BaseTask;
import com.fentelor.sdk.task.StartInfo;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.lifecycle.AppLifecycle;
import app.lifecycle.LifecycleProvider;
import loginresult.LoginResult;
import loginresult.ResultBuilder;
import signin.SignInService;
import taskinfo.EventInfo;
import taskinfo.LoginParamsInfo;
import taskinfo.LoginStartInfo;

/**
 * The SDK as the game joins it: lifecycle callbacks registered, tasks started with a listener.
 * The SDK inits once per JVM (on the first activity created after registration), so the test of
 * that first init is named to run first; every other test gets its main activity the same way.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FentelorSdkTest {

    /**
     * A second activity class, so lifecycle calls from an activity other than the main one can be
     * checked.
     */
    public static class OtherActivity extends Activity {
    }

    private ActivityController<Activity> mainController;
    private Activity main;

    @Before
    public void setUp() {
        // These are static and outlive a test, so each test starts with Play services unavailable
        // and no tracked events.
        GoogleApiAvailability.setAvailable(false);
        AppsFlyerLib.trackedEvents.clear();
        // Registered before the activity is built, so its creation is observed.
        ActivityLauncher.registerLifecycleCallbacks();
        mainController = Robolectric.buildActivity(Activity.class);
        // Only constructed here; setup() later runs onCreate, which makes it main and triggers
        // init.
        main = mainController.get();
    }

    @Test
    public void a_firstActivityCreatedBecomesMainAndItsCreateInitsTheSdk() throws Exception {
        // Set before the activity is created so init reads it.
        meta().putString("KEY_APPSFLYER_KEY", "af-key");
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        long now = System.currentTimeMillis();
        // Dates stored by a first launch yesterday (AppsFlyerHelper reads the wall clock, which
        // Robolectric's clock does not move): today is day 2, day 7 is five days ahead.
        main.getSharedPreferences("active_pre", Context.MODE_PRIVATE).edit()
                .putString("first_active_next_two_date", day.format(new Date(now)))
                .putString("first_active_next_seven_date", day.format(new Date(now + 5 * 86400000L))).commit();
        List<Object> waiting = new ArrayList<>();
        // A login started before init gets no callback yet; it completes with a DEVICE result once
        // setup creates the main activity.
        new CmdLoginDevice().start(new LoginParamsInfo(main, null), listener(waiting));
        assertTrue(waiting.isEmpty());

        mainController.setup();
        assertEquals(LoginType.DEVICE, ((LoginResult) waiting.get(0)).getLoginType());
        assertTrue(events().contains("AFInit"));
        assertEquals("af-key", AppsFlyerLib.trackingKey);
        // customerUserId is private, so it is read by reflection to show that init set it to the
        // Puid.
        Field userId = AppsFlyerLib.class.getDeclaredField("customerUserId");
        userId.setAccessible(true);
        assertEquals(Puid.getPuid(main), userId.get(AppsFlyerLib.getInstance()));
        // Only the day-2 retention event is tracked: the stored day-2 date is today, and the day-7
        // date lies ahead.
        assertEquals(List.of("sdk_active_retention_2"),
                AppsFlyerLib.trackedEvents.stream().map(Map.Entry::getKey).collect(Collectors.toList()));

        List<Map<String, String>> attribution = new ArrayList<>();
        AppsFlyerHelper.setListener(attribution::add);
        // Conversion data reaches the listener with "afuid" added, equal to the AppsFlyer UID for
        // the app.
        AppsFlyerLib.deliverConversionData(Collections.singletonMap("media_source", "ads"));
        assertEquals("ads", attribution.get(0).get("media_source"));
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(main), attribution.get(0).get("afuid"));
    }

    @Test
    public void b_onlyTheMainActivityResumeAndPauseReachJMData() throws Exception {
        AppLifecycle lifecycle = LifecycleProvider.getLifecycle();
        Runnable before = lifecycle.pendingTask;
        mainController.setup().pause();
        // Pausing main replaces the lifecycle's pending task, compared by identity.
        Runnable endTask = lifecycle.pendingTask;
        assertNotSame(before, endTask);

        // Another activity's pause leaves that task untouched.
        Robolectric.buildActivity(OtherActivity.class).setup().pause();
        assertSame(endTask, lifecycle.pendingTask);

        int ends = Collections.frequency(events(), "game_end");
        // Resuming main and then advancing the looper one second adds no "game_end", so the resume
        // keeps the task queued by the pause from recording one in that time.
        mainController.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ends, Collections.frequency(events(), "game_end"));
    }

    @Test
    public void loginFollowsTheDistributorSetting() {
        mainController.setup();
        // Each case is distributor, requested login type (null for none) and expected type; an
        // unrequested CHN_ANDROID login becomes WECHAT, while GOOGLE_PLAY honours a requested
        // FACEBOOK.
        String[][] cases = {{"OPPO", null, "OPPO"}, {"VIVO", null, "VIVO"}, {"CHN_ANDROID", "WECHAT", "WECHAT"},
                {"CHN_ANDROID", null, "WECHAT"}, {"GOOGLE_PLAY", null, "GOOGLE"}, {"GOOGLE_PLAY", "FACEBOOK", "FACEBOOK"}};
        // Without a games client id, and then with one while Play services are unavailable, login
        // stays DEVICE.
        assertEquals(LoginType.DEVICE, login(null).getLoginType());
        meta().putString("KEY_GOOGLE_PLAY_GAMES_CLIENT_ID", "games-id");
        assertEquals(LoginType.DEVICE, login(null).getLoginType());
        GoogleApiAvailability.setAvailable(true);
        for (String[] c : cases) {
            meta().putString("KEY_DISTRIBUTOR", c[0]);
            // The distributor name is the assertion message, to tell failing cases apart.
            assertEquals(c[0], LoginType.valueOf(c[2]), login(c[1] == null ? null : LoginType.valueOf(c[1])).getLoginType());
        }
    }

    @Test
    public void loginFallsBackToDeviceAndBindsOnlyAfterAFailure() {
        mainController.setup();
        meta().putString("KEY_DISTRIBUTOR", "OPPO");
        // A cancelled distributor sign-in falls back to a DEVICE login and binds only DEVICE; a
        // failed one (500) also falls back but binds the distributor's type as well, as the stored
        // result shows.
        SignInService.cancelNext();
        assertEquals(LoginType.DEVICE, login(null).getLoginType());
        assertEquals(EnumSet.of(LoginType.DEVICE), ResultBuilder.from(main).build().getBoundTypes());
        SignInService.failNext(500);
        assertEquals(LoginType.DEVICE, login(null).getLoginType());
        assertEquals(EnumSet.of(LoginType.DEVICE, LoginType.OPPO), ResultBuilder.from(main).build().getBoundTypes());
    }

    @Test
    public void loginIsRefusedWhenDisabledOrWithoutAnActivity() {
        mainController.setup();
        // An application context instead of an activity is refused with domain code 4; with
        // KEY_DISABLE_LOGIN set the refusal is 10050.
        assertEquals(4, ((FentelorSDKError) run(new CmdLogin(), new LoginStartInfo(main.getApplicationContext(), null))).getDomainCode());
        meta().putBoolean("KEY_DISABLE_LOGIN", true);
        assertEquals(10050, ((FentelorSDKError) run(new CmdLogin(), new LoginStartInfo(main, null))).getDomainCode());
    }

    @Test
    public void providerLoginsSignInWithTheirOwnProvider() {
        mainController.setup();
        List<BaseTask<LoginParamsInfo, LoginResult>> tasks = List.of(new CmdLoginDevice(), new CmdLoginFacebook(),
                new CmdLoginGoogle(), new CmdLoginOppoNet(), new CmdLoginWeChat());
        LoginType[] types = {LoginType.DEVICE, LoginType.FACEBOOK, LoginType.GOOGLE, LoginType.OPPO, LoginType.WECHAT};
        for (int i = 0; i < types.length; i++) {
            // Each provider task reports its own login type.
            assertEquals(types[i], ((LoginResult) run(tasks.get(i), new LoginParamsInfo(main, null))).getLoginType());
        }
        // A cancelled sign-in surfaces as domain code 2.
        SignInService.cancelNext();
        assertEquals(2, ((FentelorSDKError) run(new CmdLoginFacebook(), new LoginParamsInfo(main, null))).getDomainCode());
    }

    @Test
    public void weChatClearsTheOpenidAndRetriesOnceOn5001() {
        mainController.setup();
        main.getSharedPreferences("wechat_login", Context.MODE_PRIVATE).edit().putString("openid", "stale").commit();
        // A 5001 makes the WeChat login drop the stored openid and retry once; here the retry is
        // cancelled, giving code 2, while with only 5001 queued the second time the retry
        // succeeds.
        SignInService.failNext(5001);
        SignInService.cancelNext();
        assertEquals(2, ((FentelorSDKError) run(new CmdLoginWeChat(), new LoginParamsInfo(main, null))).getDomainCode());
        assertFalse(main.getSharedPreferences("wechat_login", Context.MODE_PRIVATE).contains("openid"));
        SignInService.failNext(5001);
        assertEquals(LoginType.WECHAT, ((LoginResult) run(new CmdLoginWeChat(), new LoginParamsInfo(main, null))).getLoginType());
    }

    @Test
    public void linksBindTheProviderToTheSignedInAccount() {
        mainController.setup();
        // Links keep the signed-in DEVICE account, with the same user id and login type, and add
        // each provider to its bound types; the WeChat link also gets past a 5001 by retrying.
        LoginResult device = (LoginResult) run(new CmdLoginDevice(), new LoginParamsInfo(main, null));
        run(new CmdLinkOppoNet(), new StartInfo(main));
        run(new CmdLinkVivoNet(), new StartInfo(main));
        SignInService.failNext(5001);
        LoginResult linked = (LoginResult) run(new CmdLinkWeChat(), new StartInfo(main));
        assertEquals(LoginType.DEVICE, linked.getLoginType());
        assertEquals(device.getUserId(), linked.getUserId());
        assertEquals(EnumSet.of(LoginType.DEVICE, LoginType.OPPO, LoginType.VIVO, LoginType.WECHAT), linked.getBoundTypes());
    }

    @Test
    public void logoutLogsAndCompletesNothingAndRunsOneAtATime() {
        mainController.setup();
        // Logs are cleared so only this logout's start line is matched.
        ShadowLog.clear();
        List<Object> first = new ArrayList<>();
        // Logout logs its start but never calls the listener, and a second logout while the first
        // is outstanding is refused with code 3.
        new CmdLogout().start(new StartInfo(main), listener(first));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("CmdLogout start")));
        assertTrue(first.isEmpty());
        assertEquals(3, ((FentelorSDKError) run(new CmdLogout(), new StartInfo(main))).getDomainCode());
    }

    @Test
    public void logAnalyzeEventRecordsTheEventThroughJMData() throws Exception {
        // The event's name is appended last to the pending queue.
        new CmdLogAnalyzeEvent().start(new EventInfo(main, "level_up", new HashMap<>(Map.of("level", 3))), listener(new ArrayList<>()));
        assertEquals("level_up", events().get(events().size() - 1));
    }

    private LoginResult login(LoginType type) {
        return (LoginResult) run(new CmdLogin(), new LoginStartInfo(main, type));
    }

    /**
     * Expects the task to call back exactly once before start returns; the result or error is
     * handed back for the caller to cast.
     */
    private static <S, R> Object run(BaseTask<S, R> task, S info) {
        List<Object> got = new ArrayList<>();
        task.start(info, listener(got));
        assertEquals(1, got.size());
        return got.get(0);
    }

    /**
     * Returns the metadata bundle of the package info the shadow package manager serves, so puts
     * here are seen by code that reads application metadata afterwards.
     */
    private Bundle meta() {
        Context ctx = RuntimeEnvironment.getApplication();
        return shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData;
    }

    /**
     * Results and errors go into one list, so callers tell them apart by casting.
     */
    private static <R> BaseTask.TaskListener<R> listener(final List<Object> got) {
        return new BaseTask.TaskListener<R>() {
            public void onSuccess(R result) { got.add(result); }
            public void onError(FentelorSDKError error) { got.add(error); }
        };
    }

    /** Names of the events JMData holds; nothing in the app calls JMData.init, so they stay buffered. */
    @SuppressWarnings("unchecked")
    private static List<String> events() throws Exception {
        // pendingEvents is private, so it is read by reflection; each event's name is the "ev"
        // field of its data, an empty string when absent.
        Field pending = EventManager.class.getDeclaredField("pendingEvents");
        pending.setAccessible(true);
        List<String> names = new ArrayList<>();
        for (Event e : (List<Event>) pending.get(EventManager.getInstance())) {
            names.add(e.getData().optString("ev"));
        }
        return names;
    }
}
