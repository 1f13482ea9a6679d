package com.ixderia.sgsdk.tgsdklib;

import java.util.Map;

/**
 * The result of initialize and of the account calls; userData is what the caller handed in.
 */
public interface TGSDKServiceResultCallBack {
    void onSuccess(Object userData, Map<String, String> result);

    void onFailure(Object userData, String error);
}
