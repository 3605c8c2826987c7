/*
 * Logout task run as a single task after SDK init. When it runs, it writes a start line through
 * LogUtil.e, and it answers false to every SDK init error.
 */
package com.fentelor.sdk.commond.task;

import com.base.util.LogUtil;
import com.fentelor.core.info.FentelorSDKError;
import com.fentelor.sdk.task.BaseTask;
import com.fentelor.sdk.task.StartInfo;

public class CmdLogout extends SdkinitDependentSingleTask<StartInfo, Object> {
    @Override
    protected void onSdkinitFinish(final StartInfo startInfo, final BaseTask<StartInfo, Object>.TaskCallback callback) {
        LogUtil.e("testLog CmdLogout start:");
    }

    @Override
    public String getTaskName() {
        return "CmdLogout";
    }


    @Override
    protected boolean onSdkinitError(StartInfo startInfo, FentelorSDKError error) {

        return false;
    }
}
