/*
 * Saves a home address through SettingsActivity, opened the way the system opens app preferences,
 * and reads back what the main page then loads. A saved address replaces the url extra of the main
 * page's intent, and saving an empty address makes the page load the extra again.
 */
package com.landavio.demo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.blankj.utilcode.util.SPUtils;
import com.landavio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 设置页：保存的地址是主页面下次打开的地址，清空后回到默认地址
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void freshInstall() {
        //SPUtils缓存了上一个测试的SharedPreferences
        SPUtils.getInstance().clear();
    }

    /**
     * The url extra mainPageUrl passes, which is what loads when nothing is saved.
     */
    private static final String DEFAULT_URL = "https://shop.example/app/#/?time=1";

    private void save(String url) {
        //设置页作为应用的偏好设置界面可以被打开
        Intent open = new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage("com.landavio");
        // The ACTION_APPLICATION_PREFERENCES intent for this package must resolve to
        // SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(open, 0).activityInfo.name);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        ((EditText) settings.findViewById(R.id.et_url)).setText(url);
        // Saving sets RESULT_OK.
        settings.findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    private String mainPageUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", DEFAULT_URL);
        // Returns the url the main page loaded on setup, before any progress events.
        WebView webView = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().findViewById(R.id.webview);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void savedUrlIsOpenedAndEmptyFallsBack() {
        save("https://a.example/x");
        // The saved address replaces the intent's url.
        assertEquals("https://a.example/x", mainPageUrl());
        //再次打开设置页，显示已保存的地址
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("https://a.example/x", ((EditText) settings.findViewById(R.id.et_url)).getText().toString());
        save("");
        // An empty save falls back to the intent's url.
        assertEquals(DEFAULT_URL, mainPageUrl());
    }
}
