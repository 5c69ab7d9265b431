/*
 * Carries a gallery's title, description, list of image strings and an index, with a getter and a
 * setter for each.
 */
package com.teltedor.buildmanager.model;

import java.util.List;

/**
 * 描述 相册数据模型类
 */
public class GalleryModel {
    private String title, description;
    private List<String> images;
    private int index;

    public int getIndex() {
        return index;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The list is stored as passed, so later changes the caller makes to it show through
     * getImages.
     */
    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getImages() {
        return images;
    }
}
