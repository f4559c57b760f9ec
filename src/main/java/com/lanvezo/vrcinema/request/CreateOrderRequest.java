package com.lanvezo.vrcinema.request;

import android.content.Context;

/**
 * Creates an order for a product; "data" holds the Alipay or WeChat pay fields.
 */
public class CreateOrderRequest extends TokenRequest {

    public CreateOrderRequest(Context context) {
        super(context);
    }

    public void setParams(String productId, String payType) {
        mParams.setParam("product_id", productId);
        // "1" Alipay, "2" WeChat
        mParams.setParam("pay_type", payType);
    }

    @Override
    protected String getPath() {
        return "order/create";
    }
}
