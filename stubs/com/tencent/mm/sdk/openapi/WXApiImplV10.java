// Stand-in for the WeChat open SDK's API object: there is no WeChat here, so each request sent is
// kept (sent) for whoever looks.
package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.List;

public class WXApiImplV10 {
    public final List<BaseReq> sent = new ArrayList<>();

    public boolean sendReq(BaseReq req) {
        sent.add(req);
        return true;
    }
}
