/*
 * Checks LauncherUtil's launch bookkeeping kept in preferences: total launches, distinct launch
 * days, the run of consecutive days and the days since the last launch. The wall clock cannot be
 * moved, so lastLaunchDaysAgo rewrites the stored last-launch time, and the next onLauncher call
 * sees that gap.
 */
package com.base.util;

import static org.junit.Assert.*;

import android.app.Application;

import com.base.util.io.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // System.currentTimeMillis is the real wall clock here, so the last launch is moved back instead.
    private void lastLaunchDaysAgo(int days) {
        PreferencesUtil.putLong(app, LauncherUtil.PRE_NAME, LauncherUtil.KEY_LAST_LAUNCH_TIME,
                System.currentTimeMillis() - days * LauncherUtil.TIME_ONEDAY);
    }

    @Test
    public void countsLaunchesDaysAndStreak() {
        assertTrue(LauncherUtil.isFirstLaunchApp(app));
        assertTrue(LauncherUtil.isFirstLaunchCurVersion(app));
        // Two launches on the same day give a count of 2 but only one launch day and a streak of
        // 1.
        LauncherUtil.onLauncher(app);
        LauncherUtil.onLauncher(app);
        assertFalse(LauncherUtil.isFirstLaunchApp(app));
        assertFalse(LauncherUtil.isFirstLaunchCurVersion(app));
        assertEquals(2, LauncherUtil.getLauncherCount(app));
        assertEquals(1, LauncherUtil.getLauncherDayCount(app));
        assertEquals(1, LauncherUtil.getContinuLauncherDayCount(app));
        assertEquals(0, LauncherUtil.getNotLaunchDayCount(app));

        // A last launch one day back makes the next launch a new, consecutive day, so days and
        // streak both reach 2.
        lastLaunchDaysAgo(1);
        LauncherUtil.onLauncher(app);
        assertEquals(2, LauncherUtil.getLauncherDayCount(app));
        assertEquals(2, LauncherUtil.getContinuLauncherDayCount(app));

        // A three-day gap is reported as 3 before launching; the launch then adds a day (3 in all)
        // but resets the streak to 1.
        lastLaunchDaysAgo(3);
        assertEquals(3, LauncherUtil.getNotLaunchDayCount(app));
        LauncherUtil.onLauncher(app);
        assertEquals(4, LauncherUtil.getLauncherCount(app));
        assertEquals(3, LauncherUtil.getLauncherDayCount(app));
        assertEquals(1, LauncherUtil.getContinuLauncherDayCount(app));
    }
}
