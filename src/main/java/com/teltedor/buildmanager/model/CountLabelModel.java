/*
 * Pairs a text label with an integer count, each kept in a plain field with a getter and a setter.
 */
package com.teltedor.buildmanager.model;

public class CountLabelModel {
    private String label;
    private int count;

    public int getCount() {
        return count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getLabel() {
        return label;
    }
}
