package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's Wechat platform; its user is a fixed test account.
 */
public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME, "oStandInWechatUser0001", "微信测试用户");
        standInUser.put("openid", "oStandInWechatUser0001");
        standInUser.put("unionid", "uStandInWechatUnion0001");
        standInUser.put("sex", 1);
        standInUser.put("headimgurl", "");
    }
}
