package com.evnonex.global.stickers.model;

import java.io.Serializable;

/**
 * One category as the stickers server sends it: its lock type, banner, stickers and the apps it
 * promotes. Serializable, so it travels to StoreStickersService in an intent.
 */
public class StickerMain implements Serializable {
    private int cat_id;
    private int lock;
    private String banner_image;
    private StickerItem[] items;
    private Ads_Model[] ads;

    public int getCat_Id() {
        return cat_id;
    }

    public int getLock() {
        return lock;
    }

    public String getBanner_Image() {
        return banner_image;
    }

    public StickerItem[] getItems() {
        return items;
    }

    public Ads_Model[] getAds() {
        return ads;
    }
}
