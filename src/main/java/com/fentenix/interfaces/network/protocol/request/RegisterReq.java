/*
 * Carries no fields of its own; its body serializes as an empty object.
 */
package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.network.framwork.Request;

public class RegisterReq extends Request {
}
