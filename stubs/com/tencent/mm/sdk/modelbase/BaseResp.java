/* Stand-in for the WeChat SDK's (com.tencent.mm.sdk) BaseResp (billing). errCode: 0 ok, -1 error, -2 cancelled. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;

    /** Command type of the request answered; 5 = pay by WeChat. */
    public abstract int getType();
}
