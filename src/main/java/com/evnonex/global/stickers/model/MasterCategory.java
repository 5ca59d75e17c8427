package com.evnonex.global.stickers.model;

/**
 * One category of the master JSON. lock is the category's lock type: 0 free, 1 unlocked by the
 * download step, 2 locked, 3 unlocked by installing a promoted app.
 */
public class MasterCategory {
    private int cat_id;
    private String name;
    private String banner_image;
    private int count;
    private int lock;

    public int getCat_Id() {
        return cat_id;
    }

    public String getName() {
        return name;
    }

    public String getBanner_Image() {
        return banner_image;
    }

    public int getCount() {
        return count;
    }

    public int getLock() {
        return lock;
    }
}
