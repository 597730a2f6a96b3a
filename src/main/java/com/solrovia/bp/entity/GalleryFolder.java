package com.solrovia.bp.entity;

import java.util.ArrayList;
import java.util.List;

/** A gallery folder: its images' URLs. */
public class GalleryFolder {
    public List<String> files = new ArrayList<>();
}
