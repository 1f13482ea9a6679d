/*
 * Account request whose action path is partner_register; it builds and parses as AccountRequest.
 */
package com.ixderia.sgsdk.tgsdklib.request;

public class PartnerRegisterRequest extends AccountRequest {
    public PartnerRegisterRequest() {
        super("partner_register");
    }
}
