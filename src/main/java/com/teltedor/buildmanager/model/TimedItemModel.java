/*
 * Holds a title, description, enabled flag and a time in milliseconds. The time is set only
 * through the two-argument constructor and has no getter, and enabled stays false until setEnabled
 * is called.
 */
package com.teltedor.buildmanager.model;

/**
 * 描述 带标题和时间的条目模型
 */
public class TimedItemModel {
    private String title, description;
    private boolean enabled;
    private long timeMillis;


    public TimedItemModel() {
    }

    public TimedItemModel(String title, long timeMillis) {
        this.title = title;
        this.timeMillis = timeMillis;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getDescription() {
        return description;
    }
}
