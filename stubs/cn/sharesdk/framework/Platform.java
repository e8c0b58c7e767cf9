// Stand-in for the unserved share and sign-in service (cn.sharesdk): without the service's app every share and sign-in answers an error, never a user.
package cn.sharesdk.framework;

import com.mob.MobSDK;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.token != null;
    }

    /**
     * removeCookie is ignored in this stub, so no web cookies are cleared; only the stored user id
     * and token are dropped.
     */
    public void removeAccount(boolean removeCookie) {
        db.userId = null;
        db.token = null;
    }

    /**
     * The flag is ignored here, whereas in ShareSDK true turns off sign-in through the platform's
     * own app so that authorization goes through a web page.
     */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        fail(ACTION_AUTHORIZING);
    }

    public void showUser(String account) {
        fail(ACTION_USER_INFOR);
    }

    /**
     * The params are never read and nothing is sent; the listener only gets the error from fail.
     */
    public void share(ShareParams params) {
        fail(ACTION_SHARE);
    }

    private void fail(int action) {
        if (listener == null) return;
        String msg = MobSDK.isReady() ? name + " 客户端不可用" : "未初始化或未同意隐私政策";
        listener.onError(this, action, new Throwable(msg));
    }

    public static class ShareParams {
        private String text;
        private String url;
        private String title;
        private String titleUrl;
        private String imageUrl;
        private String wxUserName;
        private String wxPath;
        private int shareType;

        public void setWxUserName(String wxUserName) {
            this.wxUserName = wxUserName;
        }

        public void setWxPath(String wxPath) {
            this.wxPath = wxPath;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }
    }
}
