/*
 * Stand-in for the Alipay SDK's PayTask (billing; the real one opens the Alipay app or its H5 page).
 * It answers unpaid: "用户中途取消" (6001) for an order string that carries a signature, and
 * "订单参数错误" (4000) for one that doesn't, in the SDK's raw form resultStatus={..};memo={..};result={..}.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        if (orderInfo == null || !orderInfo.contains("&sign=\"") || !orderInfo.contains("sign_type=\"RSA\"")) {
            return "resultStatus={4000};memo={订单参数错误};result={}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
