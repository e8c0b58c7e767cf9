// Stand-in for the unserved share and sign-in service (cn.sharesdk): hands out the platforms by name.
package cn.sharesdk.framework;

import java.util.Arrays;
import java.util.List;

public class ShareSDK {
    private static final List<String> NAMES = Arrays.asList("SinaWeibo", "QQ", "QZone", "Wechat", "WechatMoments", "WechatFavorite");

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    /** 未知平台为 0 */
    public static int platformNameToId(String name) {
        return NAMES.indexOf(name) + 1;
    }
}
