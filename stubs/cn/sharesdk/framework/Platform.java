package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for a ShareSDK platform (plain sign-in stand-in): the client counts as installed, and
 * showUser authorises at once on a worker thread, as the real SDK answers off the main thread,
 * storing the platform's test user in the PlatformDb and reporting it to the listener; share
 * succeeds at once and reports to the listener the same way.
 */
public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    /** What to share: title, text, image URL and page URL. */
    public static class ShareParams extends HashMap<String, Object> {
        public void setTitle(String title) { put("title", title); }
        public void setText(String text) { put("text", text); }
        public void setImageUrl(String imageUrl) { put("imageUrl", imageUrl); }
        public void setUrl(String url) { put("url", url); }
    }

    private final String name;
    /** The user this platform's stand-in signs in with (id, nickname and the platform's fields). */
    protected final HashMap<String, Object> standInUser = new HashMap<String, Object>();
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name, String userId, String nickname) {
        this.name = name;
        standInUser.put("id", userId);
        standInUser.put("nickname", nickname);
    }

    public String getName() {
        return name;
    }

    public boolean isClientValid() {
        return true;
    }

    public boolean isAuthValid() {
        return isValid();
    }

    public boolean isValid() {
        return db.getToken() != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
    }

    /** Shares at once on a worker thread and reports the result to the listener. */
    public void share(final ShareParams params) {
        new Thread("ShareSDK-share-" + getName()) {
            @Override
            public void run() {
                PlatformActionListener l = listener;
                if (l != null) {
                    l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>(params));
                }
            }
        }.start();
    }

    /** account null: the signed-in user; authorises first when needed. */
    public void showUser(String account) {
        new Thread("ShareSDK-" + getName()) {
            @Override
            public void run() {
                HashMap<String, Object> user = new HashMap<String, Object>(standInUser);
                if (!isValid()) {
                    db.putAccount(String.valueOf(user.get("id")), String.valueOf(user.get("nickname")),
                            UUID.randomUUID().toString().replace("-", ""));
                }
                PlatformActionListener l = listener;
                if (l != null) {
                    l.onComplete(Platform.this, ACTION_USER_INFOR, user);
                }
            }
        }.start();
    }
}
