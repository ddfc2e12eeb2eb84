/*
 * A plain mutable holder. All three fields start as 0 or null and are filled through setters, and
 * nothing checks that id values are unique.
 */
package com.zenvizo.xtreamproiptv.models;

import android.graphics.drawable.Drawable;

/**
 * One entry of a menu list (profile and about screens): an id handed back on selection, its title
 * and its icon.
 */
public final class MenuItemModel {
    private int id;
    private String title;
    private Drawable icon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
