/*
 * Returns the body from params.getJsonBody with any "UDID" key removed.
 */
package com.dorrarex.SDK;

import org.json.JSONObject;

class UdidStrippingRequest extends BaseRequest {
	@Override
	public JSONObject build(RequestParams params, ApiCallback callback) {
		JSONObject json = params.getJsonBody();
		//删除param json中的UDID字段
		json.remove("UDID");
		return json;
	}
}
