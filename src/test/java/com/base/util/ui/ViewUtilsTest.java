/*
 * Tests ViewUtils.ViewFinder, built from a view, an activity or a window, looking up typed views
 * by id, setting text and drawables and attaching click handlers, and switchView, which animates
 * one view out and another in.
 */
package com.base.util.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    @Test
    public void findsWiresAndSwitchesViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        View[] views = {new TextView(activity), new ImageView(activity), new Button(activity)};
        for (int i = 0; i < 3; i++) {
            // Ids 1 to 3 let each finder look the views up by id.
            views[i].setId(i + 1);
            root.addView(views[i]);
        }
        activity.setContentView(root);

        ViewUtils.ViewFinder byView = ViewUtils.buildFinder(root);
        ViewUtils.ViewFinder byActivity = ViewUtils.buildFinder(activity);
        assertSame(views[0], byView.textView(1));
        assertSame(views[1], ViewUtils.buildFinder(activity.getWindow()).imageView(2));
        assertSame(views[2], byActivity.btn(3));
        assertEquals("hi", byActivity.setText(1, "hi").getText().toString());
        ColorDrawable red = new ColorDrawable(0xffff0000);
        assertSame(red, byActivity.setDrawable(2, red).getDrawable());

        int[] clicks = new int[1];
        // The Runnable overload wires ids 1 and 2 (1 each), and the id overload returns the button
        // and adds 10, so clicking all three gives 1 + 1 + 10 = 12.
        byActivity.onClick(() -> clicks[0]++, 1, 2);
        assertSame(views[2], byView.onClick(3, v -> clicks[0] += 10));
        for (View v : views) v.performClick();
        assertEquals(12, clicks[0]);

        views[1].setVisibility(View.GONE);
        ViewUtils.switchView(views[0], android.R.anim.fade_out, views[1], android.R.anim.fade_in);
        // The outgoing view stays visible while its exit animation runs and becomes GONE only once
        // it ends; the incoming view is shown at once with its own animation.
        assertEquals(View.VISIBLE, views[0].getVisibility());
        Animation out = views[0].getAnimation(); // run the exit animation to its end
        // The call at time 0 starts the animation; a call past its duration ends it and fires its
        // end listener.
        out.getTransformation(0, new Transformation());
        out.getTransformation(out.getDuration() + 1, new Transformation());
        assertEquals(View.GONE, views[0].getVisibility());
        assertEquals(View.VISIBLE, views[1].getVisibility());
        assertNotNull(views[1].getAnimation());
    }
}
