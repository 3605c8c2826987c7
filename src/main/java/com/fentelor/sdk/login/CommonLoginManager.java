/*
 * Runs player sign-in and account binding. Both get an account id through signIn, which answers
 * DEVICE at once with the puid and sends other types to SignInService. A successful login rewrites
 * the stored account through saveLogin and then returns the result ResultBuilder reads back from
 * those preferences, so the write has to come first. Failures become FentelorSDKError values in
 * the server domain, and login can chain into a DEVICE login after a failure or cancel.
 */
package com.fentelor.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.base.id.Puid;
import com.base.util.LogUtil;
import com.fentelor.core.info.FentelorSDKError;
import com.fentelor.sdk.login.LoginConstants.LoginType;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import loginresult.LoginResult;
import loginresult.ResultBuilder;
import signin.SignInService;

/**
 * Signs the player in and keeps the signed-in account (login type, user id, bound types) in
 * SharedPreferences, where ResultBuilder reads it. DEVICE signs in with the install's puid, the
 * other types through their sign-in service.
 *
 * A login with a type already bound to the signed-in account keeps that account's user id. Any
 * other login replaces the account: its user id is the id the sign-in gave, and only the login
 * type is bound to it.
 */
public class CommonLoginManager {

    /**
     * Created lazily on the first getInstance, under the class lock.
     */
    private static CommonLoginManager instance;

    public static synchronized CommonLoginManager getInstance() {
        if (instance == null) {
            instance = new CommonLoginManager();
        }
        return instance;
    }

    /**
     * NONE before any login.
     */
    public LoginType getCurrentLoginType(Activity activity) {
        // Rebuilt from the stored account on each call, so it reflects the last saveLogin.
        return ResultBuilder.from(activity).build().getLoginType();
    }

    /**
     * The params go to the provider's sign-in; the sign-in services are not rebuilt here, so they
     * are only logged. A failed or cancelled login does not fall back.
     */
    public void login(Activity activity, LoginType loginType, Map<String, String> params, LoginResultCallback callback) {
        LogUtil.d("CommonLoginManager---login type:" + loginType + "---params:" + params);
        login(activity, loginType, false, callback);
    }

    /**
     * With fallbackToDevice, a failed or cancelled login is followed by a DEVICE login, whose
     * outcome the callback then gets.
     */
    public void login(final Activity activity, final LoginType loginType, final boolean fallbackToDevice, final LoginResultCallback callback) {
        signIn(activity, loginType, new SignInService.Callback() {
            @Override
            public void onSuccess(String accountId) {
                saveLogin(activity, loginType, accountId);
                callback.onSuccess(ResultBuilder.from(activity).build());
            }

            @Override
            public void onError(int code) {
                LogUtil.e("CommonLoginManager---login " + loginType + " failed:" + code);
                if (fallbackToDevice) {
                    // The fallback passes false, so it cannot chain again; a DEVICE sign-in
                    // succeeds at once in any case.
                    loginWithFallback(activity, callback);
                } else {
                    callback.onError(signInError(loginType, code));
                }
            }

            @Override
            public void onCancel() {
                if (fallbackToDevice) {
                    loginWithFallback(activity, callback);
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Always a DEVICE login with no further fallback.
     */
    public void loginWithFallback(Activity activity, LoginResultCallback callback) {
        login(activity, LoginType.DEVICE, false, callback);
    }

    /**
     * Signs in with loginType and binds it to the signed-in account, which stays signed in as it
     * was.
     */
    public void bindAdditionAccount(final Activity activity, final LoginType loginType, final LoginCallback callback) {
        signIn(activity, loginType, new SignInService.Callback() {
            @Override
            public void onSuccess(String accountId) {
                SharedPreferences prefs = activity.getSharedPreferences(LoginConstants.PREF_NAME_ACCOUNT, Context.MODE_PRIVATE);
                // The stored set must not be modified, so a copy is written back.
                Set<String> boundTypes = new HashSet<String>(prefs.getStringSet(LoginConstants.KEY_BOUND_TYPES, new HashSet<String>()));
                // Adding a type that is already in the set changes nothing, so binding it twice is
                // harmless. The sign-in's accountId is not stored: only the type joins the bound
                // set, and this happens even when no account is signed in.
                boundTypes.add(loginType.name());
                prefs.edit().putStringSet(LoginConstants.KEY_BOUND_TYPES, boundTypes).commit();
                callback.onSuccess();
            }

            @Override
            public void onError(int code) {
                LogUtil.e("CommonLoginManager---bind " + loginType + " failed:" + code);
                callback.onError(signInError(loginType, code));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    private void signIn(Activity activity, LoginType loginType, SignInService.Callback callback) {
        if (loginType == LoginType.DEVICE) {
            // DEVICE needs no provider: the puid is the account id, and onSuccess runs on the
            // calling thread before signIn returns.
            callback.onSuccess(Puid.getPuid(activity));
            return;
        }
        SignInService.signIn(activity, loginType.name(), callback);
    }

    private void saveLogin(Context context, LoginType loginType, String accountId) {
        SharedPreferences prefs = context.getSharedPreferences(LoginConstants.PREF_NAME_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit().putString(LoginConstants.KEY_LOGIN_TYPE, loginType.name());
        // The stored bindings decide. Signed in with user id p1 and bound {DEVICE}, a DEVICE login
        // keeps p1 and changes only the login type. A login with a type that is not bound stores
        // that sign-in's id as the user id and resets the bound set to just that type.
        if (!prefs.getStringSet(LoginConstants.KEY_BOUND_TYPES, new HashSet<String>()).contains(loginType.name())) {
            Set<String> boundTypes = new HashSet<String>();
            boundTypes.add(loginType.name());
            editor.putString(LoginConstants.KEY_USER_ID, accountId).putStringSet(LoginConstants.KEY_BOUND_TYPES, boundTypes);
        }
        // One commit applies the login type, user id and bound set together, so ResultBuilder
        // never reads a half-updated account.
        editor.commit();
    }

    private FentelorSDKError signInError(LoginType loginType, int code) {
        // The provider's code becomes the error's domain code under the server domain; for a type
        // T the message reads "T sign in failed".
        return FentelorSDKError.newBuilder(code).setMessage(loginType + " sign in failed").setDomain("SDKErrorDomainSDKServer").build();
    }

    /**
     * Outcome of bindAdditionAccount: success carries nothing, because the signed-in account stays
     * as it was.
     */
    public interface LoginCallback {
        void onSuccess();

        void onError(FentelorSDKError error);

        void onCancel();
    }

    /**
     * Outcome of login: success carries the account as rebuilt from the preferences after the
     * save.
     */
    public interface LoginResultCallback {
        void onSuccess(LoginResult result);

        void onError(FentelorSDKError error);

        void onCancel();
    }
}
