/*
 * Verifies that a BaseLayoutActivity subclass, once created, shows the layout it names, hides the
 * status and navigation bars, and keeps the screen on.
 */
package com.fentelor.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseLayoutActivityTest {

    /**
     * This subclass only supplies a platform layout, so anything else the test sees comes from
     * BaseLayoutActivity. text1 is the view that layout holds.
     */
    public static class ListItemActivity extends BaseLayoutActivity {
        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }
    }

    @Test
    public void showsItsLayoutFullScreenWithTheScreenKeptOn() {
        ListItemActivity activity = Robolectric.buildActivity(ListItemActivity.class).setup().get();
        assertNotNull(activity.findViewById(android.R.id.text1));
        int fullScreen = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Masking with both flags checks that each one is set and ignores any other visibility
        // bits.
        assertEquals(fullScreen, activity.getWindow().getDecorView().getSystemUiVisibility() & fullScreen);
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
    }
}
