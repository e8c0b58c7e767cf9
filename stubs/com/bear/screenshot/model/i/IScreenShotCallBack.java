// Stand-in for the unserved com.bear.screenshot: told when the screenshot file is written.
package com.bear.screenshot.model.i;

import com.bear.screenshot.model.ScreenBitmap;

public interface IScreenShotCallBack {
    void onResult(ScreenBitmap screenBitmap);
}
