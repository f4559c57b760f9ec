package com.lanvezo.vrcinema.request;

import android.content.Context;

/**
 * The VIP products ("data" is an array of product_name, price, init_price, product_id).
 */
public class ProductListRequest extends BaseRequest {

    public ProductListRequest(Context context) {
        super(context);
    }

    @Override
    protected String getPath() {
        return "product/list";
    }
}
