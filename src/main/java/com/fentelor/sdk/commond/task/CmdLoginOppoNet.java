/*
 * Signs in with the OPPO login type after SDK init. It checks for an Activity context, calls
 * CommonLoginManager.login with the request's params, and completes the task callback once with
 * the result or an error.
 */
package com.fentelor.sdk.commond.task;

import android.app.Activity;

import com.fentelor.core.info.FentelorSDKError;
import com.fentelor.sdk.login.CommonLoginManager;
import com.fentelor.sdk.login.LoginConstants.LoginType;
import com.fentelor.sdk.task.BaseTask;
import loginresult.LoginResult;
import taskinfo.LoginParamsInfo;

public class CmdLoginOppoNet extends SdkinitDependentTask<LoginParamsInfo, LoginResult> {
    @Override
    protected void onSdkinitFinish(LoginParamsInfo startInfo, BaseTask<LoginParamsInfo, LoginResult>.TaskCallback callback) {
        // Without an Activity context the task ends immediately with error code 4 "contextError".
        if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
            callback.complete(FentelorSDKError.newBuilder(4).setMessage("contextError").build());
            return;
        }

        final Activity activity = (Activity) startInfo.getContext();
        // There is no fallback or binding here. A failed OPPO login is final for this task, unlike
        // CmdLogin.
        CommonLoginManager.getInstance().login(activity, LoginType.OPPO, startInfo.getParams(), new CommonLoginManager.LoginResultCallback() {
            @Override
            public void onSuccess(LoginResult result) {
                // The LoginResult from the manager goes to the caller unchanged.
                callback.complete(result);
            }

            @Override
            public void onError(FentelorSDKError error) {

                callback.complete(error);
            }

            @Override
            public void onCancel() {
                // A cancelled login becomes error code 2 "cancel" for the caller.
                callback.complete(FentelorSDKError.newBuilder(2).setMessage("cancel").build());
            }
        });
    }

    @Override
    public String getTaskName() {
        return "CmdLoginOppoNet";
    }


    @Override
    protected boolean onSdkinitError(LoginParamsInfo startInfo, FentelorSDKError error) {
        return false;
    }
}
