/*
 * Stand-in for the store's install-referrer answer: the referrer string and its click and install
 * times.
 */
package referrer;

public class ReferrerDetails {

    private final String referrer;
    private final long clickTimestamp;
    private final long installTimestamp;

    ReferrerDetails(String referrer, long clickTimestamp, long installTimestamp) {
        this.referrer = referrer;
        this.clickTimestamp = clickTimestamp;
        this.installTimestamp = installTimestamp;
    }

    public String getReferrer() {
        return referrer;
    }

    public long getClickTimestamp() {
        return clickTimestamp;
    }

    public long getInstallTimestamp() {
        return installTimestamp;
    }
}
