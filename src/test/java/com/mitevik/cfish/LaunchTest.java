/*
 * Follows the launch path the user takes. AppActivity starts the game activity and finishes
 * itself, and the game activity is then built from that exact intent. The test checks the game's
 * view tree, with the player first in the content view and a RelativeLayout overlay holding a
 * ProgressBar inside it, and the number of Unity messages sent on start.
 */
package com.mitevik.cfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensTheGameWithItsOverlayAndStartMessages() {
        UnityPlayer.messages.clear();
        Activity launcher = Robolectric.buildActivity(AppActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // Building the game from the launcher's intent runs it with whatever extras the launcher
        // set, as Android would.
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();
        UnityPlayer player = (UnityPlayer) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup overlay = (ViewGroup) player.getChildAt(0);
        assertTrue(overlay instanceof RelativeLayout);
        assertTrue(overlay.getChildAt(0) instanceof ProgressBar);
        // start and resume each tell Unity of the lifecycle
        assertEquals(2, UnityPlayer.messages.size());
    }
}
