// Stand-in for the unserved com.bear.screenshot: the saved screenshot.
package com.bear.screenshot.model;

public class ScreenBitmap {
    private final String filePath;

    public ScreenBitmap(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
