/*
 * An option read from JSON; a missing name gives empty text.
 */
package com.solrovia.bp.entity;

import org.json.JSONObject;

public class OptionInfo {
    public final String name;

    public OptionInfo(JSONObject json) {
        name = json.optString("name");
    }
}
