/*
 * Links a VIVO account to the current player after SDK init. It requires an Activity context, asks
 * CommonLoginManager to bind a VIVO account, and maps success, error and cancel to one completion
 * of the task callback.
 */
package com.fentelor.sdk.commond.task;

import android.app.Activity;

import com.fentelor.core.info.FentelorSDKError;
import com.fentelor.sdk.login.CommonLoginManager;
import com.fentelor.sdk.login.LoginConstants.LoginType;
import com.fentelor.sdk.task.BaseTask;
import com.fentelor.sdk.task.StartInfo;
import loginresult.LoginResult;
import loginresult.ResultBuilder;

public class CmdLinkVivoNet extends SdkinitDependentTask<StartInfo, LoginResult> {
    @Override
    protected void onSdkinitFinish(StartInfo startInfo, BaseTask<StartInfo, LoginResult>.TaskCallback callback) {

        // A null context or one that is not an Activity fails fast with error code 4
        // "contextError", and no bind is attempted.
        if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
            callback.complete(FentelorSDKError.newBuilder(4).setMessage("contextError").build());
            return;
        }
        // The cast is safe only because of the check above, and the same activity is used both to
        // start the bind and to build the result.
        final Activity activity = (Activity) startInfo.getContext();
        CommonLoginManager.getInstance().bindAdditionAccount(activity, LoginType.VIVO, new CommonLoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                // Success brings no payload from the bind, so a LoginResult is assembled from the
                // activity through ResultBuilder.
                callback.complete(ResultBuilder.from(activity).build());
            }

            @Override
            public void onError(FentelorSDKError error) {

                // Bind errors reach the caller unchanged, with their original code and domain.
                callback.complete(error);
            }

            @Override
            public void onCancel() {

                // Cancel becomes error code 2 "cancel" so that the caller always gets a
                // completion.
                callback.complete(FentelorSDKError.newBuilder(2).setMessage("cancel").build());
            }
        });
    }

    @Override
    public String getTaskName() {
        return "CmdLinkVivoNet";
    }

    @Override
    protected boolean onSdkinitError(StartInfo startInfo, FentelorSDKError error) {
        return false;
    }

}
