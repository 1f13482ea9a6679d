/*
 * Reads a card type's name, code and face values from JSON once, in the constructor; the length
 * and amount limits are read from the JSON on each call and are 0 when absent.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One prepaid card type: its code, the face values in cents, the number and password lengths and
 * the amount range in cents.
 */
public class CardSchema {
	public String Name;
	public String Code;
	private List<Integer> priceList = new ArrayList<Integer>();
	private JSONObject json;

	public CardSchema(JSONObject json) {
		this.json = json;
		Name = json.optString("Name");
		Code = json.optString("Code");
		JSONArray prices = json.optJSONArray("Prices");
		for (int i = 0; prices != null && i < prices.length(); i++) {
			// A face value that is not a number is stored as 0.
			priceList.add(prices.optInt(i));
		}
	}

	public List<Integer> getCardPriceList() {
		return priceList;
	}

	public int getCardNameMinLen() {
		return json.optInt("NoMin");
	}

	public int getCardNameMaxLen() {
		return json.optInt("NoMax");
	}

	public int getCardPswMinLen() {
		return json.optInt("PwdMin");
	}

	public int getCardPswMaxLen() {
		return json.optInt("PwdMax");
	}

	public int getMinPrice() {
		return json.optInt("MinPrice");
	}

	public int getMaxPrice() {
		return json.optInt("MaxPrice");
	}

	/**
	 * Both limits are inclusive: with MinPrice 1000 and MaxPrice 50000, both 1000 and 50000 pass
	 * and 999 does not; with neither limit set, only 0 passes.
	 */
	public boolean contains(int cents) {
		return cents >= getMinPrice() && cents <= getMaxPrice();
	}
}
