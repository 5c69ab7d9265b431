/*
 * Plain mutable holder of three int fields and two String fields, each set through its setter with
 * no checks. The ints start at 0 and the Strings at null until their setters run, so an unset
 * value can't be told apart from an explicit 0.
 */
package com.teltedor.buildmanager.model;

public class ProjectSummary {

    private int id;

    private String title;

    private int pages;

    private String name;

    private int count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }
}
