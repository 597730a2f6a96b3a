package com.solrovia.bp.network;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

/** Fetches the items of a user's cart; when they can't be had, a toast says so. */
public class GetCartTask extends ServerTask {
    public interface OnGetCartListener {
        void onCart(JSONArray items);
    }

    private final OnGetCartListener listener;

    public GetCartTask(Context context, String userGuid, boolean showProgress, OnGetCartListener listener) {
        super(context, showProgress, "cart?uguid=" + Uri.encode(userGuid), null);
        this.listener = listener;
    }

    @Override
    protected void onAnswer(JSONObject answer) {
        if (answer == null || !answer.has("items"))
            showError();
        else
            listener.onCart(answer.optJSONArray("items"));
    }
}
