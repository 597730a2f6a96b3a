package com.solrovia.bp.entity;

import android.graphics.Color;

/** The photographer's settings: the screens' texts and colours, English by default. */
public class PhotographerInfo {
    public String txtSelected = "Selected";
    public String txtAll = "All";
    public String txtAddToCart = "Add to cart";
    public String txtShoppingCart = "Shopping cart";
    public String txtselectUpFrom = "Select from {min} up to {max} pictures";
    public int titleFontColor = Color.DKGRAY;
    /** False gives the right-to-left version. */
    public boolean englishVersion = true;

    public boolean isEnglishVersion() {
        return englishVersion;
    }
}
