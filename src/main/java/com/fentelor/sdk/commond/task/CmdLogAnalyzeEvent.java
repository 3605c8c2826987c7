/*
 * Forwards the event name and parameters from an EventInfo to JMData.onEvent when the task starts,
 * and reports null as its task name.
 */
package com.fentelor.sdk.commond.task;

import com.base.log.JMData;
import com.fentelor.sdk.task.BaseTask;
import taskinfo.EventInfo;

public class CmdLogAnalyzeEvent extends BaseTask<EventInfo, Object> {

    @Override
    protected void onStart(EventInfo startInfo, BaseTask<EventInfo, Object>.TaskCallback callback) {
        JMData.onEvent(startInfo.getEventName(),startInfo.getEventParams());
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
