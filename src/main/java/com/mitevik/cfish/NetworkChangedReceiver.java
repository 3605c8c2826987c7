/*
 * Receiver that registers itself for a decoded broadcast action in its constructor. On each
 * broadcast it logs the current network availability and sends it to Unity as a string.
 */
package com.mitevik.cfish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.unity3d.player.UnityPlayer;

import app.util.AndroidUtils;
import app.util.DebugLogger;

import codec.StringDecoder;

public class NetworkChangedReceiver extends BroadcastReceiver {
    /**
     * Registration happens inside the constructor, so creating an instance is enough to start
     * receiving broadcasts on ctx.
     */
    public NetworkChangedReceiver(Context ctx) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(StringDecoder.decode(new byte[]{}, ""));
        ctx.registerReceiver(this, filter);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception is printed and swallowed, so a failure here does not propagate out of
        // onReceive.
        try {
            boolean isReach = AndroidUtils.isNetworkAvailable(context);
            System.out.println(StringDecoder.decode(new byte[]{}, "") + isReach);
            DebugLogger.v(StringDecoder.decode(new byte[]{}, "") + isReach);

            // The availability flag reaches Unity as text, for example "false" when no network is
            // available.
            UnityPlayer.UnitySendMessage(
                    StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""),
                    String.valueOf(isReach));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
