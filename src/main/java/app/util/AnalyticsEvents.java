/*
 * Holds public string constants, each decoded once by StringDecoder.decode during class
 * initialization, that other code reads as fixed event labels.
 */
package app.util;

import codec.StringDecoder;

public class AnalyticsEvents {

    /**
     * The launcher and resume entries pair general labels with newUser variants.
     */
    public static final String  initLauncherPage      = StringDecoder.decode(new byte[]{}, "");

    public static final String  newUserInitLauncherPage = StringDecoder.decode(new byte[]{}, "");

    public static final String  launcherTime          = StringDecoder.decode(new byte[]{}, "");

    public static final String  newUserOnResume       = StringDecoder.decode(new byte[]{}, "");

    /**
     * Push receipt and push click have separate labels.
     */
    public static final String  pushClick             = StringDecoder.decode(new byte[]{}, "");

    public static final String  pushReceiver          = StringDecoder.decode(new byte[]{}, "");

    public static final String  blankEvent            = StringDecoder.decode(new byte[]{}, "");

    /**
     * The video, interstitial and banner groups each follow a request, impression, click pattern,
     * and only video adds a rewarded entry.
     */
    public static final String  videoSdkRequest      = StringDecoder.decode(new byte[]{}, "");

    public static final String  videoSdkImpression    = StringDecoder.decode(new byte[]{}, "");

    public static final String  videoSdkRewarded      = StringDecoder.decode(new byte[]{}, "");

    public static final String  videoSdkClick        = StringDecoder.decode(new byte[]{}, "");

    public static final String  interstitialSdkRequest = StringDecoder.decode(new byte[]{}, "");

    public static final String  interstitialSdkImpression = StringDecoder.decode(new byte[]{}, "");

    public static final String  interstitialSdkClick  = StringDecoder.decode(new byte[]{}, "");

    public static final String  bannerSdkRequest      = StringDecoder.decode(new byte[]{}, "");

    public static final String  bannerSdkImpression   = StringDecoder.decode(new byte[]{}, "");

    public static final String  bannerSdkClick        = StringDecoder.decode(new byte[]{}, "");

    /**
     * osArch stands apart from the event groups; as a static final field it cannot be reassigned
     * after initialization.
     */
    public static final String  osArch                = StringDecoder.decode(new byte[]{}, "");

}
