/*
 * Builds one pay type from its JSON object. Missing numbers read as 0, missing strings as empty, a
 * missing Desc as null and missing Cards as an empty list. contains() checks a cent amount against
 * the inclusive MinPrice to MaxPrice range.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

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
	public List<CardSchema> Cards = new ArrayList<CardSchema>();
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
		JSONArray cards = json.optJSONArray("Cards");
		for (int i = 0; cards != null && i < cards.length(); i++) {
			Cards.add(new CardSchema(cards.optJSONObject(i)));
		}
		MinPrice = json.optLong("MinPrice");
		// With no MaxPrice there is no upper bound: for MinPrice 100, contains(100) is true and
		// contains(99) is false.
		MaxPrice = json.optLong("MaxPrice", Long.MAX_VALUE);
	}

	public boolean contains(int cents) {
		return cents >= MinPrice && cents <= MaxPrice;
	}
}
