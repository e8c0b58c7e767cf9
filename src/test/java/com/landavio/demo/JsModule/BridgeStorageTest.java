/*
 * Checks the storage bridge methods by writing values through one call and reading them back
 * through another, all via the base's prompt path. Each store answers {"value":...} with the last
 * value written under a key, or null once the key is removed or was never set. The cache test
 * measures the activity's cache directory before and after clearCache.
 */
package com.landavio.demo.JsModule;

import static org.junit.Assert.assertEquals;

import com.blankj.utilcode.util.FileIOUtils;

import org.junit.Test;

import java.io.File;

public class BridgeStorageTest extends BridgeTestBase {

    @Test
    public void localStorageKeepsEachKeyUntilRemoved() {
        // One key holds a string and another an object, to show both kinds come back unchanged.
        call("setLocalStorage", "\"key\":\"a\",\"data\":\"x\"");
        call("setLocalStorage", "\"key\":\"b\",\"data\":{\"n\":\"y\"}");
        assertEquals(success("{\"value\":\"x\"}"), call("getLocalStorage", "\"key\":\"a\""));
        assertEquals(success("{\"value\":{\"n\":\"y\"}}"), call("getLocalStorage", "\"key\":\"b\""));
        call("removeLocalStorage", "\"key\":\"a\"");
        // Removing a clears only that key; b still reads back.
        assertEquals(success("{\"value\":null}"), call("getLocalStorage", "\"key\":\"a\""));
        assertEquals(success("{\"value\":{\"n\":\"y\"}}"), call("getLocalStorage", "\"key\":\"b\""));
    }

    @Test
    public void storageAndSessionStorageAnswerTheLastValueOrNull() {
        // A key that was never set reads as null, not as a failure.
        assertEquals(success("{\"value\":null}"), call("getStorage", "\"key\":\"never\""));
        call("setStorage", "\"key\":\"s\",\"data\":{\"n\":\"y\"}");
        assertEquals(success("{\"value\":{\"n\":\"y\"}}"), call("getStorage", "\"key\":\"s\""));
        call("setStorage", "\"key\":\"w\",\"data\":\"a b\"");
        assertEquals(success("{\"value\":\"a b\"}"), call("getStorage", "\"key\":\"w\""));
        // Writing the same key again replaces the value, also when a string replaces an object and
        // back.
        call("setStorage", "\"key\":\"s\",\"data\":\"new\"");
        assertEquals(success("{\"value\":\"new\"}"), call("getStorage", "\"key\":\"s\""));
        call("setStorage", "\"key\":\"s\",\"data\":{\"n\":\"z\"}");
        assertEquals(success("{\"value\":{\"n\":\"z\"}}"), call("getStorage", "\"key\":\"s\""));
        // clearStorage with a key empties that key.
        call("clearStorage", "\"key\":\"s\"");
        assertEquals(success("{\"value\":null}"), call("getStorage", "\"key\":\"s\""));

        call("setSessionStorage", "\"key\":\"t\",\"data\":[1,\"z\"]");
        // Numbers come back as doubles, so the stored 1 reads back as 1.0.
        assertEquals(success("{\"value\":[1.0,\"z\"]}"), call("getSessionStorage", "\"key\":\"t\""));
        call("removeSessionStorage", "\"key\":\"t\"");
        assertEquals(success("{\"value\":null}"), call("getSessionStorage", "\"key\":\"t\""));
    }

    @Test
    public void cacheSizeCountsTheCacheAndClearCacheEmptiesIt() {
        // Emptying first keeps earlier files out of the count.
        call("clearCache", "");
        FileIOUtils.writeFileFromString(new File(activity.getCacheDir(), "page.bin"), "12345");
        // Five characters written as a string make five bytes, so size is 5.
        assertEquals(success("{\"size\":5}"), call("cacheSize", ""));
        call("clearCache", "");
        // After clearCache the size is 0.
        assertEquals(success("{\"size\":0}"), call("cacheSize", ""));
    }
}
