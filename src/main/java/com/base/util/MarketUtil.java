package com.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.base.util.io.PreferencesUtil;
import com.base.util.ui.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MarketUtil {

    /**
     * Store package names, matched case-insensitively against resolved activities in valueofPkg
     * and the per-store goto methods.
     */
    static final String MARKET_91 = "com.dragon.android.pandaspace";
    static final String MARKET_BAIDU = "com.baidu.appsearch";
    static final String MARKET_360 = "com.qihoo.appstore";
    static final String MARKET_WDJ = "com.wandoujia.phoenix2";
    static final String MARKET_YYB = "com.tencent.android.qqdownloader";
    static final String MARKET_VENDING = "com.android.vending";

    // 基于一个应用的包名，列出当前手机中可以搜索此应用的市场列表。
    // 使用场景：最典型的是对开发者的应用评分。
    public static List<Intent> getMarkAppList(Context context, String packagename) {
        // A null context yields an empty list instead of an exception; callers test size() to
        // detect that no store was found.
        List<Intent> intentList = new ArrayList<Intent>();

        if (context == null) {
            return intentList;
        }
        PackageManager manager = context.getPackageManager();

        // 生成需要查询发送的Uri
        Intent pkgIntent = new Intent(android.content.Intent.ACTION_VIEW);

        pkgIntent.setData(Uri.parse("market://details?id=" + packagename));

        List<ResolveInfo> infos = manager.queryIntentActivities(pkgIntent, 0);
        int size = infos.size();
        for (int i = 0; i < size; i++) {
            ResolveInfo info = infos.get(i);
            String marketPackage = info.activityInfo.packageName;
            String classname = info.activityInfo.name;
            Intent tmpIntent = new Intent(android.content.Intent.ACTION_VIEW);
            tmpIntent.setData(Uri.parse("market://details?id="
                    + packagename));
            // The fixed component makes startActivity open this store directly without a chooser,
            // and it guarantees a non-null getComponent(), which the comparators and goto methods
            // read.
            tmpIntent.setClassName(marketPackage, classname);
            intentList.add(tmpIntent);
        }
        return intentList;
    }

    // 在指定的市场中打开此应用的详情页。
    public static int gotoPrefMarket(Context context, String packagenName, String prefMarket) {
        // Uses the same resolve-and-wrap steps as getMarkAppList, but setPackage limits resolution
        // to prefMarket, so only that store's activities are listed and the first one is started.
        List<Intent> intentList = new ArrayList<Intent>();

        PackageManager manager = context.getPackageManager();
        Intent pkgIntent = new Intent(android.content.Intent.ACTION_VIEW);
        pkgIntent.setPackage(prefMarket);
        pkgIntent.setData(Uri.parse("market://details?id=" + packagenName));
        List<ResolveInfo> infos = manager.queryIntentActivities(pkgIntent, 0);
        int size = infos.size();
        for (int i = 0; i < size; i++) {
            ResolveInfo info = infos.get(i);
            String marketPackage = info.activityInfo.packageName;
            String classname = info.activityInfo.name;
            Intent tmpIntent = new Intent(android.content.Intent.ACTION_VIEW);
            tmpIntent.setData(Uri.parse("market://details?id=" + packagenName));
            tmpIntent.setClassName(marketPackage, classname);
            intentList.add(tmpIntent);
        }
        Intent intent = intentList.get(0);
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LogUtil.e(intent.toUri(0));
            context.startActivity(intent);
        } catch (Exception e) {
            // Element 0 of a freshly created Throwable is the frame of this method, so the log
            // names where the launch failed.
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            LogUtil.e(ste.toString() + " Exception ", e);
        }
        return 0;
    }


    /**
     * The keyword is URI-encoded, so spaces and non-ASCII text survive as the q parameter; a null
     * context gives an empty list.
     */
    public static List<Intent> getEnableSearchMarkets(Context context, String keyword) {
        List<Intent> intentList = new ArrayList<Intent>();
        if (context == null) {
            return intentList;
        }

        PackageManager manager = context.getPackageManager();
        /*execute search*/
        Intent textIntent = new Intent(Intent.ACTION_VIEW);
        textIntent.setData(Uri.parse("market://search?q=" + Uri.encode(keyword)));
        List<ResolveInfo> infos = manager.queryIntentActivities(textIntent, 0);
        int size = infos.size();
        for (int i = 0; i < size; i++) {
            ResolveInfo info = infos.get(i);
            String marketPackage = info.activityInfo.packageName;
            String classname = info.activityInfo.name;
            Intent tmpIntent = new Intent(android.content.Intent.ACTION_VIEW);
            tmpIntent.setData(Uri.parse("market://search?q=" + Uri.encode(keyword)));
            tmpIntent.setClassName(marketPackage, classname);
            intentList.add(tmpIntent);
        }
        return intentList;
    }

    /**
     * Returns 1 when no store can show the package, otherwise 0 after the launch attempt, whose
     * errors are only logged. The first sort rule that applies wins: market_name goes first and
     * the calling app's own package goes last. When bfeedback is set, stores not yet recorded come
     * next, and after that the order is ascending valueofPkg rank. E.g. with no market_name and
     * bfeedback false, com.android.vending (rank 1) sorts before an unlisted store (rank 100).
     */
    public static int gotoMarket(final Context appContext, String packagename, final String market_name, boolean bfeedback) {
        // 获得评分的应用列表
        List<Intent> intentList = getMarkAppList(appContext, packagename);
        if (intentList.size() <= 0) {
            return 1;
        }

        // 排序
        final String selfPkg = appContext.getPackageName();// 自己
        Collections.sort(intentList, new Comparator() {
            public int compare(Object lhs, Object rhs) {
                Intent leftIntent = ((Intent) lhs);
                Intent rightIntent = ((Intent) rhs);

                String leftPkg = leftIntent.getComponent().getPackageName();
                String rightPkg = rightIntent.getComponent().getPackageName();

                int nLeftValue = valueofPkg(appContext, leftPkg);
                int nRightValue = valueofPkg(appContext, rightPkg);

                if (leftPkg.equalsIgnoreCase(rightPkg))
                    return 0;
                // market_name is null when called from gotoRate, and equalsIgnoreCase(null)
                // returns false, so this rule is then skipped.
                if (leftPkg.equalsIgnoreCase(market_name))
                    return A_BEFORE_B;
                if (rightPkg.equalsIgnoreCase(market_name))
                    return A_AFTER_B;
                // 其次，对自己排序，放在最后
                if (leftPkg.equalsIgnoreCase(selfPkg))
                    return A_AFTER_B;
                if (rightPkg.equalsIgnoreCase(selfPkg))
                    return A_BEFORE_B;
                // Only when bfeedback is true, a store not yet recorded as used for feedback sorts
                // ahead of one already recorded.
                if (PreferencesUtil.isFeedbackedMarket(appContext, leftPkg) == false
                        && PreferencesUtil.isFeedbackedMarket(appContext, rightPkg) == true && bfeedback)
                    return -1;
                if (PreferencesUtil.isFeedbackedMarket(appContext, leftPkg) == true &&
                        PreferencesUtil.isFeedbackedMarket(appContext, rightPkg) == false
                        && bfeedback)
                    return 1;

                // A lower rank sorts first; unlisted stores all have 100 and keep their relative
                // order, because Collections.sort is stable.
                if (nLeftValue < nRightValue)
                    return -1;
                return nLeftValue > nRightValue ? 1 : 0;
            }

            ;
        });

        // The head of the sorted list is launched; FLAG_ACTIVITY_NEW_TASK lets startActivity work
        // from a non-Activity context such as the application context.
        Intent intent = intentList.get(0);
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LogUtil.e(intent.toUri(0));
            appContext.startActivity(intent);
        } catch (Exception e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            LogUtil.e(ste.toString() + " Exception ", e);
        }

        // 如果是评分，记录用户使用的市场
        if (bfeedback) {
            String marketpkg = intent.getComponent().getPackageName();
            if (!PreferencesUtil.isFeedbackedMarket(appContext, marketpkg))
                PreferencesUtil.setFeedbackMarket(appContext, marketpkg);
        }
        return 0;
    }

    /**
     * Comparator results: -1 puts the left intent earlier and 1 puts it later.
     */
    public static int A_BEFORE_B = -1;
    public static int A_AFTER_B = 1;

    /**
     * Uses the same ordering as gotoMarket but without the equal-package check and the feedback
     * rule. Instead of returning a code, it shows a centered toast when no store supports search.
     */
    public static void searchOnMarket(final Context appContext, String name, final String market_name) {

        // 获得可以搜索的市场列表
        List<Intent> intentList = getEnableSearchMarkets(appContext, name);
        if (intentList.size() <= 0) {
            ToastUtil.center("对不起，没有在手机中发现电子市场", appContext);
            return;
        }

        // 排序
        final String selfPkg = appContext.getPackageName();// 自己
        Collections.sort(intentList, new Comparator() {
            public int compare(Object lhs, Object rhs) {
                Intent leftIntent = ((Intent) lhs);
                Intent rightIntent = ((Intent) rhs);

                String leftPkg = leftIntent.getComponent().getPackageName();
                String rightPkg = rightIntent.getComponent().getPackageName();

                int nLeftValue = valueofPkg(appContext, leftPkg);
                int nRightValue = valueofPkg(appContext, rightPkg);

                if (leftPkg.equalsIgnoreCase(market_name))
                    return A_BEFORE_B;
                if (rightPkg.equalsIgnoreCase(market_name))
                    return A_AFTER_B;
                // 其次，对自己排序，放在最后
                if (leftPkg.equalsIgnoreCase(selfPkg))
                    return A_AFTER_B;
                if (rightPkg.equalsIgnoreCase(selfPkg))
                    return A_BEFORE_B;

                if (nLeftValue < nRightValue)
                    return -1;
                return nLeftValue > nRightValue ? 1 : 0;
            }

            ;
        });

        Intent intent = intentList.get(0);
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);

        } catch (Exception e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            LogUtil.e(ste.toString() + " Exception ", e);
        }

    }


    // 启动评分
    public static void gotoRate(Context context) {
        // Rates the calling app itself with no preferred store and with feedback tracking on;
        // every exception from the lookup, sort or launch is swallowed.
        try {
            gotoMarket(context, context.getPackageName(), null, true);
        } catch (Exception e) {

        }
    }

    /**
     * A lower value means a higher priority in the sorts. Listed stores map to fixed ranks from 1
     * to 50, and any other package, including null, gets 100.
     */
    public static int valueofPkg(Context context, String marketpkg) {
        if (MARKET_VENDING.equalsIgnoreCase(marketpkg))
            return 1;
        if ("com.hiapk.marketpho".equalsIgnoreCase(marketpkg))
            return 10;
        if ("cn.goapk.market".equalsIgnoreCase(marketpkg))
            return 20;
        if (MARKET_YYB.equalsIgnoreCase(marketpkg))
            return 30;
        if ("com.yingyonghui.market".equalsIgnoreCase(marketpkg))
            return 35;
        if ("com.eoemobile.netmarket".equalsIgnoreCase(marketpkg))
            return 40;
        if ("com.nduoa.nmarket".equalsIgnoreCase(marketpkg))
            return 50;
        return 100;
    }





    /**
     * First calls IntentUtil.startActivityByPackageName for the store with
     * FLAG_ACTIVITY_CLEAR_TOP. Then, if that store resolves a details intent for pkg, it launches
     * the first such activity with NEW_TASK and CLEAR_TASK. If none matches, only the first call
     * happens.
     */
    public static void gotoBaiduMarket(Activity activity, String pkg) {
        IntentUtil.startActivityByPackageName(activity, MARKET_BAIDU, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        List<Intent> intents = MarketUtil.getMarkAppList(activity, pkg);
        if (intents != null)
            for (Intent i : intents) {
                if (MARKET_BAIDU.equalsIgnoreCase(i.getComponent().getPackageName())) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(i);
                    break;
                }
            }
    }

    /**
     * Same two-step launch as the method above, for MARKET_91.
     */
    public static void goto91Market(Activity activity, String pkg) {
        IntentUtil.startActivityByPackageName(activity, MARKET_91, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        List<Intent> intents = MarketUtil.getMarkAppList(activity, pkg);
        if (intents != null)
            for (Intent i : intents) {
                if (MARKET_91.equalsIgnoreCase(i.getComponent().getPackageName())) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(i);
                    break;
                }
            }
    }

    /**
     * Same two-step launch, for MARKET_360.
     */
    public static void goto360Market(Activity activity, String pkg) {
        IntentUtil.startActivityByPackageName(activity, MARKET_360, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        List<Intent> intents = MarketUtil.getMarkAppList(activity, pkg);
        if (intents != null)
            for (Intent i : intents) {
                if (MARKET_360.equalsIgnoreCase(i.getComponent().getPackageName())) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(i);
                    break;
                }
            }
    }

    /**
     * Same two-step launch, for MARKET_WDJ.
     */
    public static void gotoWdjMarket(Activity activity, String pkg) {
        IntentUtil.startActivityByPackageName(activity, MARKET_WDJ, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        List<Intent> intents = MarketUtil.getMarkAppList(activity, pkg);
        if (intents != null)
            for (Intent i : intents) {
                if (MARKET_WDJ.equalsIgnoreCase(i.getComponent().getPackageName())) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(i);
                    break;
                }
            }
    }

    /**
     * Same two-step launch, for MARKET_YYB.
     */
    public static void gotoYybMarket(Activity activity, String pkg) {
        IntentUtil.startActivityByPackageName(activity, MARKET_YYB, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        List<Intent> intents = MarketUtil.getMarkAppList(activity, pkg);
        if (intents != null)
            for (Intent i : intents) {
                if (MARKET_YYB.equalsIgnoreCase(i.getComponent().getPackageName())) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(i);
                    break;
                }
            }
    }

    /**
     * Generic form that takes any store package; a marketpkg that StringUtil.isBlank accepts
     * returns before any launch.
     */
    public static void gotoOtherMarket(Activity activity, String marketpkg, String pkg) {
        if (StringUtil.isBlank(marketpkg))
            return;
        IntentUtil.startActivityByPackageName(activity, marketpkg, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        List<Intent> intents = MarketUtil.getMarkAppList(activity, pkg);
        if (intents != null)
            for (Intent i : intents) {
                if (marketpkg.equalsIgnoreCase(i.getComponent().getPackageName())) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(i);
                    break;
                }
            }
    }

}
