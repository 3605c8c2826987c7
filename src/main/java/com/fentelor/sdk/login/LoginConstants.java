/*
 * Holds the preference file name and keys for the signed-in account, and the login types.
 * isBindable separates the provider logins, which can be added to an account, from NONE and
 * DEVICE.
 */
package com.fentelor.sdk.login;

/**
 * Login types, and where CommonLoginManager keeps the signed-in account for ResultBuilder to read.
 */
public class LoginConstants {

    /**
     * SharedPreferences file of the signed-in account: its login type, user id and bound types.
     */
    public static final String PREF_NAME_ACCOUNT = "fentelor_account";
    /**
     * The login type and each bound type are stored by enum name, and ResultBuilder turns them
     * back with valueOf, so renaming a constant makes values stored earlier unreadable.
     */
    public static final String KEY_LOGIN_TYPE = "login_type";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_BOUND_TYPES = "bound_types";

    public enum LoginType {
        NONE,
        DEVICE,
        GOOGLE,
        FACEBOOK,
        OPPO,
        VIVO,
        WECHAT;

        /**
         * The provider types can be bound to an account as an additional login. NONE and DEVICE
         * cannot.
         */
        public static boolean isBindable(LoginType type) {
            return type == GOOGLE || type == FACEBOOK || type == OPPO || type == VIVO || type == WECHAT;
        }
    }
}
