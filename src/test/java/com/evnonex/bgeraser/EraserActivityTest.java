/*
 * Exercises the eraser screen through real touches and button clicks under Robolectric, with
 * AsyncTasks run at once on the calling thread so each result can be checked straight after the
 * gesture. The start helper opens the screen on a file, lays it out at 1080 x 1920 and keeps the
 * front image view, whose image matrix the stroke helpers use to turn bitmap pixels into screen
 * points. The tests cover erase and repair strokes, reset, the brush and offset sliders, saving
 * and passing the result on, cleanup on back, every tool with no image loaded, zoom gestures, the
 * undo limit and the magic colour tool.
 */
package com.evnonex.bgeraser;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class EraserActivityTest {

    /**
     * Each channel differs from pure red by 15, which lets the threshold tests tell red and
     * near-red apart.
     */
    private static final int NEAR_RED = Color.rgb(240, 10, 10);
    /**
     * Set by start, which every test calls first; front is the layer strokes are applied to.
     */
    private ActivityController<EraserActivity> controller;
    private EraserActivity eraser;
    private ImageView front;

    @Before
    public void setUp() {
        // Without this, AsyncTask work would stay queued and the pixel checks after a stroke would
        // still see the old bitmap.
        EraserTestSupport.runTasksInline();
    }

    private void start(File image) {
        // The image goes in as the intent data URI, and layOut follows so the image matrix is
        // settled before any point is mapped.
        controller = Robolectric.buildActivity(EraserActivity.class,
                new Intent().setData(Uri.fromFile(image))).setup();
        eraser = controller.get();
        EraserTestSupport.layOut(eraser);
        front = (ImageView) eraser.findViewById(R.id.front_iv);
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Where bitmap pixel (x, y) is on the screen. */
    private float[] onScreen(float x, float y) {
        // mapPoints rewrites the array in place, so the same array comes back holding screen
        // coordinates.
        float[] point = {x, y};
        front.getImageMatrix().mapPoints(point);
        return point;
    }

    /** Erase or repair a short stroke through bitmap pixel (x, y), the finger offset below it. */
    private void strokeThrough(float x, float y, int offset) {
        float[] p = onScreen(x, y);
        // The stroke spans 40 px either side of the mapped point and is touched offset px below
        // it; the tests rely on the change landing on bitmap row y, above the finger.
        EraserTestSupport.stroke(front, p[0] - 40, p[0] + 40, p[1] + offset);
    }

    private void click(int id) {
        eraser.findViewById(id).performClick();
        // Idling runs the main-thread work the button posts, such as dialogs and toasts, before
        // the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eraseRepairResetSlidersDoneAndBack() throws Exception {
        start(EraserTestSupport.writeTwoColourImage("photo.png", 200, 200));
        strokeThrough(50, 100, 150);
        // With the default brush the stroke clears pixel (50, 100) but leaves a pixel 20 rows
        // below it red.
        assertEquals(0, Color.alpha(shown(front).getPixel(50, 100)));
        assertEquals(Color.RED, shown(front).getPixel(50, 120));

        click(R.id.repair);
        strokeThrough(50, 100, 150);
        // The repair result is read from the back layer, which holds red at the stroked pixel.
        assertEquals(Color.RED, shown((ImageView) eraser.findViewById(R.id.back_iv)).getPixel(50, 100));
        click(R.id.erase);
        // Back in erase mode, the front layer shows the repaired pixel red again.
        assertEquals(Color.RED, shown(front).getPixel(50, 100));

        strokeThrough(150, 50, 150);
        // Reset asks for confirmation; pressing the positive button of the latest dialog brings
        // back the blue pixel erased at (150, 50).
        click(R.id.reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLUE, shown(front).getPixel(150, 50));

        // A wider brush (95 + 5) and a smaller finger offset (20).
        ((SeekBar) eraser.findViewById(R.id.brush_size)).setProgress(95);
        ((SeekBar) eraser.findViewById(R.id.cursor_seek)).setProgress(20);
        // With offset 20 the finger sits close to the target, and the wider brush clears pixel
        // (150, 58), 8 rows below the stroke line.
        strokeThrough(150, 50, 20);
        assertEquals(0, Color.alpha(shown(front).getPixel(150, 58)));

        click(R.id.done);
        // Done writes the result under external storage and hands its file URI to the merge
        // screen.
        File saved = new File(Environment.getExternalStorageDirectory(), "BackgroundRemover/finalimage2.png");
        Intent merge = shadowOf(eraser).getNextStartedActivity();
        assertEquals(ImageMerseActivity.class.getName(), merge.getComponent().getClassName());
        assertEquals(Uri.fromFile(saved), merge.getData());
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        // The saved PNG keeps both the erased transparency and the repaired red.
        assertEquals(0, Color.alpha(result.getPixel(150, 58)));
        assertEquals(Color.RED, result.getPixel(50, 100));

        // Back asks the media store to delete the saved file by its canonical path, then finishes
        // the activity.
        eraser.onBackPressed();
        ShadowContentResolver resolver = shadowOf(eraser.getApplicationContext().getContentResolver());
        // The first delete statement recorded by the content resolver shadow is the one back
        // issued.
        ShadowContentResolver.DeleteStatement delete = resolver.getDeleteStatements().get(0);
        assertEquals(MediaStore.Files.getContentUri("external"), delete.getUri());
        assertEquals(saved.getCanonicalPath(), delete.getSelectionArgs()[0]);
        assertTrue(eraser.isFinishing());
        // Taken before destroy so that recycling of this same bitmap can be checked after
        // teardown.
        Bitmap shown = shown(front);
        controller.destroy();
        assertTrue(shown.isRecycled());
    }

    @Test
    public void withNoImageLoadedTheToolsDoNotCrash() throws Exception {
        // The file does not exist, so the screen opens with no bitmap, and each tool is then used
        // in turn to show that none of them throws.
        start(new File(Environment.getExternalStorageDirectory(), "DCIM/missing.png"));
        click(R.id.adjust);
        ((SeekBar) eraser.findViewById(R.id.brush_size)).setProgress(60);
        click(R.id.repair);
        click(R.id.done);
        click(R.id.magic);
        SeekBar threshold = (SeekBar) eraser.findViewById(R.id.threshold_seek);
        // The threshold bar is touched rather than set, so its start and stop tracking callbacks
        // also run.
        EraserTestSupport.touch(threshold, MotionEvent.ACTION_DOWN, 10, 10);
        EraserTestSupport.touch(threshold, MotionEvent.ACTION_UP, 10, 10);
        click(R.id.zoom);
        // With nothing loaded, done opens no screen.
        assertNull(shadowOf(eraser).getNextStartedActivity());
    }

    @Test
    public void zoomPansAndPinchesAllLayersTogether() throws Exception {
        start(EraserTestSupport.writeTwoColourImage("photo.png", 200, 200));
        click(R.id.repair);
        click(R.id.zoom);
        float[] before = values(front.getImageMatrix());
        // One finger pans by (100, 50); a second finger then joins at (700, 850), the pair spreads
        // out, and both fingers lift.
        EraserTestSupport.touch(front, MotionEvent.ACTION_DOWN, 500, 800);
        EraserTestSupport.touch(front, MotionEvent.ACTION_MOVE, 600, 850);
        // The pointer index is packed into the action bits so the event reports pointer 1 going
        // down.
        EraserTestSupport.touch2(front, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                600, 850, 700, 850);
        EraserTestSupport.touch2(front, MotionEvent.ACTION_MOVE, 550, 850, 750, 850);
        EraserTestSupport.touch2(front, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                550, 850, 750, 850);
        EraserTestSupport.touch(front, MotionEvent.ACTION_UP, 550, 850);

        float[] after = values(front.getImageMatrix());
        // The scale doubles because the gap between the fingers grows from 100 px (600 to 700) to
        // 200 px (550 to 750).
        assertEquals(2 * before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 1e-3);
        // Panned by (100, 50), then doubled around the fingers' centre (650, 850).
        assertEquals(650 + 2 * (before[Matrix.MTRANS_X] + 100 - 650), after[Matrix.MTRANS_X], 1e-2);
        // All three layers must carry the same matrix so the erased pixels stay lined up with the
        // back and transparent layers.
        assertArrayEquals(after, values(((ImageView) eraser.findViewById(R.id.back_iv)).getImageMatrix()), 1e-3f);
        assertArrayEquals(after, values(((ImageView) eraser.findViewById(R.id.trans_iv)).getImageMatrix()), 1e-3f);
    }

    private static float[] values(Matrix matrix) {
        // Copies the nine matrix entries so matrices can be compared element by element.
        float[] v = new float[9];
        matrix.getValues(v);
        return v;
    }

    @Test
    public void undoGoesBackSixStepsAtMost() throws Exception {
        start(EraserTestSupport.writeTwoColourImage("photo.png", 200, 200));
        // Seven strokes, each 20 rows lower than the last: rows 20, 40, and so on up to 140.
        for (int i = 0; i < 7; i++) {
            strokeThrough(50, 20 + 20 * i, 150);
        }
        // Five undos step back from the state after stroke seven to the state after stroke two, so
        // row 40 stays clear and row 60 is red again.
        for (int i = 0; i < 5; i++) {
            click(R.id.undoimage);
        }
        // The oldest state kept is the one after the second stroke.
        assertEquals(0, Color.alpha(shown(front).getPixel(50, 40)));
        assertEquals(Color.RED, shown(front).getPixel(50, 60));
        // A sixth undo finds no older state: it only shows a toast and leaves the pixels as they
        // were.
        click(R.id.undoimage);
        assertEquals("Can't undo more.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Color.alpha(shown(front).getPixel(50, 40)));
    }

    /** Red, near-red (240, 10, 10) and blue bands, side by side. */
    private File threeBands() throws Exception {
        // A 300 x 100 bitmap split at x = 100 and x = 200 into three 100 px bands.
        Bitmap bitmap = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(NEAR_RED);
        canvas.drawRect(100, 0, 200, 100, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(200, 0, 300, 100, paint);
        return EraserTestSupport.writeImage("bands.png", bitmap);
    }

    private EraserActivity.MagicTool magic() {
        click(R.id.magic);
        // The magic tool view is the first child of its layout once the magic button has been
        // clicked.
        return (EraserActivity.MagicTool) ((RelativeLayout) eraser.findViewById(R.id.magictool_layout)).getChildAt(0);
    }

    private static void tap(EraserActivity.MagicTool tool, float x, float y) {
        // A tap is a down and an up at one point, and touch idles the looper after each.
        EraserTestSupport.touch(tool, MotionEvent.ACTION_DOWN, x, y);
        EraserTestSupport.touch(tool, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void magicClearsTheTappedColourWithinTheThreshold() throws Exception {
        start(threeBands());
        EraserActivity.MagicTool tool = magic();
        ((SeekBar) eraser.findViewById(R.id.threshold_seek)).setProgress(0);
        tap(tool, 10, 10);
        assertEquals(0, Color.alpha(tool.getimage().getPixel(99, 99)));
        assertEquals(NEAR_RED, tool.getimage().getPixel(100, 0));

        ((SeekBar) eraser.findViewById(R.id.threshold_seek)).setProgress(15);
        tap(tool, 120, 50);
        assertEquals(0, Color.alpha(tool.getimage().getPixel(199, 99)));
        assertEquals(Color.BLUE, tool.getimage().getPixel(200, 0));
    }

    @Test
    public void magicOnAnAreaAlreadyClearedEndsAndChangesNothing() throws Exception {
        start(threeBands());
        EraserActivity.MagicTool tool = magic();
        ((SeekBar) eraser.findViewById(R.id.threshold_seek)).setProgress(0);
        tap(tool, 10, 10);
        // Snapshot of all 300 x 100 pixels with a row stride of 300, taken after the red band is
        // cleared.
        int[] before = new int[300 * 100];
        tool.getimage().getPixels(before, 0, 300, 0, 0, 300, 100);
        ((SeekBar) eraser.findViewById(R.id.threshold_seek)).setProgress(95);
        // The tap lands on the area already made transparent, so even a high threshold must change
        // nothing.
        tap(tool, 10, 10);
        int[] after = new int[300 * 100];
        tool.getimage().getPixels(after, 0, 300, 0, 0, 300, 100);
        assertTrue(Arrays.equals(before, after));
    }
}
