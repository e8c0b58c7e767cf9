/*
 * Initialises the utility library and the recorder manager with the application context when the
 * process starts.
 */
package com.landavio.demo;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.zlw.main.recorderlib.RecordManager;

/**
 * 应用入口：初始化使用前需要初始化的库
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        RecordManager.getInstance().init(this, false);
    }
}
