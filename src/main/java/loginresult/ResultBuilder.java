/*
 * Reads the account preferences written at sign-in and turns the stored names back into LoginType
 * values. from only wraps the Context. Each build reads the preferences again, so it reflects the
 * account stored at that moment.
 */
package loginresult;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentelor.sdk.login.LoginConstants;
import com.fentelor.sdk.login.LoginConstants.LoginType;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds a LoginResult of the account now signed in, from what CommonLoginManager stored.
 */
public class ResultBuilder {

    private Context context;

    private ResultBuilder(Context context) {
        this.context = context;
    }

    public static ResultBuilder from(Context context) {
        return new ResultBuilder(context);
    }

    /**
     * Before any login this gives type NONE, a null user id and no bound types.
     */
    public LoginResult build() {
        SharedPreferences prefs = context.getSharedPreferences(LoginConstants.PREF_NAME_ACCOUNT, Context.MODE_PRIVATE);
        // valueOf throws IllegalArgumentException if the stored name is not a LoginType constant.
        LoginType loginType = LoginType.valueOf(prefs.getString(LoginConstants.KEY_LOGIN_TYPE, LoginType.NONE.name()));
        String userId = prefs.getString(LoginConstants.KEY_USER_ID, null);
        // An EnumSet keeps bound types in declaration order, for example GOOGLE before WECHAT,
        // whatever order they were stored in.
        Set<LoginType> boundTypes = EnumSet.noneOf(LoginType.class);
        for (String name : prefs.getStringSet(LoginConstants.KEY_BOUND_TYPES, new HashSet<String>())) {
            boundTypes.add(LoginType.valueOf(name));
        }
        return new LoginResult(loginType, userId, boundTypes);
    }
}
