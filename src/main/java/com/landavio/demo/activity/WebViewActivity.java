/*
 * Hosts the H5 app in a WebView. onCreate reads the isNew, url, hasTitle, title and colour extras,
 * then builds the title bar and loading visuals. It loads either the saved homePage or the passed
 * address and configures the WebView, whose clients register the JsBridge methods once progress
 * passes 25. Public static setters and fields expose listeners, the current instance and rlMain,
 * so results from onActivityResult, the recorder and screenShot reach whichever listener was last
 * set. A splash background covers the page until loading finishes, the 3-second timer fires or a
 * new intent arrives.
 */
package com.landavio.demo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.apkfuns.jsbridge.JsBridge;
import com.bear.screenshot.ScreenShotTools;
import com.bear.screenshot.model.ScreenBitmap;
import com.bear.screenshot.model.i.IScreenShotCallBack;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gyf.immersionbar.ImmersionBar;
import com.landavio.R;
import com.landavio.demo.ImageLoader;
import com.landavio.demo.JsModule.JsBridgeTools;
import com.landavio.demo.JsModule.JsRegisterMethodUtils;
import com.landavio.demo.Utils.FileUtil;
import com.landavio.demo.Utils.KuangUtil;
import com.landavio.demo.Utils.UserAgentUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.pingplusplus.android.Pingpp;
import com.previewlibrary.ZoomMediaLoader;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Overwritten in onCreate and onResume, so it points at the most recently created or resumed
     * screen; closeWebView and screenShot act on it.
     */
    public static Activity instance;
    /**
     * mListener receives picture-selector results and mCameraListener receives request-101
     * results; each static slot keeps only the last listener set.
     */
    private static onListener mListener;
    private static onCameraListener mCameraListener;
    /**
     * One shared slot receives payment results, request-1009 file paths, recorder state words and
     * screenshot paths, all as plain strings.
     */
    private static onResultListener mResultListener;

    /**
     * Static so screenShot can capture it; initStaticView reassigns it from both onCreate and
     * onResume so it refers to the current screen's layout.
     */
    private static RelativeLayout rlMain;

    public static void setListener(onListener listener) {
        mListener = listener;
    }

    public static void setCameraListener(onCameraListener listener) {
        mCameraListener = listener;
    }

    public static void setResultListener(onResultListener listener) {
        mResultListener = listener;
    }

    /**
     * 初始化WebView对象
     */
    private WebView mWebView;
    private LinearLayout mError;
    private Button mBtnReload;
    /**
     * Last value from onProgressChanged; onPageFinished only finishes bridge setup and removes the
     * splash when this exceeds 25.
     */
    private int mProgress = 0;

    private JsBridge jsBridge;

    /**
     * Set from the isNew extra. When true, the screen shows the GIF loader and optional title bar,
     * skips launch history and homePage, and closes on a single back press.
     */
    private boolean isNew = false;//是否为新建页面
    private String url = "";
    private boolean hasTitle;//是否有标题栏，新建时可选
    private String title = "";//标题

    private ImageView ivLoad;
    private Toolbar toolbar;
    private TextView tvTitle;
    private ImageView ivPageClose;
    private ImageView ivBack;

    private static int liveCurrentStatus;

    @Override
    protected void onPause() {
        super.onPause();

        // The page state listener is optional; pause and resume are forwarded only when one has
        // been set.
        if (KuangUtil.getPageStateChangeListener() != null) {
            KuangUtil.getPageStateChangeListener().onChange("pause");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        instance = this;

        //解决EditText和软键盘冲突的（比如输入框在屏幕底部时，点击编辑框，软键盘会遮挡住编辑框，监听后上移）
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
        //布局入侵，状态栏显示黑色字体，隐藏导航栏
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .navigationBarEnable(false)
                .init();
        //isNew参数用来区分是否显示loading效果
        //新建跳过来的页面，有loading效果
        isNew = getIntent().getBooleanExtra("isNew", false);
        //主页面打开即一次启动，记录是否首次启动及启动历史
        if (!isNew) {
            // Read before setLauchHistory is called, so the check sees the history as it was
            // before this launch: empty gives 1L, anything else 0L.
            SPUtils.getInstance().put("isFirst", KuangUtil.getLauchHistory().isEmpty() ? 1L : 0L);
            KuangUtil.setLauchHistory();
        }
        //获取url参数
        url = getIntent().getStringExtra("url");

        // hasTitle is only consulted inside findView's isNew branch.
        hasTitle = getIntent().getBooleanExtra("hasTitle", false);
        //图片预览需要设置image加载器
        ZoomMediaLoader.getInstance().init(new ImageLoader());
        //页面初始化,webview初始化
        findView();
        //检测网络，没网显示网络不可达页面，有网显示h5页面
        checkNet();
        //录音状态监听回调
        initRecordEvent();
        //3秒后隐藏启动页
        hiddenBackImg();
    }

    /**
     * 3秒后隐藏启动页
     */
    private void hiddenBackImg() {
        // Created on the main thread in onCreate, so the runnable runs on the UI thread after 3000
        // ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Acts only if the WebView is still GONE, and the null check covers a timer that
                // fires after onDestroy has nulled mWebView.
                if (mWebView != null && mWebView.getVisibility() == View.GONE) {
                    rlMain.setBackground(null);
                    mWebView.setVisibility(View.VISIBLE);
                }
            }
        }, 3000);
    }

    private void checkNet() {
        // Compares the string form of the type entry; the offline value carries literal quotation
        // marks, so the comparison includes them.
        String type = KuangUtil.getNetworkInfo().get("type").toString();

        if (type.equals("\"no\"")) {
            mError.setVisibility(View.VISIBLE);
        } else {
            mError.setVisibility(View.GONE);
            // reload repeats whatever the WebView last loaded, which on the first call from
            // onCreate is the loadUrl issued in findView.
            mWebView.reload();
        }
    }

    private void initStaticView() {
        //静态变量的空指针报错，加上这句解决
        rlMain = findViewById(R.id.rl_main);
    }

    /**
     * 初始化WebView
     */
    private void findView() {
        initStaticView();

        //允许cookie,实现h5的登录状态保持
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        jsBridge = JsBridge.loadModule();
        liveCurrentStatus = 3;

        //loading效果imageView
        ivLoad = findViewById(R.id.iv_load);

        //标题栏
        toolbar = findViewById(R.id.toolbar);
        tvTitle = findViewById(R.id.tv_title);
        ivPageClose = findViewById(R.id.iv_page_close);
        ivBack = findViewById(R.id.iv_back);

        // For pushed pages the toolbar text and colours come from extras; Color.parseColor throws
        // IllegalArgumentException on an unrecognised colour string such as "blue1".
        if (isNew) {
            if (hasTitle) {
                //有标题
                toolbar.setVisibility(View.VISIBLE);
                //新建加标题的时候，定制title和颜色
                title = getIntent().getStringExtra("title");
                String navigationBarColor = getIntent().getStringExtra("navigationBarColor");
                String titleColor = getIntent().getStringExtra("titleColor");
                if (!TextUtils.isEmpty(title)) {
                    tvTitle.setText(title);
                }
                if (!TextUtils.isEmpty(navigationBarColor)) {
                    toolbar.setBackgroundColor(Color.parseColor(navigationBarColor));
                }
                if (!TextUtils.isEmpty(titleColor)) {
                    tvTitle.setTextColor(Color.parseColor(titleColor));
                }
            } else {
                toolbar.setVisibility(View.GONE);
            }
            //新建时显示loading
            ivLoad.setVisibility(View.VISIBLE);

            //加载loading效果
            Glide.with(this)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .priority(Priority.HIGH)
                    .load(R.drawable.load)
                    .into(ivLoad);

            // Pushed pages show the GIF loader instead of the splash image, so the background is
            // cleared immediately.
            rlMain.setBackground(null);
        } else {
            //非新建时隐藏loading，显示启动图
            ivLoad.setVisibility(View.GONE);
            // A top-level launch shows the splash drawable until onPageFinished, the 3-second
            // timer or onNewIntent clears it.
            rlMain.setBackgroundResource(R.drawable.loading);
        }

        mWebView = findViewById(R.id.webview);
        mError = findViewById(R.id.ll_net_err);
        mBtnReload = findViewById(R.id.btn_reload);

        //添加标题栏点击事件
        ivBack.setOnClickListener(v -> {
            // The back arrow walks WebView history first and only finishes the screen when there
            // is no earlier page.
            if (mWebView.canGoBack()){
                mWebView.goBack();
            } else {
                finish();
            }
        });

        ivPageClose.setOnClickListener(v -> finish());
        mBtnReload.setOnClickListener(v -> checkNet());

        //主页面保存了homePage，则加载该页
        if (!isNew && SPUtils.getInstance().getString("homePage").length() > 0) {
            mWebView.loadUrl(SPUtils.getInstance().getString("homePage"));
        } else {
            mWebView.loadUrl(url);
        }

        settingWebView(mWebView);
    }

    @Override
    protected void onResume() {
        // Reassigned on resume so that, with several WebViewActivity screens open, instance and
        // rlMain track the one in front.
        instance = this;

        initStaticView();

        super.onResume();

        if (KuangUtil.getPageStateChangeListener() != null) {
            KuangUtil.getPageStateChangeListener().onChange("resume");
        }
    }

    /**
     * 配置WebView，非http(s)链接交给系统打开
     *
     * @param webView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void settingWebView(final WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //LOLLIPOP+ 信任https和http混合网站
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //允许WebView使用File协议
        webView.getSettings().setAllowFileAccess(true);
        //设置默认编码
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        //缩放至屏幕大小
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);

        //设置UserAgent，在User-Agent后面拼接" Kuang/VERSION"
        String webUserAgent = webView.getSettings().getUserAgentString();
        // For example, an agent ending in "Mobile Safari/537.36" becomes that string plus "
        // Kuang/" and the value of kuangVersion.
        webUserAgent += " Kuang/" + KuangUtil.kuangVersion;
        webView.getSettings().setUserAgentString(webUserAgent);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgress = newProgress;
                Log.e("progress====",String.valueOf(mProgress));
                // Past 25 the bridge is registered and isReady is signalled on every further
                // progress callback, for example at 30, 60 and 100.
                if (mProgress > 25) {
                    // 设置UserAgent
                    UserAgentUtil.setUserAgent(WebViewActivity.this, mWebView);

                    //jsBridge
                    JsRegisterMethodUtils.registerKuang(jsBridge, view);

                    JsBridgeTools.isReady();
                }

            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                // The bridge handles prompts it recognises and fills result itself; any other
                // prompt falls back to the default WebChromeClient behaviour.
                if (jsBridge.callJsPrompt(message, result)) {
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("JsBridgeDebug", consoleMessage.message());
                // Returning true marks the console message as handled once it has been logged
                // under JsBridgeDebug.
                return true;
            }

        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //非http(s)链接交给系统打开，其余网页用WebView打开
                if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        Log.i("web", "shouldOverrideUrlLoading Exception:" + e);
                        return true;
                    }
                }
                // http(s) URLs and a null url return false, so the WebView loads them itself.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书错误时不继续加载
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Network images stay blocked while the page loads and are unblocked in
                // onPageFinished, so image downloads wait until the document has finished.
                webView.getSettings().setBlockNetworkImage(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.getSettings().setBlockNetworkImage(false);
                //页面加载完成，隐藏loading动画
                ivLoad.setVisibility(View.GONE);
                //未指定标题时，使用网页标题
                String mTitle = view.getTitle();

                // An explicit title extra wins; only when it is empty does the web page title fill
                // the toolbar.
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(mTitle)) {
                    tvTitle.setText(mTitle);
                }

                // Same threshold as onProgressChanged. A finish reported at progress 25 or below
                // leaves the splash in place until the 3-second timer or onNewIntent clears it.
                if (mProgress > 25) {
                    // 设置UserAgent
                    UserAgentUtil.setUserAgent(WebViewActivity.this, mWebView);
                    JsRegisterMethodUtils.registerKuang(jsBridge, view);

                    //加载完成后移除启动背景
                    rlMain.setBackground(null);
                    if (mWebView != null){
                        mWebView.setVisibility(View.VISIBLE);
                    }

                    //1秒后通知h5已就绪
                    final Handler handler = new Handler();
                    // Sends a second isReady 1000 ms after the finish, following the registration
                    // above.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                JsBridgeTools.isReady();
                        }
                    }, 1000);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // The payment result string is read from the pay_result extra and passed to
            // mResultListener unchanged.
            String result = data.getExtras().getString("pay_result");
            if (mResultListener != null) {
                mResultListener.OnListener(result);
            }
        } else if (requestCode == 1009) {
            // A pick that returns no data ends here, so the listener is not called.
            if (null == data) return;
            Uri uri = data.getData();
            // FileUtil converts the returned Uri to an absolute file path before it is passed on.
            String path = FileUtil.getFileAbsolutePath(this, uri);

            if (mResultListener != null) {
                mResultListener.OnListener(path);
            }
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

            if (mListener != null) {
                // This class always passes null for the Map argument; only the media list carries
                // data.
                mListener.OnListener(null, selectList);
            }
        } else if (requestCode == 101) {
            // 拍照结果回调
            ArrayList<String> selectList = null;
            // A missing result intent still notifies the camera listener, with a null list.
            if (data != null) {
                selectList = data.getStringArrayListExtra("CAMERA_PATH");
            }
            if (mCameraListener != null) {
                mCameraListener.OnCameraListener(null, selectList);
            }
        }
    }


    public interface onListener {
        void OnListener(Map map, List<LocalMedia> selectList);
    }

    public interface onCameraListener {
        void OnCameraListener(Map map, List<String> selectList);
    }

    public interface onResultListener {
        void OnListener(String result);
    }

    public static void closeWebView() {
        // Requires that a WebViewActivity has been created; it finishes whichever one last set
        // instance, not every open screen.
        instance.finish();
    }


    /**
     * 录音状态监听回调
     */
    private void initRecordEvent() {
        RecordManager.getInstance().setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
                // Maps recorder states to the words pause, recording and stop; any other state
                // sends nothing.
                switch (state) {
                    case PAUSE:
                        if (mResultListener != null) {
                            mResultListener.OnListener("pause");
                        }
                        break;
                    case RECORDING:
                        if (mResultListener != null) {
                            mResultListener.OnListener("recording");
                        }
                        break;
                    case STOP:
                        if (mResultListener != null) {
                            mResultListener.OnListener("stop");
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(String error) {
                //录音报错
                if (mResultListener != null) {
                    // Every recorder error is reported as the single word failed, and the error
                    // text is dropped.
                    mResultListener.OnListener("failed");
                }
            }
        });
    }


    public static void screenShot() {
        ScreenShotTools.Companion
                .getInstance()
                .takeCapture(instance, rlMain, new IScreenShotCallBack() {
                    @Override
                    public void onResult(ScreenBitmap screenBitmap) {
                        String picUri = screenBitmap.getFilePath(); //image uri
                        Log.d("看看",picUri);
                        if (mResultListener != null) {
                            mResultListener.OnListener(picUri);
                        }
                    }
                });
    }

    // 释放资源
    @Override
    protected void onDestroy() {

        if (mWebView != null) {
            // Loads empty content and clears history before detaching and destroying, so the page
            // stops running before the WebView is torn down.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            // The view is removed from its parent just above before destroy runs. The field is
            // then nulled, so the delayed hiddenBackImg runnable skips it.
            mWebView.destroy();

            mWebView = null;
        }

        // The bridge is released after the WebView is gone.
        jsBridge.release();

        super.onDestroy();
    }

    /**
     * Time of the last unanswered back press; starting at 0 makes the first press always show the
     * toast.
     */
    private Long firstPressedTime = 0L;

    @Override
    public void onBackPressed() {

        //当WebView访问了其他页面，点击返回按钮，则返回上一个页面
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (!isNew) {
                //快速返回两次，退出软件
                if ((System.currentTimeMillis() - firstPressedTime) < 2000L) {
                    super.onBackPressed();
                } else {
                    Toast.makeText(WebViewActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
                    firstPressedTime = System.currentTimeMillis();
                }
            } else {
                // Pushed screens close on a single back press.
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //更新当前Intent
        setIntent(intent);
        //后台进程进入前台的时候，隐藏启动页
        rlMain.setBackground(null);
        if (mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
        }

    }
}
