/*
 * Account request whose action path is platform_login; it builds and parses as AccountRequest.
 */
package com.ixderia.sgsdk.tgsdklib.request;

public class PlatformLoginRequest extends AccountRequest {
    public PlatformLoginRequest() {
        super("platform_login");
    }
}
