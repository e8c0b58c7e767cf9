// Stand-in for the unserved permission helper (com.skl.permissionlib): tells why, then hands on to Android's permission request.
package com.skl.permissionlib;

import android.app.Activity;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

public class PermissionUtil {
    public static final int REQUEST_CODE = 1000;

    public static Builder builder(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private String perName;
        private String[] permissions = new String[0];

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder addPerName(String perName) {
            this.perName = perName;
            return this;
        }

        public Builder addPermissions(String[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public void execute() {
            if (permissions.length == 0) return;
            if (perName != null) Toast.makeText(activity, perName, Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
    }
}
