package com.branoza.tracking.sts.model;

/**
 * One row of the profile menu: its name, id and icon.
 */
public class ProfileMenus {
    private String item_name;
    private int item_id;
    private int drawable;

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }
}
