// Stand-in for the unserved share and sign-in service (cn.sharesdk): a platform's account (none without the service).
package cn.sharesdk.framework;

public class PlatformDb {
    String userId;
    String token;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
