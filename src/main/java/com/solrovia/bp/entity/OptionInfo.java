package com.solrovia.bp.entity;

import org.json.JSONObject;

/** One of a product's options, such as its size. */
public class OptionInfo {
    public final String name;

    public OptionInfo(JSONObject json) {
        name = json.optString("name");
    }
}
