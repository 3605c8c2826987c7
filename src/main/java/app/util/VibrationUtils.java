/*
 * Vibrates once for a given time and strength, or stops vibration, and does nothing on devices
 * without a vibrator.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibrationUtils {

    /**
     * power is the amplitude from 1 to 255; 0 or less leaves the device default.
     */
    public static void vibrate(Context context, long milliseconds, int power) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // Amplitude control exists only from Android O; older releases vibrate at a fixed strength
        // and ignore power.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // createOneShot accepts only 1 to 255 or DEFAULT_AMPLITUDE, so larger values are
            // clamped: a power of 300 vibrates at 255.
            int amplitude = power <= 0 ? VibrationEffect.DEFAULT_AMPLITUDE : Math.min(power, 255);
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, amplitude));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    public static void cancelVibration(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
