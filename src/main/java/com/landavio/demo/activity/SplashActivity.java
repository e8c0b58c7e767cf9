/*
 * Entry screen that builds a timestamped start address and then takes one of two paths. While the
 * "first" preference is unset or true, it shows a non-cancelable privacy dialog; otherwise it
 * initialises network listening, StrictMode, JsBridge and MobSDK, then hands off to the web view
 * screen. The dialog path resumes through EventBus, where onReceiveMsg waits for a TYPE_TO_MAIN
 * message and runs the same initThird-then-toMain sequence. Registration happens in onCreate and
 * is undone in onDestroy.
 */
package com.landavio.demo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;

import com.apkfuns.jsbridge.JsBridgeConfig;
import com.blankj.utilcode.util.SPUtils;
import com.landavio.R;
import com.landavio.demo.JsModule.JsBridgeModule;
import com.landavio.demo.JsModule.JsBridgeTools;
import com.landavio.demo.Utils.KuangUtil;
import com.landavio.demo.model.EventMessage;
import com.landavio.demo.widget.PrivacyDialog;
import com.mob.MobSDK;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SplashActivity extends Activity {

    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the dialog can appear, so a TYPE_TO_MAIN message sent while the dialog
        // is up reaches onReceiveMsg.
        EventBus.getDefault().register(this);
        loadDefaultUrl();
        final SPUtils spUtils = SPUtils.getInstance();
        // Defaults to true, so a device with no stored flag is treated as a first run and sees the
        // dialog.
        if (spUtils.getBoolean("first", true)) {
            showPrivacy();
        } else {
            //同意过了
            initThird();
            toMain();
        }
    }

    private void initThird() {
        //网络监听
        KuangUtil.addNetworkListener();

        //设置StrictMode虚拟机策略
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        //初始化jsbridge
        setupJSBridge();

        //初始化MobSDK
        initMob();
    }

    private void loadDefaultUrl(){
        String link = "https://shop.example/app/#/?time=";
        if(KuangUtil.isDebug()){
            link = "https://staging.example/app/#/?time=";
        }
        // Appending the current milliseconds makes the address string differ on every launch.
        url = link + System.currentTimeMillis();
    }

    private void setupJSBridge() {
        JsBridgeConfig.getSetting()
                .setProtocol("JsBridge")
                .registerDefaultModule(JsBridgeTools.class, JsBridgeModule.class)
                .setLoadReadyMethod("kuang_is_ready") //这里改成自己的，和H5保持一致
                .debugMode(KuangUtil.isDebug());
    }

    //隐私政策
    private void showPrivacy() {
        PrivacyDialog dialog = new PrivacyDialog(SplashActivity.this);
        dialog.setCancelable(false);
        dialog.show();
    }

    //跳转主页面
    private void toMain() {
        // The timestamped address goes in the "url" extra; WebViewActivity uses it unless a saved
        // non-empty homePage overrides it.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url",url);
        startActivity(intent);
        overridePendingTransition(R.anim.cl_fade_in, R.anim.cl_fade_out);
        finish();
    }

    /**
     * 初始化MobSDK并提交隐私授权结果
     */
    private void initMob() {
        MobSDK.init(this);
        MobSDK.submitPolicyGrantResult(true, null);
    }


    @Subscribe
    public void onReceiveMsg(EventMessage msg) {
        // Other message types and null messages are ignored, so only TYPE_TO_MAIN continues past
        // the dialog.
        if (msg != null && msg.getType() == EventMessage.TYPE_TO_MAIN) {
            initThird();
            toMain();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
