/*
 * Runs the main sign-in after SDK init. It first rejects a non-Activity context or a config that
 * disables login. It then derives two login types from the distributor config, Google Play
 * services availability, the stored current type and the requested type: one for the first attempt
 * and one to bind later. If the first attempt errs or is cancelled, loginWithFallback runs
 * instead. Only an error followed by a fallback success also tries to bind the chosen account, and
 * that bind starts after the task callback has been completed.
 */
package com.fentelor.sdk.commond.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.base.util.LogUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.fentelor.core.info.FentelorSDKError;
import com.fentelor.sdk.login.CommonLoginManager;
import com.fentelor.sdk.login.LoginConstants.LoginType;
import com.fentelor.sdk.task.BaseTask;
import loginresult.LoginResult;
import config.ConfigReader;
import taskinfo.LoginStartInfo;

public class CmdLogin extends SdkinitDependentSingleTask<LoginStartInfo, LoginResult> {
    @Override
    protected void onSdkinitFinish(final LoginStartInfo startInfo, final BaseTask<LoginStartInfo, LoginResult>.TaskCallback callback) {
        LogUtil.e("testLog CmdLogin start");
        // This stays false unless the distributor is exactly "GOOGLE_PLAY" and Play services
        // report SUCCESS. Every other distributor, including an empty one, is treated as having no
        // Google services.
        boolean googleServiceOkay = false;
        if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
            callback.complete(FentelorSDKError.newBuilder(4).setMessage("contextError").setDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        boolean disableLogin = ConfigReader.getBoolean(ConfigReader.ConfigKey.KEY_DISABLE_LOGIN, false, startInfo.getContext());
        if (disableLogin) {
            LogUtil.d("testLog CmdLogin---disable login");
            // With login disabled in config, the task ends with error 10050 "SDKNotAllowLogin"
            // before any login type is chosen.
            callback.complete(FentelorSDKError.newBuilder(10050).setMessage("SDKNotAllowLogin").setDomain("SDKErrorDomainSDKClient").build());
            return;
        }

        // Check Is GMS available
        String distributor = ConfigReader.getString(ConfigReader.ConfigKey.KEY_DISTRIBUTOR, startInfo.getContext());
        if (distributor.equals("GOOGLE_PLAY")) {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(startInfo.getContext()) == ConnectionResult.SUCCESS) {
                googleServiceOkay = true;
            }
            Log.i("LManager", "Check whether Google services are normal:" + googleServiceOkay);
        }

        final boolean gmsCheckOk = googleServiceOkay;
        final Activity activity = (Activity) startInfo.getContext();
        final LoginType mCurLoginType = CommonLoginManager.getInstance().getCurrentLoginType(activity);
        LoginType startLoginType = startInfo.getLoginType();
        Log.i("LManager", "startLoginType:" + startLoginType);
        // 使用Distributor判断哪个登陆是可用的
        LoginType bindableLoginTypeTmp = LoginType.DEVICE;
        String googleId = ConfigReader.getString(ConfigReader.ConfigKey.KEY_GOOGLE_PLAY_GAMES_CLIENT_ID, startInfo.getContext());
        // An empty distributor takes the Google Play branch, but gmsCheckOk is false for it. For
        // example, distributor "" with a client id set gives GOOGLE here and DEVICE as
        // finalBindableLoginType.
        if (distributor.length() == 0 || distributor.equals("GOOGLE_PLAY")) {
            // Google Play 版游戏
            if (googleId != null) {
                bindableLoginTypeTmp = LoginType.GOOGLE;
                // A requested FACEBOOK login replaces GOOGLE only when a Google client id is
                // configured. With no id the type stays DEVICE.
                if (startLoginType == LoginType.FACEBOOK) {
                    bindableLoginTypeTmp = LoginType.FACEBOOK;
                }
            }
        } else if (distributor.equals("OPPO")) {
            bindableLoginTypeTmp = LoginType.OPPO;
        } else if (distributor.equals("VIVO")) {
            bindableLoginTypeTmp = LoginType.VIVO;
        } else if (distributor.equals("CHN_ANDROID")) {
            // A non-empty cached openid counts as an earlier WeChat login, so WeChat is chosen
            // even if another type was requested.
            boolean cachedWeChatLogin = activity.getSharedPreferences("wechat_login", Context.MODE_PRIVATE).getString("openid", "").length() > 0;
            if (cachedWeChatLogin || startLoginType == LoginType.WECHAT) {
                bindableLoginTypeTmp = LoginType.WECHAT;
            }
        }

        final LoginType finalBindableLoginType;
        // The only change made here is GOOGLE becoming DEVICE when Play services are unavailable.
        // Every other type passes through unchanged.
        if ((!gmsCheckOk) && bindableLoginTypeTmp == LoginType.GOOGLE) {
            finalBindableLoginType = LoginType.DEVICE;
        } else {
            finalBindableLoginType = bindableLoginTypeTmp;
        }

        // Login type used for the first login attempt
        LoginType additionLoginTypeTmp = mCurLoginType;
        if (LoginType.isBindable(finalBindableLoginType)) {
            additionLoginTypeTmp = bindableLoginTypeTmp;
        } else if (!LoginType.isBindable(mCurLoginType)) {
            if (LoginType.isBindable(bindableLoginTypeTmp)) {
                additionLoginTypeTmp = finalBindableLoginType;
            } else {
                additionLoginTypeTmp = LoginType.DEVICE;
            }
        }

        // This catches a GOOGLE value taken from bindableLoginTypeTmp or from the current type, so
        // Google is never tried first without Play services.
        if ((!gmsCheckOk) && additionLoginTypeTmp == LoginType.GOOGLE) {
            additionLoginTypeTmp = LoginType.DEVICE;
        }

        final LoginType additionLoginType = additionLoginTypeTmp;
        Log.i("LManager", "additionLoginType:" + additionLoginType);
        // bindableLoginType is bound after a failed first login once the fallback login succeeds

        if (LoginType.DEVICE != additionLoginType || !LoginType.isBindable(bindableLoginTypeTmp)) {
            if ((LoginType.DEVICE == additionLoginType && LoginType.isBindable(finalBindableLoginType))
                    || additionLoginType == LoginType.NONE) {
                bindableLoginTypeTmp = finalBindableLoginType;
            } else {
                bindableLoginTypeTmp = additionLoginType;
            }
        }

        final LoginType bindableLoginType = bindableLoginTypeTmp;
        Log.i("LManager", "finalBindLoginType:" + bindableLoginType);
        Log.i("LManager", "additionLoginType:" + additionLoginType);

        CommonLoginManager.getInstance().login(activity, additionLoginType, false, new CommonLoginManager.LoginResultCallback() {
            @Override
            public void onSuccess(LoginResult result) {
                Log.i("LManager", "l--1--s");
                callback.complete(result);
            }

            @Override
            public void onError(FentelorSDKError error) {
                Log.i("LManager", "l--1--f:" + error.toString());
                // Code 5001 removes the cached WeChat openid, so a later run no longer picks
                // WeChat from the cache. The fallback login runs for every error code.
                if (error.getDomainCode() == 5001) {
                    startInfo.getContext().getSharedPreferences("wechat_login", Context.MODE_PRIVATE).edit().remove("openid").commit();
                }
                CommonLoginManager.getInstance().loginWithFallback(activity, new CommonLoginManager.LoginResultCallback() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        Log.i("LManager", "ld--2--s");
                        // The caller gets the fallback result before any bind starts. The bind
                        // outcome is only logged and never reaches the caller.
                        callback.complete(result);
                        // first login failed but the fallback login succeeded: bind the additional account
                        if ((gmsCheckOk && bindableLoginType == LoginType.GOOGLE) ||
                                bindableLoginType == LoginType.OPPO || bindableLoginType == LoginType.VIVO
                                || bindableLoginType == LoginType.FACEBOOK || bindableLoginType == LoginType.WECHAT) {
                            CommonLoginManager.getInstance().bindAdditionAccount(activity, bindableLoginType, new CommonLoginManager.LoginCallback() {
                                @Override
                                public void onSuccess() {
                                    Log.e("LManager", "l--3--s-bindAdditionAccount success");
                                }

                                @Override
                                public void onError(FentelorSDKError error) {
                                    Log.e("LManager", "l--3--f-bindAdditionAccount fail:" + error.toString());
                                }

                                @Override
                                public void onCancel() {
                                    Log.e("LManager", "l--3--c-bindAdditionAccount cancel");
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(FentelorSDKError error) {
                        Log.i("LManager", "ld--2--f");
                        callback.complete(error);
                    }

                    @Override
                    public void onCancel() {
                        Log.i("LManager", "ld--2--c");
                        // A cancelled fallback is reported as error 2 "cancel" in the
                        // SDKErrorDomainSDKClient domain, like the other client-side errors in
                        // this task.
                        callback.complete(FentelorSDKError.newBuilder(2).setMessage("cancel").setDomain("SDKErrorDomainSDKClient").build());
                    }
                });
            }

            @Override
            public void onCancel() {
                Log.i("LManager", "l--1--c");
                // After a cancelled first attempt the fallback runs without clearing the openid,
                // and its success leads to no bind.
                CommonLoginManager.getInstance().loginWithFallback(activity, new CommonLoginManager.LoginResultCallback() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        callback.complete(result);
                        // no binding after a cancelled first login
                    }

                    @Override
                    public void onError(FentelorSDKError error) {
                        callback.complete(error);
                    }

                    @Override
                    public void onCancel() {
                        callback.complete(FentelorSDKError.newBuilder(2).setMessage("cancel").setDomain("SDKErrorDomainSDKClient").build());
                    }
                });
            }
        });
    }


    @Override
    public String getTaskName() {
        return "CmdLogin";
    }


    @Override
    protected boolean onSdkinitError(LoginStartInfo startInfo, FentelorSDKError error) {
        return false;
    }
}
