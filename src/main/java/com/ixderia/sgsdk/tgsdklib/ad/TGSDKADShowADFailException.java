package com.ixderia.sgsdk.tgsdklib.ad;

public class TGSDKADShowADFailException extends Exception {
    public TGSDKADShowADFailException(String message) {
        super(message);
    }
}
