/*
 * Describes one image by its URL, thumbnail URL, title, remark, sort position and an array of
 * tags, each with a getter and a setter.
 */
package com.teltedor.buildmanager.model;

/**
 * 描述 图片模型
 */
public class ImageModel {
    private String url, thumbUrl, title, remark;
    /**
     * sort is 0 until setSort is called.
     */
    private int sort;
    private String[] tags;

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The array reference is kept, not copied, so getTags returns the same array the caller passed
     * in, and changes made through either side are shared.
     */
    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getSort() {
        return sort;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String[] getTags() {
        return tags;
    }
}
