/*
 * Holds one row of the profile menu as a title, a type code and a display value.
 */
package com.brasavik.account.model;

public class MenuItem {

    private String title;
    /**
     * In ProfilePresenterImpl, 1 marks the avatar row and 2 the user-name row.
     */
    private short type;
    private String value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
