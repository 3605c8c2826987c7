/*
 * Stand-in for the store's install-referrer client: it answers with the referrer a run gave it
 * through setInstallReferrer, else with "feature not supported". startConnection calls the
 * listener at once, on the calling thread.
 */
package referrer;

import android.content.Context;

public class ReferrerClient {

    private static final int OK = 0;
    private static final int FEATURE_NOT_SUPPORTED = 2;

    private static String installReferrer;
    private static long clickTimestamp;
    private static long installTimestamp;

    private ReferrerClient() {
    }

    /** Sets the referrer the store reports from now on; a null referrer means none. */
    public static synchronized void setInstallReferrer(String referrer, long clickTime, long installTime) {
        installReferrer = referrer;
        clickTimestamp = clickTime;
        installTimestamp = installTime;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(ReferrerListener listener) {
        boolean supported;
        synchronized (ReferrerClient.class) {
            supported = installReferrer != null;
        }
        listener.onInstallReferrerSetupFinished(supported ? OK : FEATURE_NOT_SUPPORTED);
    }

    public ReferrerDetails getReferrerDetails() {
        synchronized (ReferrerClient.class) {
            return new ReferrerDetails(installReferrer, clickTimestamp, installTimestamp);
        }
    }

    public void endConnection() {
        // Nothing is held open between calls, so there is nothing to close.
    }

    public static class Builder {

        private Builder() {
        }

        public ReferrerClient build() {
            return new ReferrerClient();
        }
    }
}
