package com.evnonex.photoeditorformen.util;

import android.content.Context;
import android.util.AttributeSet;

import com.alnoza.templates.Utils_Classes.CircularImageView;

/**
 * The colour swatch of the hair and skin palettes: the templates' circular image view under the
 * editor's name.
 */
public class CircularImageView1 extends CircularImageView {

    public CircularImageView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
