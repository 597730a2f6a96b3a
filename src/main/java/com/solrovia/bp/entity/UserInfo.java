/*
 * A user counts as signed in only with a non-empty GUID; images holds their gallery folders.
 */
package com.solrovia.bp.entity;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user. */
public class UserInfo {
    public String GUID;
    public List<GalleryFolder> images = new ArrayList<>();

    public boolean isLogined() {
        return GUID != null && !GUID.isEmpty();
    }
}
