/*
 * Start input that adds a string-to-string params map to the context; the map is kept as passed,
 * not copied.
 */
package taskinfo;

import android.content.Context;

import com.fentelor.sdk.task.StartInfo;

import java.util.Map;

/**
 * Starts a login of one fixed type, with the caller's login params.
 */
public class LoginParamsInfo extends StartInfo {

    private Map<String, String> params;

    public LoginParamsInfo(Context context, Map<String, String> params) {
        super(context);
        this.params = params;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
