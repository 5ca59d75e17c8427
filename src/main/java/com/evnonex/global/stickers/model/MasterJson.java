package com.evnonex.global.stickers.model;

/**
 * The stickers server's master JSON: every sticker category.
 */
public class MasterJson {
    private MasterCategory[] categories;

    public MasterCategory[] getCategories() {
        return categories;
    }
}
