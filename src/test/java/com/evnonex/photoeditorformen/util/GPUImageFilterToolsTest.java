/*
 * Checks, for each adjustable filter type, where its 0 to 100 percent scale leaves a picture
 * unchanged and which way it moves the colour elsewhere. Each check filters a flat 9x9 picture and
 * reads one corner pixel.
 */
package com.evnonex.photoeditorformen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evnonex.photoeditorformen.util.GPUImageFilterTools.FilterAdjuster;
import com.evnonex.photoeditorformen.util.GPUImageFilterTools.FilterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

@RunWith(RobolectricTestRunner.class)
public class GPUImageFilterToolsTest {
    /**
     * Mid-range channels with red on top, so brightening, darkening, greying and colour shifts all
     * show; the channel sum is 320.
     */
    private static final int DULL_RED = Color.rgb(150, 90, 80);

    /** The corner pixel of a 9x9 picture of DULL_RED after the filter at the slider's percent. */
    private static int corner(FilterType type, int percent) {
        GPUImageFilter filter = GPUImageFilterTools.createFilterForType(RuntimeEnvironment.getApplication(), type);
        // Set before apply, so the filtered result reflects the percent.
        new FilterAdjuster(filter).adjust(percent);
        Bitmap bitmap = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(DULL_RED);
        return filter.apply(bitmap).getPixel(0, 0);
    }

    private static int sum(int c) {
        // The channel total serves as a rough brightness: 150 + 90 + 80 = 320 for DULL_RED.
        return Color.red(c) + Color.green(c) + Color.blue(c);
    }

    @Test
    public void adjusterRanges() {
        // Two-way effects keep the picture at 50.
        for (FilterType type : new FilterType[]{FilterType.BRIGHTNESS, FilterType.CONTRAST, FilterType.SATURATION,
                FilterType.SHARPEN, FilterType.WHITE_BALANCE}) {
            // type.name() labels a failure with the filter that changed the picture.
            assertEquals(type.name(), DULL_RED, corner(type, 50));
        }
        assertTrue(sum(corner(FilterType.BRIGHTNESS, 25)) < sum(DULL_RED));
        assertTrue(sum(corner(FilterType.BRIGHTNESS, 75)) > sum(DULL_RED));
        assertTrue(Color.red(corner(FilterType.CONTRAST, 100)) > 150);
        int grey = corner(FilterType.SATURATION, 0);
        // Saturation 0 leaves three equal channels, a pure grey.
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        assertTrue(Color.red(corner(FilterType.WHITE_BALANCE, 100)) > 150);
        // White balance raises red above 150 at 100 and keeps blue above its starting 80 at 0.
        assertTrue(Color.blue(corner(FilterType.WHITE_BALANCE, 0)) > 80);
        // Hue turns once round: both ends keep the picture, the middle turns it.
        assertEquals(DULL_RED, corner(FilterType.HUE, 0));
        assertEquals(DULL_RED, corner(FilterType.HUE, 100));
        assertNotEquals(DULL_RED, corner(FilterType.HUE, 50));
        // One-way effects keep the picture at 0 and act at their top.
        assertEquals(DULL_RED, corner(FilterType.HIGHLIGHT_SHADOW, 0));
        assertTrue(sum(corner(FilterType.HIGHLIGHT_SHADOW, 100)) > sum(DULL_RED));
        assertEquals(DULL_RED, corner(FilterType.VIGNETTE, 0));
        assertTrue(sum(corner(FilterType.VIGNETTE, 50)) < sum(DULL_RED));
    }
}
