/*
 * Links a WeChat account to the current player after SDK init, with one retry for a stale cached
 * identity. It binds WeChat through CommonLoginManager. If that fails with domain code 5001, it
 * deletes the cached openid and runs a second bind, which reports through the callback stored in a
 * field. Any other outcome, or any outcome of the second bind, completes the task callback once.
 */
package com.fentelor.sdk.commond.task;

import android.app.Activity;
import android.content.Context;

import com.fentelor.core.info.FentelorSDKError;
import com.fentelor.sdk.login.CommonLoginManager;
import com.fentelor.sdk.login.LoginConstants.LoginType;
import com.fentelor.sdk.task.BaseTask;
import com.fentelor.sdk.task.StartInfo;
import loginresult.LoginResult;
import loginresult.ResultBuilder;

public class CmdLinkWeChat extends SdkinitDependentTask<StartInfo, LoginResult> {
    /**
     * The start info and callback are kept in fields because wechatReAuthAndLink runs from inside
     * the bind callback and takes no parameters.
     */
    StartInfo startInfo = null;
    BaseTask<StartInfo, LoginResult>.TaskCallback mCallbackHelper = null;

    @Override
    protected void onSdkinitFinish(StartInfo startInfo, BaseTask<StartInfo, LoginResult>.TaskCallback callback) {
        this.startInfo = startInfo;
        // Both fields are written before the context check, so a later retry always sees the
        // request of the latest run.
        this.mCallbackHelper = callback;
        if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
            callback.complete(FentelorSDKError.newBuilder(4).setMessage("contextError").build());
            return;
        }
        final Activity activity = (Activity) startInfo.getContext();
        CommonLoginManager.getInstance().bindAdditionAccount(activity, LoginType.WECHAT, new CommonLoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                callback.complete(ResultBuilder.from(activity).build());
            }

            @Override
            public void onError(FentelorSDKError error) {
                // 5001: drop the cached openid and authorize again
                if (error.getDomainCode() == 5001) {
                    wechatReAuthAndLink();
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
     * The retry runs a single time: its own error handler completes the callback for any code,
     * including another 5001, so it cannot loop.
     */
    private void wechatReAuthAndLink() {
        // commit() writes synchronously, so the "openid" entry in the "wechat_login" preferences
        // is gone before the second bind starts and cannot be reused by it.
        startInfo.getContext().getSharedPreferences("wechat_login", Context.MODE_PRIVATE).edit().remove("openid").commit();
        // This cast does not repeat the Activity check; it relies on the check already passed in
        // onSdkinitFinish, since the retry is reached only from there.
        CommonLoginManager.getInstance().bindAdditionAccount((Activity) startInfo.getContext(), LoginType.WECHAT, new CommonLoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                // On success the result is built from the stored context, which is the same
                // Activity the first bind used.
                mCallbackHelper.complete(ResultBuilder.from(startInfo.getContext()).build());
            }

            @Override
            public void onError(FentelorSDKError error) {
                mCallbackHelper.complete(error);
            }

            @Override
            public void onCancel() {
                mCallbackHelper.complete(FentelorSDKError.newBuilder(2).setMessage("cancel").build());
            }
        });
    }

    @Override
    public String getTaskName() {
        return "CmdLinkWeChat";
    }


    @Override
    protected boolean onSdkinitError(StartInfo startInfo, FentelorSDKError error) {
        return false;
    }

}
