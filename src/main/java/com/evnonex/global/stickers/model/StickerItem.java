package com.evnonex.global.stickers.model;

import java.io.Serializable;

/**
 * One sticker: the URL of its image.
 */
public class StickerItem implements Serializable {
    private String image_url;

    public StickerItem(String image_url) {
        this.image_url = image_url;
    }

    public String getImage_url() {
        return image_url;
    }
}
