/*
 * Reads the remaining battery charge as an integer percentage from the system BatteryManager,
 * reached through the current top activity.
 */
package com.landavio.demo.Utils;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.blankj.utilcode.util.ActivityUtils;

public class BatteryUtil {
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static int getBattery() {
        BatteryManager batteryManager = (BatteryManager) ActivityUtils.getTopActivity().getSystemService(Context.BATTERY_SERVICE);
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }
}
