/*
 * Start input for an event task, carrying an event name and a params map alongside the context
 * from StartInfo.
 */
package taskinfo;

import android.content.Context;

import com.fentelor.sdk.task.StartInfo;

import java.util.Map;

/**
 * An analytics event: its name and params, as JMData.onEvent takes them.
 */
public class EventInfo extends StartInfo {

    private String eventName;
    /**
     * Values are typed Object, so params may be numbers or strings; the map is kept as passed.
     */
    private Map<String, Object> eventParams;

    public EventInfo(Context context, String eventName, Map<String, Object> eventParams) {
        super(context);
        this.eventName = eventName;
        this.eventParams = eventParams;
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, Object> getEventParams() {
        return eventParams;
    }
}
