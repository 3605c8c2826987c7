/*
 * Start input that adds the requested LoginType to the context. Nothing here checks the type, so
 * NONE or DEVICE can be passed.
 */
package taskinfo;

import android.content.Context;

import com.fentelor.sdk.login.LoginConstants.LoginType;
import com.fentelor.sdk.task.StartInfo;

/**
 * Starts CmdLogin with the login type the caller asks for.
 */
public class LoginStartInfo extends StartInfo {

    private LoginType loginType;

    public LoginStartInfo(Context context, LoginType loginType) {
        super(context);
        this.loginType = loginType;
    }

    public LoginType getLoginType() {
        return loginType;
    }
}
