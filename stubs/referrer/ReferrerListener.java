/*
 * Stand-in for the store's install-referrer connection callback interface.
 */
package referrer;

public interface ReferrerListener {

    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
