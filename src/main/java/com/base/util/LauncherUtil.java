/*
 * Tracks app launches in the "launch_pre" preferences: a total launch count, the last launch time,
 * how many distinct calendar days the app was opened on, and the current streak of consecutive
 * days. onLauncher writes the streak and day counters and is meant to run once per launch. It
 * reads the previous launch time before overwriting it, then compares the two by calendar day.
 * First-run flags are kept both globally and per version code.
 */
package com.base.util;

import android.content.Context;
import android.util.Log;

import com.base.util.io.PreferencesUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 本工具类用于检查app 启动 有关配置
 */
public final class LauncherUtil {
	/**
	 * Millisecond constants; TIME_ONEDAY is 86,400,000.
	 */
	public static final long TIME_ONEMINUTE = 1 * 60 * 1000;
	public static final long TIME_ONEHOUR = 1 * 60 * TIME_ONEMINUTE;
	public static final long TIME_ONEDAY = 24 * TIME_ONEHOUR;
    static final String KEY_FIRST_LAUNCH = "first_launch";
    static final String KEY_LAST_LAUNCH_TIME = "last_launch_time";
    static final String KEY_LAUNCH_DAY_COUNT = "launch_day_count";
    static final String KEY_CONTINU_LAUNCH_DAY_COUNT = "continu_launch_day_count";
    public static final String KEY_LAST_SHARE_TIME = "last_share_time";
    public static final String PRE_NAME = "launch_pre";

    /**
     * 设置app 被启动
     */
    public static void onLauncher(Context context) {
        try {
            // The total count is bumped on every call, whether or not it is the same day.
            int lc = getLauncherCount(context);
            lc = lc + 1;
            PreferencesUtil.putInt(context, PRE_NAME, "lc_count", lc);

            // Read before the overwrite below because the day comparisons need the previous time;
            // 0 when nothing is stored.
            long last_launch_time = PreferencesUtil.getLong(context, PRE_NAME, KEY_LAST_LAUNCH_TIME, 0l);
            long new_launch_time = System.currentTimeMillis();
            //记录上一次启动app 的时间
            PreferencesUtil.putLong(context, PRE_NAME, KEY_LAST_LAUNCH_TIME, new_launch_time);
            // On the first launch ever, the day count starts at 1 and the streak keeps its default
            // of 1. The first-run flags are cleared, so later calls skip this branch.
            if (isFirstLaunchApp(context)) {
                PreferencesUtil.putLong(context, PRE_NAME, KEY_LAST_LAUNCH_TIME, new_launch_time);
                //第一次启动app，不累加
                setLauncherDayCount(context, 1);
                setNotFirstLaunchCurVersion(context);
                return;
            }

            // Trace: the first launch sets days to 1, and a later launch the same day changes
            // nothing. A launch on the next calendar day makes days 2 and streak 2. A launch after
            // a gap of a day or more then makes days 3 and resets the streak to 1.
            int count = getLauncherDayCount(context);
            if (!isSameDate(last_launch_time, new_launch_time)) {
                count++;
                //不是同一天，增加不同日期天数的统计
                setLauncherDayCount(context, count);
                if (isYesterday(last_launch_time, new_launch_time)) {
                    int continuLauncCount = getContinuLauncherDayCount(context);
                    continuLauncCount++;
                    setContinuLauncherDayCount(context, continuLauncCount);
                    //是连续两天
                } else {
                    setContinuLauncherDayCount(context, 1);
                  //不是连续两天
                }
            } else {
                //同一天的话，不做任何操作
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    

    /**
     * 判断app 自上次激活距离到现在的天数.
     * @param context
     * @return
     */
    public static int getNotLaunchDayCount(Context context) {
        // Counts whole 24-hour periods since the stored last launch, rounded down, so 47 hours
        // gives 1. onLauncher stores the current time, so calling this after it in the same launch
        // gives 0; a clock set back also gives 0.
        long lastTime = getLastLaunchTime(context);
        long curtime = System.currentTimeMillis();
        long diff = curtime - lastTime;
        if (diff <= 0) {
            return 0;
        } else {
            return (int) (diff / TIME_ONEDAY);
        }
    }

    /**
     * 返回不同日期的启动天数
     *
     * @param context
     * @return
     */
    public static int getLauncherDayCount(Context context) {
        // Defaults to 0 before any launch is recorded.
        return PreferencesUtil.getInt(context, PRE_NAME, KEY_LAUNCH_DAY_COUNT, 0);
    }

    /**
     * 设置不同日期的启动天数
     */
	public static void setLauncherDayCount(Context context, int count) {
		PreferencesUtil.putInt(context, PRE_NAME, KEY_LAUNCH_DAY_COUNT, count);
	}

    /**
     * 返回连续日期的启动天数
     *
     * @param context
     * @return
     */
    public static int getContinuLauncherDayCount(Context context) {
        // Defaults to 1, so the first next-day launch makes the streak 2.
        return PreferencesUtil.getInt(context, PRE_NAME, KEY_CONTINU_LAUNCH_DAY_COUNT, 1);
    }

    public static void setContinuLauncherDayCount(Context context, int count) {
        Log.d("DialogAskToRate", "setContinuLauncherDayCount---------" + count);
        PreferencesUtil.putInt(context, PRE_NAME, KEY_CONTINU_LAUNCH_DAY_COUNT, count);
    }

    /**
     * 返回上一次启动时间
     *
     * @param context
     * @return
     */
    public static long getLastLaunchTime(Context context) {
        return PreferencesUtil.getLong(context, PRE_NAME, KEY_LAST_LAUNCH_TIME, 0);
    }


    //app总共被启动次数
    public static int getLauncherCount(Context context) {
        int value = 0;
        try {
            value = PreferencesUtil.getInt(context, PRE_NAME, "lc_count", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return value;
        }
        return value;
    }



    //判断app是不是第一次在本机运行
    public static boolean isFirstLaunchApp(Context context) {
        // Reads only the global flag, which stays true until setNotFirstLaunchCurVersion runs.
        return PreferencesUtil.getBoolean(context, PRE_NAME, KEY_FIRST_LAUNCH, true);

    }

    /**
     * 检查app 当前版本是不是第一次运行。
     *
     * @param context
     * @return
     */
    public static boolean isFirstLaunchCurVersion(Context context) {
        try {
            int curVersionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
            // The key is "first_launch" followed by the version code, e.g. "first_launch12" for
            // version 12. A failed lookup is logged and reported as a first run.
            String key = KEY_FIRST_LAUNCH + curVersionCode;
            return PreferencesUtil.getBoolean(context, PRE_NAME, key, true);
        } catch (Exception e) {
            LogUtil.e(new Throwable().getStackTrace()[0].toString()
                    + " Exception ", e);
        }
        return true;
    }

    // 设置app 已经不是第一次运行。
    public static void setNotFirstLaunchCurVersion(Context context) {
        // Clears the global flag and the flag for the running version code. In this file only
        // onLauncher's first-launch branch calls this, so a later version's flag stays true unless
        // this method is called again.
        PreferencesUtil.putBoolean(context, PRE_NAME, KEY_FIRST_LAUNCH, false);
        try {
            int curVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            String key = KEY_FIRST_LAUNCH + curVersionCode;
            PreferencesUtil.putBoolean(context, PRE_NAME, key, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //判断两天是不是同一天
    private static boolean isSameDate(long last_launch_time, long new_launch_time) {

        // Compares year, month and day of month in the default Calendar time zone, so two times a
        // minute apart across midnight count as different days.
        Date date1 = new Date(last_launch_time);
        Date date2 = new Date(new_launch_time);
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2
                .get(Calendar.YEAR);
        boolean isSameMonth = isSameYear
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        boolean isSameDate = isSameMonth
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2
                .get(Calendar.DAY_OF_MONTH);
        return isSameDate;
    }

    //判断两天是不是连续
    private static boolean isYesterday(long last_launch_time, long new_launch_time) {
        Date last_date = new Date(last_launch_time);
        Date new_date = new Date(new_launch_time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String todayStr = formatter.format(new_date);
        Date today = new Date();
        try {
            // If parsing fails, today stays the current time instead of midnight.
            today = formatter.parse(todayStr);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        long intervalMilli = today.getTime() - last_date.getTime();
        if (intervalMilli <= 0) {
            return false;
        } else if (intervalMilli > 0 && intervalMilli <= TIME_ONEDAY) {
            return true;
        } else if (intervalMilli > TIME_ONEDAY) {
            return false;
        }
        return false;
    }
    
}
