/*
 * Holds the last pricing reply as JSON, with its PayTypes array parsed into schema objects; load
 * replaces both, and the getters read fields straight from the stored JSON. Before any load, or
 * for a field that is absent, they return an empty string or zero. destroy drops only the shared
 * instance, so a later getInstance starts empty.
 */
package com.fentenix.interfaces.bean.cashier;

import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The pricing of the open session (the /v4/pricing reply): order price, pay types with their
 * cards, the signed-in wallet and the server's icon and help addresses.
 */
public class CashierPricing {
	private static CashierPricing instance;
	private JSONObject json = new JSONObject();
	private List<PayTypesSchema> payTypes = new ArrayList<PayTypesSchema>();

	public static synchronized CashierPricing getInstance() {
		if (instance == null) {
			instance = new CashierPricing();
		}
		return instance;
	}

	public void load(JSONObject pricing) {
		json = pricing;
		payTypes.clear();
		JSONArray types = pricing.optJSONArray("PayTypes");
		// A missing PayTypes array leaves the list empty.
		for (int i = 0; types != null && i < types.length(); i++) {
			payTypes.add(new PayTypesSchema(types.optJSONObject(i)));
		}
	}

	public List<PayTypesSchema> getPayTypes() {
		// Returns the live list, which the next load clears and refills.
		return payTypes;
	}

	public void destroy() {
		instance = null;
	}

	public String getHelpURL() {
		return json.optString("HelpURL");
	}

	public String getTT() {
		return json.optString("TT");
	}

	public String getIconUrl() {
		return json.optString("IconUrl");
	}

	public long getPrice() {
		return json.optLong("Price");
	}

	public String getLName() {
		return json.optString("LName");
	}

	public long getVC() {
		return json.optLong("VC");
	}
}
