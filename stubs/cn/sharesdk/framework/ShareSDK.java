package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

/**
 * Stand-in for Mob's ShareSDK entry point (sign-in/share SDK, not available here): keeps one
 * Platform per name; no vendor service is contacted.
 */
public class ShareSDK {

    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    public static synchronized void initSDK(Context context) {
        if (platforms.isEmpty()) {
            platforms.put(Wechat.NAME, new Wechat());
            platforms.put(QQ.NAME, new QQ());
            platforms.put(SinaWeibo.NAME, new SinaWeibo());
            // share-only targets (QQ zone, WeChat moments) of the QQ and WeChat accounts
            platforms.put("QZone", new Platform("QZone", "standInQQUser0001", "QQ测试用户") { });
            platforms.put("WechatMoments", new Platform("WechatMoments", "oStandInWechatUser0001", "微信测试用户") { });
        }
    }

    public static synchronized void stopSDK(Context context) {
    }

    /** null for a name the SDK does not know (or before initSDK). */
    public static synchronized Platform getPlatform(String name) {
        return platforms.get(name);
    }
}
