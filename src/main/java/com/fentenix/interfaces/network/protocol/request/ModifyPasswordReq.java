/*
 * Puts nothing into the body, so execute returns an empty JSON object.
 */
package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.network.framwork.Request;

public class ModifyPasswordReq extends Request {
}
