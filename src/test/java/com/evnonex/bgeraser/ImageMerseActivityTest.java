/*
 * Runs the merge screen on a cut-out, picks a background through the picker result, drags the
 * cut-out with one finger, saves, and checks the shared file. The cut-out is a 200 x 200
 * transparent bitmap with a red square in its middle and the background is a green 400 x 400
 * image. The saved PNG is read back to see where the red landed.
 */
package com.evnonex.bgeraser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.photo.sharekit.Photoshare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ImageMerseActivityTest {

    @Test
    public void theCutOutIsMovedOnThePickedBackgroundSavedAndShared() throws Exception {
        Bitmap cutout = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(cutout).drawRect(50, 50, 150, 150, red);
        File cutoutFile = EraserTestSupport.writeImage("finalimage2.png", cutout);
        // The cut-out is passed in as intent data, the same way the eraser hands on its result.
        ImageMerseActivity merge = Robolectric.buildActivity(ImageMerseActivity.class,
                new Intent().setData(Uri.fromFile(cutoutFile))).setup().get();
        ShadowActivity shadow = shadowOf(merge);

        merge.findViewById(R.id.merse_background).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Bitmap green = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        File background = EraserTestSupport.writeImage("background.png", green);
        // Returning the picked file as an OK result is what sets the background.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(background)));

        EraserTestSupport.layOut(merge);
        // Draws the screen once after layout, before any touch reaches the views.
        EraserTestSupport.draw(merge);
        // The view moved by touch is the second child of the merge frame.
        View sandbox = ((FrameLayout) merge.findViewById(R.id.merse_frame)).getChildAt(1);
        // The finger starts at (540, 876) and moves 200 px to the right in two 100 px steps.
        EraserTestSupport.touch(sandbox, MotionEvent.ACTION_DOWN, 540, 876);
        EraserTestSupport.touch(sandbox, MotionEvent.ACTION_MOVE, 640, 876);
        EraserTestSupport.touch(sandbox, MotionEvent.ACTION_MOVE, 740, 876);
        EraserTestSupport.touch(sandbox, MotionEvent.ACTION_UP, 740, 876);
        // Once a background is picked and the cut-out moved, both hints are hidden.
        assertEquals(View.GONE, merge.findViewById(R.id.merse_hint_pick).getVisibility());
        assertEquals(View.GONE, merge.findViewById(R.id.merse_hint_move).getVisibility());

        merge.findViewById(R.id.merse_save).performClick();
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Photoshare.class.getName(), share.getComponent().getClassName());
        // The shared data is a file URI, so its path can be decoded directly.
        File saved = new File(share.getData().getPath());
        assertEquals("BackgroundRemover", saved.getParentFile().getName());
        Bitmap merged = BitmapFactory.decodeFile(saved.getPath());
        // The cut-out (drawn at half size, centred) now sits 200 px to the right.
        assertEquals(Color.RED, merged.getPixel(740, 876));
        // The starting spot now shows the green background, so the cut-out moved rather than being
        // copied.
        assertEquals(Color.GREEN, merged.getPixel(540, 876));
        assertTrue(saved.getName().endsWith(".png"));
    }
}
