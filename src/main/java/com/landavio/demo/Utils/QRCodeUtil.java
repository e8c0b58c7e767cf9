/*
 * Opens QRCodeActivity for result with request code 99 and keeps the JS request in a static field,
 * so callJsSuccessHandlerResutl can later answer it with {"data": result}.
 */
package com.landavio.demo.Utils;

import android.content.Intent;

import com.apkfuns.jsbridge.module.JBMap;
import com.blankj.utilcode.util.ActivityUtils;
import com.google.gson.JsonObject;
import com.landavio.demo.JsModule.JsBridgeTools;
import com.landavio.demo.activity.QRCodeActivity;

public class QRCodeUtil {

    /**
     * Holds only the latest scan request; a new scan replaces it, so a result answers the most
     * recent caller.
     */
    private static JBMap mDataMap;

    public static void JsScanQRCode(JBMap dataMap) {
        mDataMap = dataMap;
        openQRCode();
    }

    private static void openQRCode() {
        Intent intent = new Intent(ActivityUtils.getTopActivity(), QRCodeActivity.class);
        ActivityUtils.getTopActivity().startActivityForResult(intent, 99);
    }

    public static void callJsSuccessHandlerResutl(String result) {
        // With no scan started, the result is dropped.
        if (mDataMap == null) {
            return;
        }
        JsonObject dic = new JsonObject();
        dic.addProperty("data", result);
        JsBridgeTools.callSuccessHandlerResutl(mDataMap, dic);
    }
}
