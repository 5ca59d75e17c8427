package com.xiaopo.flying.sticker;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the xiaopo StickerView library's BitmapStickerIcon: a drawable sticker that is also
 * used for the control icons at a corner of the chosen sticker (position 0 left top, 1 right top,
 * 2 left bottom, 3 right bottom; other values only as a plain sticker).
 */
public class BitmapStickerIcon extends DrawableSticker {
    final int position;

    public BitmapStickerIcon(Drawable drawable, int position) {
        super(drawable);
        this.position = position;
    }
}
