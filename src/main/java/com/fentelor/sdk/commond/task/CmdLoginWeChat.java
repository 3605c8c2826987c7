/*
 * Signs in with the WECHAT login type after SDK init, with one retry for a stale cached identity.
 * If the login fails with domain code 5001, the cached openid is deleted and wechatReAuthAndLogin
 * runs a second login with the same params. That retry reports through the callback stored in a
 * field. Any other outcome completes the task callback once.
 */
package com.fentelor.sdk.commond.task;

import android.app.Activity;
import android.content.Context;

import com.fentelor.core.info.FentelorSDKError;
import com.fentelor.sdk.login.CommonLoginManager;
import com.fentelor.sdk.login.LoginConstants.LoginType;
import com.fentelor.sdk.task.BaseTask;
import loginresult.LoginResult;
import taskinfo.LoginParamsInfo;

public class CmdLoginWeChat extends SdkinitDependentTask<LoginParamsInfo, LoginResult> {
    /**
     * The start info and callback are kept in fields so the retry, which runs from inside the
     * login callback, can reuse them.
     */
    LoginParamsInfo startInfo = null;
    BaseTask<LoginParamsInfo, LoginResult>.TaskCallback mCallbackHelper = null;

    @Override
    protected void onSdkinitFinish(LoginParamsInfo startInfo, BaseTask<LoginParamsInfo, LoginResult>.TaskCallback callback) {
        this.startInfo = startInfo;
        // Both fields are set before the context check, so the retry always works on the request
        // of the latest run.
        this.mCallbackHelper = callback;
        if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
            callback.complete(FentelorSDKError.newBuilder(4).setMessage("contextError").build());
            return;
        }

        final Activity activity = (Activity) startInfo.getContext();

        CommonLoginManager.getInstance().login(activity, LoginType.WECHAT, startInfo.getParams(), new CommonLoginManager.LoginResultCallback() {
            @Override
            public void onSuccess(LoginResult result) {
                callback.complete(result);
            }

            @Override
            public void onError(FentelorSDKError error) {

                // 5001: drop the cached openid and authorize again
                if (error.getDomainCode() == 5001) {
                    wechatReAuthAndLogin();
                } else {
                    callback.complete(error);
                }
            }

            @Override
            public void onCancel() {
                callback.complete(FentelorSDKError.newBuilder(2).setMessage("cancel").build());
            }
        });
    }

    /**
     * The retry runs once: its error handler completes the callback for any code, including
     * another 5001, so repeated failures cannot loop.
     */
    private void wechatReAuthAndLogin() {
        // commit() writes synchronously, so the "openid" entry is gone from the "wechat_login"
        // preferences before the new login starts.
        startInfo.getContext().getSharedPreferences("wechat_login", Context.MODE_PRIVATE).edit().remove("openid").commit();
        // The same params as the first attempt are passed again. The cast relies on the Activity
        // check already passed in onSdkinitFinish.
        CommonLoginManager.getInstance().login((Activity) startInfo.getContext(), LoginType.WECHAT, startInfo.getParams(), new CommonLoginManager.LoginResultCallback() {
            @Override
            public void onSuccess(LoginResult result) {
                mCallbackHelper.complete(result);
            }

            @Override
            public void onError(FentelorSDKError error) {
                mCallbackHelper.complete(error);
            }

            @Override
            public void onCancel() {
                // A cancelled retry is reported as error code 2 "cancel", the same as a cancelled
                // first attempt.
                mCallbackHelper.complete(FentelorSDKError.newBuilder(2).setMessage("cancel").build());
            }
        });
    }

    @Override
    public String getTaskName() {
        return "CmdLoginWeChat";
    }


    @Override
    protected boolean onSdkinitError(LoginParamsInfo startInfo, FentelorSDKError error) {
        return false;
    }
}
