package com.solrovia.bp.network;

import android.content.Context;

import org.json.JSONObject;

/** Saves an item in the user's cart on the shop's server; the listener hears whether it was saved. */
public class SaveProductInCartTask extends ServerTask {
    public interface OnSaveProductInCartListner {
        void OnSaveProductInCart(boolean success);
    }

    private final OnSaveProductInCartListner listener;

    public SaveProductInCartTask(Context context, JSONObject item, boolean showProgress, OnSaveProductInCartListner listener) {
        super(context, showProgress, "cart", item);
        this.listener = listener;
    }

    @Override
    protected void onAnswer(JSONObject answer) {
        boolean saved = answer != null && answer.optBoolean("success");
        if (!saved)
            showError();
        listener.OnSaveProductInCart(saved);
    }
}
