/*
 * Checks that Puid.getPuid makes an id of "uu" plus 16 lowercase hex digits, and returns the same
 * id on a repeat call. It also checks that, once the static cache is cleared, the same id is read
 * back from its preferences instead of a new one being made.
 */
package com.base.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PuidTest {

    @Test
    public void getPuidMakesOneIdAndKeepsItInItsPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        // Puid caches its id in a static; clearing it stands for a new process (an earlier test in
        // this sandbox may have cached one).
        ReflectionHelpers.setStaticField(Puid.class, "puid", null);
        String puid = Puid.getPuid(context);
        assertTrue(puid, puid.matches("uu[0-9a-f]{16}"));
        assertEquals(puid, Puid.getPuid(context));

        // Clearing the cache a second time forces the id to come from the stored copy.
        ReflectionHelpers.setStaticField(Puid.class, "puid", null);
        assertEquals(puid, Puid.getPuid(context));
    }
}
