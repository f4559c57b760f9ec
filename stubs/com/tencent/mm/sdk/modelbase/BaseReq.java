/* Stand-in for the WeChat SDK's (com.tencent.mm.sdk) BaseReq (billing). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** Command type; 5 = pay by WeChat. */
    public abstract int getType();
}
