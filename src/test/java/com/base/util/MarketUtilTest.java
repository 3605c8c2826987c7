package com.base.util;

import static com.base.util.MarketUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.base.util.io.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MarketUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // a market: one activity for market:// links, one launcher activity
    private void market(String pkg) throws Exception {
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addDataScheme("market");
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        for (IntentFilter f : new IntentFilter[]{links, main}) {
            ComponentName c = new ComponentName(pkg, pkg + (f == main ? ".Home" : ".Market"));
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
        }
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void gotoMarketOrdersMarkets() throws Exception {
        // With no market installed, gotoMarket returns 1 and starts nothing; it returns 0 once a
        // market is started.
        assertEquals(1, gotoMarket(app, "p.game", null, false));
        market(app.getPackageName());
        market("z.other");
        // The app's own package also resolves market links, but z.other is the one started.
        assertEquals(0, gotoMarket(app, "p.game", null, false));
        assertEquals("z.other.Market", next().getComponent().getClassName());
        market(MARKET_VENDING);
        market(MARKET_YYB);
        // The list holds all four registered markets, the app's own package included.
        assertEquals(4, getMarkAppList(app, "p.game").size());

        gotoMarket(app, "p.game", "z.other", false);
        assertEquals("z.other", next().getComponent().getPackageName());
        // gotoRate opens MARKET_VENDING on this app's details page and records that market as
        // feedbacked, so the next gotoRate moves on to MARKET_YYB.
        gotoRate(app);
        Intent rate = next();
        assertEquals(MARKET_VENDING, rate.getComponent().getPackageName());
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
        assertTrue(PreferencesUtil.isFeedbackedMarket(app, MARKET_VENDING));
        gotoRate(app);
        assertEquals(MARKET_YYB, next().getComponent().getPackageName());
        // With no preference, gotoMarket now starts MARKET_VENDING ahead of z.other, which it
        // chose before MARKET_VENDING was registered.
        gotoMarket(app, "p.game", null, false);
        assertEquals(MARKET_VENDING, next().getComponent().getPackageName());
    }

    @Test
    public void searchesAndOpensNamedMarkets() throws Exception {
        // Without any market, searching only shows the toast checked below and starts no activity.
        searchOnMarket(app, "fish", null);
        assertEquals("对不起，没有在手机中发现电子市场", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        String[] markets = {MARKET_BAIDU, MARKET_91, MARKET_360, MARKET_WDJ, MARKET_YYB, "z.other"};
        for (String m : markets) market(m);
        searchOnMarket(app, "fish", "z.other");
        Intent search = next();
        assertEquals("z.other", search.getComponent().getPackageName());
        assertEquals("market://search?q=fish", search.getDataString());

        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Each named-market call on an activity starts that market's launcher activity and then
        // its details page for p.game; the call with a blank name starts nothing, which the final
        // null check confirms.
        gotoBaiduMarket(a, "p.game");
        goto91Market(a, "p.game");
        goto360Market(a, "p.game");
        gotoWdjMarket(a, "p.game");
        gotoYybMarket(a, "p.game");
        gotoOtherMarket(a, "z.other", "p.game");
        gotoOtherMarket(a, " ", "p.game");
        for (int i = markets.length - 1; i >= 0; i--) { // started activities come back last first
            Intent details = next();
            assertEquals(markets[i] + ".Market", details.getComponent().getClassName());
            assertEquals("market://details?id=p.game", details.getDataString());
            assertEquals(markets[i] + ".Home", next().getComponent().getClassName());
        }
        assertNull(next());
        // gotoPrefMarket returns 0 and starts the preferred market.
        assertEquals(0, gotoPrefMarket(app, "p.game", MARKET_360));
        assertEquals(MARKET_360, next().getComponent().getPackageName());
    }
}
