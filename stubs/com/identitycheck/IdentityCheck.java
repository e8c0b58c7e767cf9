// Plain stand-in for the identity-check service behind huiyanAuth: there is no service, so nobody is verified.
package com.identitycheck;

import java.util.Map;

public class IdentityCheck {
    public interface Callback {
        void onResult(boolean verified, String msg);
    }

    public static void verify(Map<String, Object> params, Callback callback) {
        callback.onResult(false, "身份核验服务不可用，未通过核验");
    }
}
