/*
 * A colour read from JSON; a missing name gives empty text.
 */
package com.solrovia.bp.entity;

import org.json.JSONObject;

public class ColorItem {
    public final String name;

    public ColorItem(JSONObject json) {
        name = json.optString("name");
    }
}
