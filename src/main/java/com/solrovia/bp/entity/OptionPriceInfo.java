package com.solrovia.bp.entity;

import org.json.JSONObject;

/** What a value of an option adds to a product's price. */
public class OptionPriceInfo {
    public final String value;
    public final double price;

    public OptionPriceInfo(JSONObject json) {
        value = json.optString("value");
        price = json.optDouble("price");
    }
}
