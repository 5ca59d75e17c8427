/*
 * Robolectric test of FileHandlerActivity.getScaledBitamp. writeJpeg saves a solid red JPEG of a
 * given size into a per-test temporary folder and stamps an EXIF orientation into the file. The
 * test checks two things: the longer side is scaled to the requested limit with the aspect ratio
 * kept, and a 90 degree orientation swaps width and height.
 */
package com.evnonex.newlaunchscreen.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileHandlerActivityTest {
    /**
     * The folder and the JPEGs written into it are removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String writeJpeg(int w, int h, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = folder.newFile("photo" + orientation + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The orientation is set on the finished file, and saveAttributes writes it back into that
        // file, so the reader meets the tag as a camera photo would carry it.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file.getPath();
    }

    @Test
    public void scalesLongerSideAndAppliesExifRotation() throws Exception {
        FileHandlerActivity activity = Robolectric.buildActivity(FileHandlerActivity.class).setup().get();

        // 800 by 400 with a limit of 200: the longer side goes from 800 to 200 and the height from
        // 400 to 100.
        Bitmap landscape = activity.getScaledBitamp(writeJpeg(800, 400, ExifInterface.ORIENTATION_NORMAL), 200);
        assertEquals(200, landscape.getWidth());
        assertEquals(100, landscape.getHeight());

        // The same size tagged ROTATE_90 comes back 100 wide and 200 high: scaled and turned
        // upright.
        Bitmap rotated = activity.getScaledBitamp(writeJpeg(800, 400, ExifInterface.ORIENTATION_ROTATE_90), 200);
        assertEquals(100, rotated.getWidth());
        assertEquals(200, rotated.getHeight());
    }
}
