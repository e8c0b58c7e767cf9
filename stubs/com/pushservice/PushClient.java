// Plain stand-in for the push service behind KuangUtil's push methods: keeps the device's tags, sends nothing.
package com.pushservice;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PushClient {
    private static final Set<String> tags = new LinkedHashSet<>();

    public static void addTag(String tag) {
        tags.add(tag);
    }

    public static void deleteTag(String tag) {
        tags.remove(tag);
    }

    /** 注销后不再收推送，标签一并清除 */
    public static void unregister() {
        tags.clear();
    }

    public static List<String> getTags() {
        return new ArrayList<>(tags);
    }
}
