/*
 * Stand-in for the Unity engine's player view: a plain FrameLayout that the game activity shows,
 * and UnitySendMessage keeps every message sent to the game, in order, in a list a run can read.
 */
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** Every message sent to the game, oldest first, each as {object, method, message}. */
    public static final List<String[]> messages = new ArrayList<String[]>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static synchronized void UnitySendMessage(String object, String method, String message) {
        // The message is only stored here, while real Unity calls the named method on the named
        // GameObject in the running game.
        messages.add(new String[]{object, method, message});
    }
}
