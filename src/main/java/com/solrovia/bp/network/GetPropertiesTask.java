/*
 * Requests products/<id> from the server with no body. It turns the JSON answer into option and
 * extra-price lists, the colour and the base price, and hands them to the listener in one call on
 * the main thread.
 */
package com.solrovia.bp.network;

import android.content.Context;

import com.solrovia.bp.entity.ColorItem;
import com.solrovia.bp.entity.OptionInfo;
import com.solrovia.bp.entity.OptionPriceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Fetches a product's properties; when they can't be had, a toast says so. */
public class GetPropertiesTask extends ServerTask {
    public interface OnGetPropertieslistener {
        void onResponse(ArrayList<OptionInfo> options, ArrayList<OptionPriceInfo> extraPrices, ColorItem selectedColor, double basePrice);
    }

    private final OnGetPropertieslistener listener;

    public GetPropertiesTask(Context context, long productId, boolean showProgress, OnGetPropertieslistener listener) {
        super(context, showProgress, "products/" + productId, null);
        this.listener = listener;
    }

    @Override
    protected void onAnswer(JSONObject answer) {
        if (answer == null) {
            showError();
            // A failed request shows the toast and never reaches the listener.
            return;
        }
        ArrayList<OptionInfo> options = new ArrayList<>();
        JSONArray array = answer.optJSONArray("options");
        // A missing array leaves its list empty instead of failing.
        for (int i = 0; array != null && i < array.length(); i++)
            options.add(new OptionInfo(array.optJSONObject(i)));
        ArrayList<OptionPriceInfo> extraPrices = new ArrayList<>();
        array = answer.optJSONArray("extraPrices");
        for (int i = 0; array != null && i < array.length(); i++)
            extraPrices.add(new OptionPriceInfo(array.optJSONObject(i)));
        JSONObject color = answer.optJSONObject("color");
        // A missing colour gives null, and a missing base price gives NaN.
        listener.onResponse(options, extraPrices, color == null ? null : new ColorItem(color), answer.optDouble("basePrice"));
    }
}
