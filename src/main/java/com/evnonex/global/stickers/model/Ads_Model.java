/*
 * Holds a promoted app's package id, name, description and its icon and banner URLs, set once by
 * the constructor and read through getters; being Serializable lets it travel inside StickerMain
 * in an intent.
 */
package com.evnonex.global.stickers.model;

import java.io.Serializable;

/**
 * A promoted app: installing it unlocks a category of lock type 3.
 */
public class Ads_Model implements Serializable {
    private String package_id;
    private String name;
    private String description;
    private String icon_url;
    private String banner_url;

    /**
     * No field has a setter, so the values given here stay fixed for the object's life.
     */
    public Ads_Model(String package_id, String name, String description, String icon_url, String banner_url) {
        this.package_id = package_id;
        this.name = name;
        this.description = description;
        this.icon_url = icon_url;
        this.banner_url = banner_url;
    }

    public String getPackage_id() {
        return package_id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getBanner_url() {
        return banner_url;
    }
}
