package com.fentenix.interfaces.network.protocol.schemas;

import org.json.JSONObject;

/**
 * One pay type of the session. Amounts are in cents; a non-empty Block greys the type out and
 * tells why.
 */
public class PayTypesSchema {
	public int ID;
	public String Key;
	public String Name;
	public long Price;
	public String Block;
	public DescSchema Desc;
	public int RechrRate;
	private long MinPrice;
	private long MaxPrice;

	public PayTypesSchema(JSONObject json) {
		ID = json.optInt("ID");
		Key = json.optString("Key");
		Name = json.optString("Name");
		Price = json.optLong("Price");
		Block = json.optString("Block");
		JSONObject desc = json.optJSONObject("Desc");
		Desc = desc == null ? null : new DescSchema(desc);
		RechrRate = json.optInt("RechrRate");
		MinPrice = json.optLong("MinPrice");
		MaxPrice = json.optLong("MaxPrice", Long.MAX_VALUE);
	}

	public boolean contains(int cents) {
		return cents >= MinPrice && cents <= MaxPrice;
	}
}
