/*
 * Checks that a WeChat API object can be used for payment, returning null when it can or the
 * message of the first check that fails.
 */
package com.lanvezo.vrcinema.wxapi;

import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * WX工具类
 *
 */
public class WxTool {
    /**
     * 检测微信API
     *
     * @return 微信API正常时返回null，异常时返回异常提示
     */
    public static String checkWxApi(IWXAPI api) {
        String error = null;
        if (api == null) {
            error = "微信API没有初始化";
            return error;
        }
        if (!api.isWXAppInstalled()) {
            error = "您的手机没有检测到微信";
            return error;
        }
        // Both the version threshold and isWXAppSupportAPI must hold; if either fails, the version
        // message is returned.
        boolean payPermission = api.getWXAppSupportAPI() >= 0x22000001;
        boolean weixininstalled = api.isWXAppSupportAPI();// 微信是否支持当前API
        if (!(weixininstalled && payPermission)) {
            error = "您的微信版本太低，不支持该功能";
        }
        return error;
    }
}
