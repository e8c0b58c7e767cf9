/*
 * Sets up the page-facing API for one WebView in a fixed order: create the global object and
 * dispatcher, hand the WebView to the JsBridge instance, define the page functions, optionally add
 * a debug console, then assign device and app state as properties. Every page function is defined
 * through JsBridgeTools, each with its own loadUrl call. test, removeEventListener and openLink
 * take params plus a callback, addEventListener also returns its eventId, and every other name
 * takes a single options object.
 */
package com.landavio.demo.JsModule;

import android.webkit.WebView;

import com.apkfuns.jsbridge.JsBridge;
import com.landavio.demo.Utils.BatteryUtil;
import com.landavio.demo.Utils.KuangUtil;

import java.util.HashMap;

/**
 * Holds a single static entry point and keeps no state of its own.
 */
public class JsRegisterMethodUtils {

    /**
     * 注册方法到JS
     * @param jsB      JsBridge实例
     * @param mWebView 要注入的WebView
     */
    public static void registerKuang(JsBridge jsB, WebView mWebView) {
        // Must come first: it stores the WebView that every later JsBridgeTools call uses and
        // creates window.kuang, which the registrations and properties are assigned onto.
        JsBridgeTools.injectMethodToWindow(mWebView);
        // Hands the same WebView to the bridge instance; callNative later evaluates its calls
        // against JsBridge.module in the page.
        jsB.injectJs(mWebView);


        // Collected here but injected only at the end, after all page functions exist; each key
        // becomes a property name on window.kuang. Non-string values reach the page as JSON, and
        // firstTimeLaunch compares isFirstLauch() to 1 so the page gets a boolean rather than a
        // number.
        HashMap<String, Object> map = new HashMap<>();

        //是否web页面加载完成显示
        map.put("is_ready", true);
        // Both flags are true from the moment the properties are injected; the matching events are
        // dispatched separately by isReady and pushIsReady.
        map.put("push_is_ready", true);
        //设备信息
        map.put("deviceInfo", KuangUtil.getDeviceInfo());
        //网络状态
        map.put("networkInfo", KuangUtil.getNetworkInfo());
        //是否第一次打开
        map.put("firstTimeLaunch", KuangUtil.isFirstLauch() == 1);
        //打开的历史
        map.put("launchHistory", KuangUtil.getLauchHistory());
        //屏幕亮度
        map.put("brightness", KuangUtil.getBrightness());
        //电池电量
        map.put("batteryQuantity", BatteryUtil.getBattery());

        // js调原生方法 在web端写js名称,原生方法名 kuang.test(data,function(resData))
        JsBridgeTools.registerCallHandler("test");
        //设置状态栏颜色kuang.setStatusBar(data)
        JsBridgeTools.registerHandler("setStatusBar");
        //设置剪切板
        JsBridgeTools.registerHandler("setClipboard");
        //获取剪切板的内容
        JsBridgeTools.registerHandler("getClipboard");
        //扫描二维码
        JsBridgeTools.registerHandler("scanQRCode");
        //JSSDK配置
        JsBridgeTools.registerHandler("config");
        //添加小程序监听事件(并将id返回去)
        JsBridgeTools.registerCallHandlerReturnValue("addEventListener");
        //删除小程序监听事件
        JsBridgeTools.registerCallHandler("removeEventListener");
        //显示地图
        JsBridgeTools.registerHandler("openMap");
        //是否安装微信
        JsBridgeTools.registerHandler("isWechatInstalled");
        //调系统浏览器打开链接
        JsBridgeTools.registerCallHandler("openLink");
        //正常微信支付
        JsBridgeTools.registerHandler("wxPay");
        //微信小程序支付
        JsBridgeTools.registerHandler("weChatPay");
        //微信登录
        JsBridgeTools.registerHandler("wxLogin");
        //取消授权
        JsBridgeTools.registerHandler("cancelAuthorize");

        //微信分享
        JsBridgeTools.registerHandler("shareToWeChat");
        //微信分享小程序
        JsBridgeTools.registerHandler("shareToMiniProgram");

        //调系统分享 系统分享(文件||图片||视频||文字)
        JsBridgeTools.registerHandler("shareToSystem");
        //调系统相册
        JsBridgeTools.registerHandler("pickMedia");
        //拍照上传
        JsBridgeTools.registerHandler("openCamera");
        //保存图片的网络链接到相册
        JsBridgeTools.registerHandler("saveToAlbum");
        //上传文件
        JsBridgeTools.registerHandler("uploadFile");
        //上传文件(含表单数据)
        JsBridgeTools.registerHandler("uploadFileWithFormData");
        //上传图片视频到返回结果
        JsBridgeTools.registerHandler("uploadMedia");
        //文件下载
        JsBridgeTools.registerHandler("download");
        //文件下载(自定义文件名称)
        JsBridgeTools.registerHandler("downloadWithFileName");
        //获取精准定位
        JsBridgeTools.registerHandler("getCurrentPosition");
        //设置推送的标签
        JsBridgeTools.registerHandler("setNotificationTag");
        //删除推送的标签
        JsBridgeTools.registerHandler("deleteNotificationTag");
        //注销推送
        JsBridgeTools.registerHandler("unregisterPush");
        //汇眼鉴权
        JsBridgeTools.registerHandler("huiyanAuth");
        //本地文件选择器
        JsBridgeTools.registerHandler("pickFile");
        //调起文件打开方式
        JsBridgeTools.registerHandler("openFile");
        //调起视频打开方式
        JsBridgeTools.registerHandler("openVideo");
        //调起图片浏览
        JsBridgeTools.registerHandler("imageBrowser");
        //JS调试工具
        JsBridgeTools.registerHandler("openVconsole");
        //打开新WebView加载网页
        JsBridgeTools.registerHandler("openWebView");
        //打开带导航栏新WebView加载网页
        JsBridgeTools.registerHandler("openNavigationWebView");
        //关闭当前WebView
        JsBridgeTools.registerHandler("closeWebView");
        //手电筒
        JsBridgeTools.registerHandler("toggleTorch");
        //录音
        JsBridgeTools.registerHandler("recordAudio");
        //停止录音
        JsBridgeTools.registerHandler("stopRecordAudio");
        //暂停录音
        JsBridgeTools.registerHandler("pauseRecordAudio");
        //继续录音
        JsBridgeTools.registerHandler("resumeRecordAudio");
        //播放音频
        JsBridgeTools.registerHandler("playAudio");
        //暂停音频播放
        JsBridgeTools.registerHandler("pauseAudioPlay");
        //继续音频播放
        JsBridgeTools.registerHandler("resumeAudioPlay");
        //停止音频播放
        JsBridgeTools.registerHandler("stopAudioPlay");
        //删除本地音频文件
        JsBridgeTools.registerHandler("deleteAudioFile");
        //获取缓存大小
        JsBridgeTools.registerHandler("cacheSize");
        //清理应用缓存
        JsBridgeTools.registerHandler("clearCache");
        //设置安全区
        JsBridgeTools.registerHandler("webViewMargin");
        //设置主题色
        JsBridgeTools.registerHandler("themeColor");
        //压缩视频
        JsBridgeTools.registerHandler("compressVideo");
        //压缩图片
        JsBridgeTools.registerHandler("compressImage");
        //屏幕截图
        JsBridgeTools.registerHandler("screenshot");
        //设置本地缓存
        JsBridgeTools.registerHandler("setStorage");
        //获取本地缓存
        JsBridgeTools.registerHandler("getStorage");
        //清除本地缓存
        JsBridgeTools.registerHandler("clearStorage");
        //设置屏幕亮度
        JsBridgeTools.registerHandler("setBrightness");
        //震动
        JsBridgeTools.registerHandler("vibrator");
        //打开微信小程序
        JsBridgeTools.registerHandler("openWXMini");
        //检查推送开关是否打开
        JsBridgeTools.registerHandler("checkPushPermission");

        //跳转到当前App的系统设置界面
        JsBridgeTools.registerHandler("jumpToAppSystemSettings");
        //跳转到系统设置界面
        JsBridgeTools.registerHandler("jumpToSystemSettings");

        //设置会话缓存
        JsBridgeTools.registerHandler("setSessionStorage");
        //获取会话缓存
        JsBridgeTools.registerHandler("getSessionStorage");
        //删除会话缓存
        JsBridgeTools.registerHandler("removeSessionStorage");
        //设置本地缓存
        JsBridgeTools.registerHandler("setLocalStorage");
        //获取本地缓存
        JsBridgeTools.registerHandler("getLocalStorage");
        //删除本地缓存
        JsBridgeTools.registerHandler("removeLocalStorage");
        //设置web页不退回到上级页
        JsBridgeTools.registerHandler("setWebNotGoBack");


        // The debug console is added only when KuangUtil.isDebug() returns true, after the page
        // functions and before the properties.
        if (KuangUtil.isDebug()) {
            // Loads its own script, separate from the property script, and needs document.body to
            // exist at this point.
            JsBridgeTools.injectVconsoleToWebView();
        }

        //注入信息到JS
        JsBridgeTools.injectPropertyToWebView(map);
    }
}
