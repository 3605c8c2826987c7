/*
 * Runs the real launch path with no assertions and prints the result. It follows the intent
 * AppActivity started into the game activity, idles the main looper, then walks the content view
 * tree and dumps the recorded SDK calls and Unity messages. It is meant as a look at startup state
 * rather than a check.
 */
package com.mitevik.cfish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does (App, the launcher AppActivity, then the activity it starts) and
 * prints the game screen and what the app sent to the Unity and analytics stand-ins. Run it by
 * name: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Activity launcher = Robolectric.buildActivity(AppActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("launcher " + launcher.getClass().getSimpleName() + " finished: " + launcher.isFinishing()
                + ", started " + next.getComponent().getClassName());
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();
        // idle() runs only tasks already due, so work posted during setup shows up in the output.
        // Delayed tasks such as the overlay's later removal do not run.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("game screen:");
        print(game.findViewById(android.R.id.content), "  ");
        System.out.println("UMConfigure: " + UMConfigure.calls);
        System.out.println("MobclickAgent: " + MobclickAgent.calls);
        for (String[] message : UnityPlayer.messages) {
            System.out.println("UnitySendMessage(" + String.join(", ", message) + ")");
        }
    }

    /**
     * Prints depth-first, indenting two more spaces per level, and names the background's class
     * only when the view has one.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName()
                + (view.getBackground() != null ? " background " + view.getBackground().getClass().getSimpleName() : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
