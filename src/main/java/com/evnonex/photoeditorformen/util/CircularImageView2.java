package com.evnonex.photoeditorformen.util;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The selection mark laid over the chosen swatch of the hair and skin palettes.
 */
public class CircularImageView2 extends AppCompatImageView {

    public CircularImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
