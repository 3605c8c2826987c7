/*
 * Holds one account snapshot and exposes it through getters only. The constructor is
 * package-private, so ResultBuilder, in the same package, creates it.
 */
package loginresult;

import com.fentelor.sdk.login.LoginConstants.LoginType;

import java.util.Set;

/**
 * A signed-in account as a login or bind completes with: how it signed in, its user id and the
 * login types bound to it.
 */
public class LoginResult {

    private LoginType loginType;
    private String userId;
    private Set<LoginType> boundTypes;

    LoginResult(LoginType loginType, String userId, Set<LoginType> boundTypes) {
        this.loginType = loginType;
        this.userId = userId;
        this.boundTypes = boundTypes;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returns the very set passed in, not a copy, so a caller's changes to it show in this result.
     */
    public Set<LoginType> getBoundTypes() {
        return boundTypes;
    }
}
