/*
 * Covers three helpers: LocaleUtil's locale before and after init, MiitHelper's delivery of the
 * device id to its listener, and LogUtil's level filtering, timing line and error text. The global
 * state these touch, the default LocaleList and LogUtil's level, is restored in finally blocks so
 * later tests start from known values.
 */
package com.base.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.LocaleList;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** LocaleUtil, MiitHelper and LogUtil. */
@RunWith(RobolectricTestRunner.class)
public class SdkHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "fr-rFR")
    public void localeIsDefaultBeforeInitAndAppsAfter() {
        LocaleList saved = LocaleList.getDefault();
        try {
            // The fr-rFR qualifier sets the app's resources locale, and the default list is
            // GERMANY, so the two sources can be told apart: before init getLocale follows the
            // default, after init the resources.
            LocaleList.setDefault(new LocaleList(Locale.GERMANY)); // the device's default differs from the app's
            assertEquals(Locale.GERMANY, LocaleUtil.getLocale());
            LocaleUtil.init(app, app.getResources());
            assertEquals(Locale.FRANCE, LocaleUtil.getLocale());
        } finally {
            LocaleList.setDefault(saved);
        }
    }

    @Test
    public void oaidReachesListenerOnMainThread() throws Exception {
        List<String> got = new ArrayList<>();
        // The listener tags each id with whether it runs on its looper's thread; on a thread with
        // no looper the call would throw, so "@true" shows it ran on the main looper.
        MiitHelper helper = new MiitHelper(oaid -> got.add(oaid + "@" + Looper.myLooper().isCurrentThread()));
        Thread t = new Thread(() -> helper.getDeviceIds(app));
        t.start();
        t.join(10000);
        // The worker has finished, yet nothing has arrived: the result is posted to the main
        // looper, which stays paused until idled.
        assertTrue(got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // The expected id is read from the "oaid" entry of this preferences file.
        String oaid = app.getSharedPreferences("msa_mdid_stand_in", 0).getString("oaid", null);
        assertEquals(List.of(oaid + "@true"), got);
    }

    @Test
    public void logLevelsTimingAndErrorDetail() {
        List<String> logs = new ArrayList<>();
        LogUtil.setTag("utiltest");
        try {
            // At the starting level d1 is dropped, and e logs a null message as "info null" at
            // priority 6.
            LogUtil.d("d1");
            LogUtil.e((String) null);
            // At the debug level verbose is still dropped, while warn (priority 5) and the Cal
            // timing line (priority 3, "step cost" and a number) pass; at the info level i3 logs
            // at 4.
            LogUtil.setLevel(LogUtil.Log_Level_Debug);
            LogUtil.v("v2");
            LogUtil.w("w2");
            LogUtil.startCal();
            LogUtil.Cal("step");
            LogUtil.setLevel(LogUtil.Log_Level_Info);
            LogUtil.i("i3");
        } finally {
            // The level is static, so it goes back to error for other tests.
            LogUtil.setLevel(LogUtil.Log_Level_Error);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("utiltest")) logs.add(item.type + ":" + item.msg);
        assertEquals(4, logs.size());
        assertEquals(List.of("6:info null", "5:w2"), logs.subList(0, 2));
        assertTrue(logs.get(2), logs.get(2).matches("3:step cost \\d+"));
        assertEquals("4:i3", logs.get(3));

        // getErrorDetail starts with "Caused By:" and the throwable's class, lists frames as
        // "...):class:method" and follows the cause chain with each cause's text; null gives
        // "Exception null".
        assertEquals("Exception null", LogUtil.getErrorDetail(null));
        String detail = LogUtil.getErrorDetail(new InvocationTargetException(new IllegalStateException("boom")));
        assertTrue(detail, detail.startsWith("Caused By:java.lang.reflect.InvocationTargetException\n"));
        assertTrue(detail, detail.contains("):com.base.util.SdkHelpersTest:logLevelsTimingAndErrorDetail\n"));
        assertTrue(detail, detail.contains("\nCaused By:java.lang.IllegalStateException: boom\n"));
    }
}
