package com.fentenix.interfaces.bean.cashier;

import com.fentenix.interfaces.network.protocol.schemas.CardSchema;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pricing of the open session (the /v4/pricing reply): order price, pay types with their
 * cards, the signed-in wallet and the server's icon and help addresses.
 */
public class CashierPricing {
	private static CashierPricing instance;
	private JSONObject json = new JSONObject();
	private List<PayTypesSchema> payTypes = new ArrayList<PayTypesSchema>();
	private Map<String, List<CardSchema>> cards = new HashMap<String, List<CardSchema>>();

	public static synchronized CashierPricing getInstance() {
		if (instance == null) {
			instance = new CashierPricing();
		}
		return instance;
	}

	public void load(JSONObject pricing) {
		json = pricing;
		payTypes.clear();
		cards.clear();
		JSONArray types = pricing.optJSONArray("PayTypes");
		for (int i = 0; types != null && i < types.length(); i++) {
			JSONObject type = types.optJSONObject(i);
			PayTypesSchema schema = new PayTypesSchema(type);
			payTypes.add(schema);
			List<CardSchema> list = new ArrayList<CardSchema>();
			JSONArray cardArray = type.optJSONArray("Cards");
			for (int j = 0; cardArray != null && j < cardArray.length(); j++) {
				list.add(new CardSchema(cardArray.optJSONObject(j)));
			}
			cards.put(schema.Key, list);
		}
	}

	public List<PayTypesSchema> getPayTypes() {
		return payTypes;
	}

	public List<CardSchema> getCards(String payTypeKey) {
		return cards.get(payTypeKey);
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
