/*
 * Account request whose action path is platform_register; it builds and parses as AccountRequest.
 */
package com.ixderia.sgsdk.tgsdklib.request;

public class PlatformRegisterRequest extends AccountRequest {
    public PlatformRegisterRequest() {
        super("platform_register");
    }
}
