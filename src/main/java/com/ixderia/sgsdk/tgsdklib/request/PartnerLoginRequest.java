/*
 * Account request whose action path is partner_login; it builds and parses as AccountRequest.
 */
package com.ixderia.sgsdk.tgsdklib.request;

public class PartnerLoginRequest extends AccountRequest {
    public PartnerLoginRequest() {
        super("partner_login");
    }
}
