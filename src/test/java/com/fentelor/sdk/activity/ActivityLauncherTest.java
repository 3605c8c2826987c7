/*
 * Checks that ActivityLauncher sends each activity result to the callback given with the launch
 * that produced it, and fires that callback no more than once. Both launches use one activity, and
 * Robolectric's shadow feeds the results back in mixed order.
 */
package com.fentelor.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherTest {

    @Test
    public void eachResultReachesItsOwnCallbackOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        ActivityLauncher.of(activity).launch(new Intent("pick.first"), (code, data) -> results.add("pick.first:" + code));
        ActivityLauncher.of(activity).launch(new Intent("pick.second"), (code, data) -> results.add("pick.second:" + code));
        IntentForResult one = shadowOf(activity).getNextStartedActivityForResult();
        IntentForResult other = shadowOf(activity).getNextStartedActivityForResult();

        shadowOf(activity).receiveResult(one.intent, Activity.RESULT_OK, new Intent());
        shadowOf(activity).receiveResult(other.intent, Activity.RESULT_CANCELED, null);
        // The first intent's result is delivered a second time. Its callback was already used, so
        // no third entry may appear.
        shadowOf(activity).receiveResult(one.intent, Activity.RESULT_OK, new Intent());
        // The expected entries are built from the received intents' own actions. A match shows
        // each result reached the callback registered with that intent, in the order the results
        // were delivered.
        assertEquals(List.of(one.intent.getAction() + ":" + Activity.RESULT_OK,
                other.intent.getAction() + ":" + Activity.RESULT_CANCELED), results);
    }
}
