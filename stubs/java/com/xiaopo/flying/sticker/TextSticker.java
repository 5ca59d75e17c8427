/*
 * Draws text inside a drawable that sets the sticker's size: resizeText steps down by 1 sp from
 * the maximum until the text fits nine tenths of the drawable or reaches 6 sp, and draw (resizing
 * first if needed) centres it vertically under the sticker's matrix.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Stand-in for the xiaopo StickerView library's TextSticker: text laid out inside a drawable (the
 * drawable gives the sticker its size), at the largest size up to the maximum that fits.
 */
public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final float density;
    private Drawable drawable;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private float maxTextSize;
    private StaticLayout layout;

    public TextSticker(Context context) {
        density = context.getResources().getDisplayMetrics().scaledDensity;
        maxTextSize = 32 * density;
        paint.setTextSize(maxTextSize);
    }

    public TextSticker setDrawable(Drawable drawable) {
        this.drawable = drawable;
        drawable.setBounds(0, 0, getWidth(), getHeight());
        return this;
    }

    public TextSticker setText(String text) {
        this.text = text == null ? "" : text;
        return this;
    }

    /** The largest text size, in sp. */
    public TextSticker setMaxTextSize(float size) {
        maxTextSize = size * density;
        paint.setTextSize(maxTextSize);
        return this;
    }

    public TextSticker setTextColor(int color) {
        paint.setColor(color);
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        return this;
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    /** Shrinks the text until it fits the drawable (or reaches 6 sp). */
    public TextSticker resizeText() {
        int width = Math.max(1, getWidth() * 9 / 10);
        int height = getHeight() * 9 / 10;
        float size = maxTextSize;
        while (true) {
            paint.setTextSize(size);
            layout = new StaticLayout(text, paint, width, alignment, 1f, 0f, false);
            if (layout.getHeight() <= height && widest(layout) <= width || size <= 6 * density) {
                return this;
            }
            size -= density;
        }
    }

    private static float widest(StaticLayout layout) {
        float widest = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            widest = Math.max(widest, layout.getLineWidth(i));
        }
        return widest;
    }

    @Override
    public void draw(Canvas canvas) {
        if (layout == null) {
            resizeText();
        }
        canvas.save();
        canvas.concat(matrix);
        if (drawable != null) {
            drawable.draw(canvas);
        }
        canvas.translate(getWidth() / 20f, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return drawable == null ? 0 : drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable == null ? 0 : drawable.getIntrinsicHeight();
    }
}
