/*
 * An option value and its price, read from JSON; a missing price reads as NaN.
 */
package com.solrovia.bp.entity;

import org.json.JSONObject;

public class OptionPriceInfo {
    public final String value;
    public final double price;

    public OptionPriceInfo(JSONObject json) {
        value = json.optString("value");
        price = json.optDouble("price");
    }
}
