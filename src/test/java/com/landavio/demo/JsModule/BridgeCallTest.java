/*
 * Tests the prompt entry of the bridge. A "JsBridge:" prompt reaches the module and is confirmed
 * with "null" at once, while the real answer comes later as a __cb javascript URL. Other prompts
 * are left to the WebView, and malformed calls are cancelled without a crash. Percent signs and
 * nulls survive the trip back.
 */
package com.landavio.demo.JsModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;

import org.junit.Test;

public class BridgeCallTest extends BridgeTestBase {

    @Test
    public void pageCallReachesModuleAndResultComesBack() {
        // No-op handler; the test only reads the result's state afterwards.
        JsPromptResult result = new JsPromptResult(r -> { });
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "",
                message("setClipboard", "\"text\":\"abc\""), "", result));
        assertTrue(result.getResult());
        assertEquals("null", result.getStringResult());
        // The answer is posted to the main looper, so it must run before the loaded URL can be
        // read.
        idle();
        assertEquals(success("\"ok\""), shadowOf(webView).getLastLoadedUrl());

        // Reads back the text that setClipboard stored above.
        assertEquals(success("{\"data\":\"abc\"}"), call("getClipboard", ""));
        //剪贴板里不是文字
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newRawUri("img", Uri.parse("content://media/1")));
        // A clip holding no text is answered with a single space.
        assertEquals(success("{\"data\":\" \"}"), call("getClipboard", ""));
    }

    @Test
    public void otherPromptsAndBadCallsAreAnsweredWithoutCrash() {
        WebChromeClient client = shadowOf(webView).getWebChromeClient();
        // False leaves an ordinary prompt to the WebView's default handling.
        assertFalse(client.onJsPrompt(webView, "", "what is your name?", "", new JsPromptResult(r -> { })));

        // Four bad calls: an unknown method, an unknown module, empty args, and text that is not
        // JSON. Each prompt is taken (true) but cancelled (getResult false).
        for (String msg : new String[]{message("noSuchMethod", ""), "JsBridge:{\"module\":\"nope\",\"method\":\"test\",\"args\":[]}",
                "JsBridge:{\"module\":\"module\",\"method\":\"getClipboard\",\"args\":[]}", "JsBridge:not json"}) {
            JsPromptResult result = new JsPromptResult(r -> { });
            assertTrue(client.onJsPrompt(webView, "", msg, "", result));
            assertFalse(result.getResult());
        }
    }

    @Test
    public void callbackKeepsPercentSignsAndNullValues() {
        assertEquals(success("{\"a\":\"50\\u0025\",\"b\":null,\"c\":[1.0,true]}"),
                call("test", "\"options\":{\"a\":\"50%\",\"b\":null,\"c\":[1,true]}"));
    }
}
