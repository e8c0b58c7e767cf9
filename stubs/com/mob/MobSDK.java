// Stand-in for the unserved share and sign-in service's set-up (com.mob.MobSDK): keeps the context and the privacy grant.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;
    private static boolean policyGranted;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        policyGranted = granted;
        if (callback != null) callback.onComplete(null);
    }

    public static boolean isReady() {
        return context != null && policyGranted;
    }
}
