// Stands in for the sign-in services (Google, Facebook, WeChat, OPPO, VIVO and the SDK's account server) behind CommonLoginManager.
package signin;

import android.content.Context;

import java.util.UUID;

/**
 * Signs a provider in at once, with the account id provider name + "_" + a random id kept per
 * install. A test can make the next sign-in fail or be cancelled.
 */
public class SignInService {

    private static final String PREF_NAME = "signin_service";
    private static final String KEY_INSTALL_ID = "install_id";

    private static Integer nextFailCode = null;
    private static boolean nextCancel = false;

    /**
     * The next sign-in fails with this domain code, once.
     */
    public static void failNext(int code) {
        nextFailCode = code;
    }

    /**
     * The next sign-in is cancelled, once.
     */
    public static void cancelNext() {
        nextCancel = true;
    }

    /**
     * Calls back before returning. A WeChat sign-in also keeps its openid (the account id) in
     * SharedPreferences "wechat_login" under "openid", as the WeChat login does.
     */
    public static void signIn(Context context, String provider, Callback callback) {
        if (nextFailCode != null) {
            int code = nextFailCode;
            nextFailCode = null;
            callback.onError(code);
            return;
        }
        if (nextCancel) {
            nextCancel = false;
            callback.onCancel();
            return;
        }
        // Real providers issue their own account ids, while here the id is the lower-cased
        // provider name, "_" and the 32 hex digits of the install id, for example "wechat_"
        // followed by those digits.
        String accountId = provider.toLowerCase() + "_" + getInstallId(context);
        if ("WECHAT".equals(provider)) {
            context.getSharedPreferences("wechat_login", Context.MODE_PRIVATE).edit().putString("openid", accountId).commit();
        }
        callback.onSuccess(accountId);
    }

    private static String getInstallId(Context context) {
        String installId = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_INSTALL_ID, null);
        if (installId == null) {
            installId = UUID.randomUUID().toString().replace("-", "");
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_INSTALL_ID, installId).commit();
        }
        return installId;
    }

    public interface Callback {
        void onSuccess(String accountId);

        void onError(int code);

        void onCancel();
    }
}
