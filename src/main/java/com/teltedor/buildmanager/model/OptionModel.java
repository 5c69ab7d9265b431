/*
 * Models one selectable filter option: a label, a value, a selected flag, a type and a sort order.
 * The label has a setter but no getter, and selected starts as false.
 */
package com.teltedor.buildmanager.model;

/**
 * 描述 资讯预约类型筛选数据模型
 *
 */

public class OptionModel {

    private String label, value;
    private boolean selected;
    private int type, sort;

    public int getType() {
        return type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSort() {
        return sort;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }
}
