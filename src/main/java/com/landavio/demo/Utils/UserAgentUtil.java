/*
 * Stores the WebView's user-agent string in a static field so that code without a WebView can read
 * it later.
 */
package com.landavio.demo.Utils;

import android.content.Context;
import android.webkit.WebView;

/**
 *
 * 标识请求者身份的header
 */
public class UserAgentUtil {
    private static String userAgent;
    public static void setUserAgent(Context context, WebView webView){
        userAgent = webView.getSettings().getUserAgentString();
    }
    public static String getUserAgent(){
      return userAgent;
    }
}
