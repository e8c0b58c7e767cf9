/*
 * Keeps app settings in SPUtils shared preferences as strings. getData and putData store any value
 * through String.valueOf, so getData returns a String whatever type defValue has. Lists are stored
 * as one Gson JSON array and read back element by element into the given class.
 */
package com.landavio.demo.Utils;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的配置，列表以JSON保存
 */
public class AppPreferences {

    public static Object getData(String key, Object defValue) {
        // The default is turned into a string too, so a defValue of 5 comes back as "5" and a null
        // defValue comes back as "null".
        return SPUtils.getInstance().getString(key, String.valueOf(defValue));
    }

    public static void putData(String key, Object value) {
        SPUtils.getInstance().put(key, String.valueOf(value));
    }

    public static <T> List<T> getListData(String key, Class<T> cls) {
        List<T> list = new ArrayList<>();
        String json = SPUtils.getInstance().getString(key, "");
        // A missing key gives "", which returns an empty list without parsing.
        if (!json.isEmpty()) {
            for (JsonElement item : JsonParser.parseString(json).getAsJsonArray()) {
                // Each element is decoded with cls because a List<T> type is erased at runtime, so
                // this gives real T objects rather than Gson maps.
                list.add(new Gson().fromJson(item, cls));
            }
        }
        return list;
    }

    public static void putListData(String key, List list) {
        SPUtils.getInstance().put(key, new Gson().toJson(list));
    }
}
