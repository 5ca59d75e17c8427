/*
 * Exercises the crop screen. A traced closed outline is confirmed in a dialog, cut out, saved
 * under BackgroundRemover and handed to EraserActivity. Without an outline, Cut shows a toast and
 * Next saves the whole image. Reset clears the traced points, and destroy recycles the view's
 * bitmap. A second test builds a SomeView from an attribute set, which has no bitmap, and checks
 * that a cut starts nothing. setUp makes background tasks run inline, so results can be checked
 * right after each click.
 */
package com.evnonex.bgeraser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.evnonex.newlaunchscreen.utils.MainAppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CropActivityTest {

    /**
     * The file the cut is expected at, compared with the data Uri given to the eraser.
     */
    private final File cropped = new File(Environment.getExternalStorageDirectory(),
            "BackgroundRemover/CropedImage.png");

    @Before
    public void setUp() {
        EraserTestSupport.runTasksInline();
    }

    @Test
    public void aClosedOutlineIsCutOutAndTheButtonsDoWhatTheirCodeSays() throws Exception {
        File photo = EraserTestSupport.writeTwoColourImage("photo.png", 400, 300);
        ActivityController<CropActivity> controller = Robolectric.buildActivity(CropActivity.class,
                new Intent().putExtra("image", photo.getPath())).setup();
        CropActivity screen = controller.get();
        EraserTestSupport.layOut(screen);
        SomeView someView = (SomeView) ((RelativeLayout) screen.findViewById(R.id.someviewlayout)).getChildAt(0);

        // The image is fitted to 1080 x 810; trace a circle and come back to its start.
        traceAndCut(someView);

        Intent eraser = shadowOf(screen).getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), eraser.getComponent().getClassName());
        assertEquals(Uri.fromFile(cropped), eraser.getData());
        Bitmap cut = BitmapFactory.decodeFile(cropped.getPath());
        // (440, 405) is 100 px from the circle's centre (540, 405), inside the radius of 200, so
        // it keeps its red.
        assertEquals(Color.RED, cut.getPixel(440, 405));
        // (50, 700) is about 572 px from the centre, since √(490² + 295²) ≈ 572, which is outside
        // the circle, so it is cut to transparent.
        assertEquals(0, Color.alpha(cut.getPixel(50, 700)));
        assertEquals(0, someView.points.size());

        // Without an outline, Cut asks for one and Next saves the whole image.
        screen.findViewById(R.id.cutImageWithLine).performClick();
        // Runs the posted click work so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please select a specific area to crop.", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.nextDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File whole = new File(MainAppUtils.APP_FOLDER, "CropedImage.png");
        assertEquals(Uri.fromFile(whole), shadowOf(screen).getNextStartedActivity().getData());
        // With nothing cut, the same point (50, 700) is red in the whole saved image.
        assertEquals(Color.RED, BitmapFactory.decodeFile(whole.getPath()).getPixel(50, 700));

        EraserTestSupport.stroke(someView, 100, 300, 100);
        screen.findViewById(R.id.resetCutImage).performClick();
        assertEquals(0, someView.points.size());
        controller.destroy();
        // Destroying the activity recycles the view's bitmap.
        assertTrue(someView.mybitmap.isRecycled());
    }

    /**
     * Traces 40 points of a circle of radius 200 around (540, 405), in 9° steps from the start
     * (740, 405) and back to it so the outline closes, then answers yes in the confirmation
     * dialog.
     */
    private static void traceAndCut(View view) {
        EraserTestSupport.touch(view, MotionEvent.ACTION_DOWN, 740, 405);
        for (int i = 1; i < 40; i++) {
            double a = 2 * Math.PI * i / 40;
            EraserTestSupport.touch(view, MotionEvent.ACTION_MOVE,
                    (float) (540 + 200 * Math.cos(a)), (float) (405 + 200 * Math.sin(a)));
        }
        EraserTestSupport.touch(view, MotionEvent.ACTION_MOVE, 740, 405);
        EraserTestSupport.touch(view, MotionEvent.ACTION_UP, 740, 405);
        ShadowDialog.getLatestDialog().findViewById(R.id.pic_dialog_yes).performClick();
    }

    @Test
    public void aViewFromALayoutHasNoImageToCut() {
        // As inflated from a layout: the attribute-set constructor, so no bitmap.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The attribute-set constructor, which loads no bitmap, so the following cut must start no
        // activity.
        SomeView someView = new SomeView(host, Robolectric.buildAttributeSet().build());
        host.setContentView(someView);
        EraserTestSupport.layOut(host);
        EraserTestSupport.draw(host);
        traceAndCut(someView);
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
