/*
 * Holds an entry's id, icon resource and title; only the icon and title have getters.
 */
package com.solsabex.framework.app.fragment.bean;

/**
 * One menu entry of a fragment's title bar.
 */
public class MenuItem {

    private int id;
    private int iconRes;
    private String title;

    public MenuItem(int id, int iconRes, String title) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
