/*
 * Drives the editor's photo tools under Robolectric. Most tests write a flat grey, gradient or
 * striped PNG, start EditorActivity on it, close the sticker panel and click one tool entry. They
 * then work the fragment that appears in the edit container with synthetic touches, clicks and
 * seek-bar changes. Results are read by drawing views into bitmaps or by taking the bitmap the
 * editor shows, and are compared pixel by pixel or by the largest step along a row. open sets
 * editor and tool, which find, done and current need. After each step that posts work, the test
 * advances the main looper itself through idle, tap or waitFor, and waitFor also sleeps so
 * background tasks can finish.
 */
package com.evnonex.photoeditorformen.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.evnonex.global.stickers.api.ApiClient;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.activities.EditorActivity;

import com.evnonex.stubserver.LocalServer;
import com.talrinia.android.ImageViewTouchAndDraw;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The six tool screens, each opened from its entry in the editor as DetailedStickerAdsActivity
 * starts it, with a photo the test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {
    /**
     * Opaque mid-grey, 0x80 per channel: the flat photo, and the value an untouched pixel must
     * keep.
     */
    private static final int GREY = 0xFF808080;
    private EditorActivity editor;
    /**
     * Set by open to the fragment in edit_fragment_layout after the entry click; find and done
     * read it.
     */
    private Fragment tool;

    /**
     * Runs before every test: starts LocalServer and points the static ApiClient.BASE_URL at its
     * stickers/ path.
     */
    @Before
    public void pointAtLocalServer() throws Exception {
        LocalServer.start();
        ApiClient.BASE_URL = LocalServer.url("stickers/");
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the tool's AsyncTask finish on its thread, then runs what it posted. */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds, each with 50 ms of real sleep for background threads and 50 ms of main
        // clock for what they post. That is about 20 s in all, after which the assert fails the
        // test.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    private void open(Bitmap photo, int entry) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality, so the editor loads exactly the test's
            // pixels.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, EditorActivity.class)
                .putExtra("editOptions", new String[]{"ADJUST", "FILTERS", "TEXT", "STICKERS", "CROP", "ROTATE", "FOCUS"})
                .putExtra("image_path", file.getPath())
                .putExtra("sticker_category", 1);
        // setup() runs create, start and resume, so the views exist for the lookups below.
        editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        idle();
        // Each click is followed by idle so its posted work, such as the fragment transaction,
        // runs before the next lookup.
        editor.findViewById(R.id.floating_sticker_frag_close).performClick();
        idle();
        editor.findViewById(entry).performClick();
        idle();
        tool = editor.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout);
        assertNotNull(tool);
    }

    private View find(int id) {
        return tool.getView().findViewById(id);
    }

    /**
     * One pointer at the current time with no meta state, sent through dispatchTouchEvent so touch
     * listeners see it too; the event is recycled after dispatch.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * DOWN at x1, ten MOVEs at tenths of the way, then UP at x2. For a drag from 50 to 150 the
     * moves land at 60, 70 and so on up to 150.
     */
    private static void stroke(View v, float x1, float y, float x2) {
        touch(v, MotionEvent.ACTION_DOWN, x1, y);
        for (int i = 1; i <= 10; i++) {
            touch(v, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y);
        }
        touch(v, MotionEvent.ACTION_UP, x2, y);
    }

    /** What the view (with what is drawn over it in its parent) shows, in the view's pixels. */
    private static Bitmap shot(View v) {
        // Draws the whole parent, so views stacked over v appear too; the bitmap has the parent's
        // size.
        View area = (View) v.getParent();
        Bitmap b = Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888);
        area.draw(new Canvas(b));
        return b;
    }

    /** The picture the editor shows now. */
    private Bitmap shown() {
        // done compares this bitmap object with an earlier one to tell that the editor set a new
        // picture.
        ImageView view = editor.findViewById(R.id.edit_imageview);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Inverting the image matrix maps view points to photo pixels. Under a scale of 2 and a 50 px
     * shift down, (140, 110) becomes (70, 30).
     */
    private static float[] toBitmap(ImageView v, float x, float y) {
        Matrix inverse = new Matrix();
        v.getImageMatrix().invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p;
    }

    /**
     * Gives 0 for any grey and 70 for rgb(150, 90, 80), so a high value means colour was painted
     * on the grey photo.
     */
    private static int spread(int c) {
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        return Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Columns 0 to 5 are black, 6 to 11 white, and so on. Each edge is a 255 step in red, and all
     * rows match.
     */
    private static Bitmap stripes(int w, int h) {
        Bitmap b = solid(w, h, Color.WHITE);
        for (int x = 0; x < w; x++) {
            if ((x / 6) % 2 == 0) {
                for (int y = 0; y < h; y++) b.setPixel(x, y, Color.BLACK);
            }
        }
        return b;
    }

    /**
     * Callers pass shown() taken just before the call; the click must close the tool and replace
     * the editor's bitmap.
     */
    private void done(int doneId, Bitmap before) throws InterruptedException {
        find(doneId).performClick();
        waitFor(() -> tool.isRemoving() || !tool.isAdded());
        idle();
        assertNotEquals(before, shown());
    }

    /**
     * Walks a's size; b must be at least as large, or getPixel throws.
     */
    private static int changed(Bitmap a, Bitmap b) {
        int n = 0;
        for (int y = 0; y < a.getHeight(); y++)
            for (int x = 0; x < a.getWidth(); x++)
                if (a.getPixel(x, y) != b.getPixel(x, y)) n++;
        return n;
    }

    /**
     * Half a second of main clock lets work the tap posts with a delay run before the caller
     * checks.
     */
    private static void tap(View v, int x, int y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void blemishTapPatchesTheSpotWithTheBrushSizeUndoAndDone() throws Exception {
        // Column x is grey 64 + x / 2, running from 64 to 163 at x = 199, with a black dot of
        // radius 3 at the centre.
        Bitmap photo = solid(200, 200, GREY);
        Canvas canvas = new Canvas(photo);
        android.graphics.Paint paint = new android.graphics.Paint();
        for (int x = 0; x < 200; x++) {
            paint.setColor(Color.rgb(64 + x / 2, 64 + x / 2, 64 + x / 2));
            canvas.drawLine(x, 0, x, 200, paint);
        }
        paint.setColor(Color.BLACK);
        canvas.drawCircle(100, 100, 3, paint);
        open(photo, R.id.text_blemish);
        com.evnonex.photoeditorformen.view.ImageViewSpotSingleTap view =
                (com.evnonex.photoeditorformen.view.ImageViewSpotSingleTap) find(R.id.blemish_removal_view);
        // The photo's centre, mapped through the view's matrix to where the dot shows on screen.
        float[] spot = {view.getDrawable().getIntrinsicWidth() / 2f, view.getDrawable().getIntrinsicHeight() / 2f};
        view.getImageViewMatrix().mapPoints(spot);
        int x = (int) spot[0], y = (int) spot[1];
        Bitmap original = shot(view);
        assertTrue(Color.red(original.getPixel(x, y)) < 0x20);

        tap(view, x, y);
        Bitmap small = shot(view);
        find(R.id.undo_blemish).performClick();
        assertTrue(Color.red(shot(view).getPixel(x, y)) < 0x20);

        ((SeekBar) find(R.id.blemish_intensity_seekbar)).setProgress(20);
        // At brush size 20 the same tap must lighten the dot and change over four times as many
        // pixels as the default patch, which was kept in small before the undo.
        tap(view, x, y);
        Bitmap large = shot(view);
        assertTrue(Color.red(large.getPixel(x, y)) > 0x50);
        assertTrue(changed(original, large) > 4 * changed(original, small));

        done(R.id.img_blemish_done, shown());
        assertTrue(Color.red(shown().getPixel(x, y)) > 0x50);
    }

    @Test
    public void hairColourSwatchDrawEraseBrushCompareAndDone() throws Exception {
        open(solid(200, 200, GREY), R.id.text_haircolor);
        View fg = find(R.id.haircolor_imageview_foreground);
        find(5).performClick();
        assertEquals(View.VISIBLE, find(105).getVisibility());
        assertEquals(View.INVISIBLE, find(100).getVisibility());
        ((SeekBar) find(R.id.haircolor_brushsize_seekbar)).setProgress(50);
        int w = fg.getWidth(), y = fg.getHeight() / 4;

        // A touch down alone places the finger-point cursor, with its left margin 40 px left of
        // the touch.
        touch(fg, MotionEvent.ACTION_DOWN, w / 4, y);
        RelativeLayout.LayoutParams cursor = (RelativeLayout.LayoutParams) find(R.id.haircolor_fingerpoint).getLayoutParams();
        assertEquals(w / 4 - 40, cursor.leftMargin);
        stroke(fg, w / 4, y, 3 * w / 4);
        Bitmap painted = shot(fg);
        // At brush size 50 the paint reaches 25 px below the stroke row but not 70 px.
        assertTrue(spread(painted.getPixel(w / 2, y)) > 60);
        assertTrue(spread(painted.getPixel(w / 2, y + 25)) > 60);
        assertEquals(GREY, painted.getPixel(w / 2, y + 70));

        View compare = find(R.id.comapre_hair_color);
        // Holding compare shows the grey; releasing it restores the painted colour exactly.
        touch(compare, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(GREY, shot(fg).getPixel(w / 2, y));
        touch(compare, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(painted.getPixel(w / 2, y), shot(fg).getPixel(w / 2, y));

        find(R.id.text_hair_erase).performClick();
        stroke(fg, w / 4, y, 3 * w / 4);
        assertEquals(GREY, shot(fg).getPixel(w / 2, y));

        find(R.id.text_hair_draw).performClick();
        stroke(fg, w / 4, 2 * y, 3 * w / 4);
        // The second stroke's midpoint in photo pixels, where the saved picture is read.
        float[] p = toBitmap((ImageView) fg, w / 2, 2 * y);
        done(R.id.img_haircolor_done, shown());
        assertEquals(painted.getPixel(w / 2, y), shown().getPixel((int) p[0], (int) p[1]));
        assertEquals(GREY, shown().getPixel((int) p[0], (int) p[1] - y));
    }

    @Test
    public void skinColourSwatchPaintsAndDoneHandsTheFileBack() throws Exception {
        open(solid(200, 200, GREY), R.id.text_skincolor);
        View fg = find(R.id.skincolor_imageview_foreground);
        assertNotNull(find(14));
        assertNull(find(15));
        find(13).performClick();
        int w = fg.getWidth(), y = fg.getHeight() / 4;
        stroke(fg, w / 4, y, 3 * w / 4);
        int painted = shot(fg).getPixel(w / 2, y);
        // The chosen swatch paints a dark warm tone: red under 0x70 and more than 16 above blue.
        assertTrue(Color.red(painted) < 0x70 && Color.red(painted) > Color.blue(painted) + 16);
        assertEquals(GREY, shot(fg).getPixel(w / 2, 2 * y));
        float[] p = toBitmap((ImageView) fg, w / 2, y);
        done(R.id.img_skincolor_done, shown());
        int result = shown().getPixel((int) p[0], (int) p[1]);
        // The saved colour may differ from the on-screen one by at most 2 in red and in blue.
        assertTrue(Math.abs(Color.red(result) - Color.red(painted)) <= 2 && Math.abs(Color.blue(result) - Color.blue(painted)) <= 2);
    }

    /** The largest step between neighbouring pixels of a row: smoothing lowers it. */
    private static int sharpness(Bitmap b, int y, int x1, int x2) {
        int max = 0;
        // Each step compares x with x + 1, so column x2 is read too.
        for (int x = x1; x < x2; x++) max = Math.max(max, Math.abs(Color.red(b.getPixel(x + 1, y)) - Color.red(b.getPixel(x, y))));
        return max;
    }

    @Test
    public void smoothAutoManualCompareAndDone() throws Exception {
        open(stripes(200, 200), R.id.text_smooth);
        ImageView bg = (ImageView) find(R.id.smooth_imageview_background);
        View fg = find(R.id.smooth_imageview_foreground);
        View compareButton = find(R.id.compare_smooth);
        // The background is set later, so measuring waits for its drawable.
        waitFor(() -> bg.getDrawable() != null);
        int w = fg.getWidth(), y = fg.getHeight() / 4;
        int sharp = sharpness(shot(fg), y, w / 4, 3 * w / 4);
        // While compare is held the row keeps the first measured edges; after release the steepest
        // step must drop by more than 30.
        touch(compareButton, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(sharp, sharpness(shot(fg), y, w / 4, 3 * w / 4));
        touch(compareButton, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(sharpness(shot(fg), y, w / 4, 3 * w / 4) < sharp - 30);

        // Manual mode brings back the first measured edges, and a stroke softens only its own row;
        // row 2y stays within 10 of them.
        find(R.id.text_smooth_manual).performClick();
        assertEquals(sharp, sharpness(shot(fg), y, w / 4, 3 * w / 4));
        stroke(fg, w / 4, y, 3 * w / 4);
        Bitmap b = shot(fg);
        assertTrue(sharpness(b, y, w / 3, 2 * w / 3) < sharp - 30);
        assertTrue(sharpness(b, 2 * y, w / 3, 2 * w / 3) > sharp - 10);
        // Mapped to photo pixels so the same ranges can be measured in the saved picture.
        float[] p = toBitmap((ImageView) fg, w / 3, y);
        float[] q = toBitmap((ImageView) fg, 2 * w / 3, 2 * y);
        done(R.id.img_smooth_done, shown());
        assertTrue(sharpness(shown(), (int) p[1], (int) p[0], (int) q[0]) < sharp - 30);
        assertTrue(sharpness(shown(), (int) q[1], (int) p[0], (int) q[0]) > sharp - 10);
    }

    /** Pixels that differ between two rows: the stripes run down, so an undistorted row is like any other. */
    private static int rowDiff(Bitmap b, int y1, int y2) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) if (b.getPixel(x, y1) != b.getPixel(x, y2)) n++;
        return n;
    }

    private Bitmap preview(View gpuimage) {
        // The first child of gpuimage must be an ImageView holding a BitmapDrawable; its bitmap is
        // the filtered preview.
        return ((BitmapDrawable) ((ImageView) ((android.view.ViewGroup) gpuimage).getChildAt(0)).getDrawable()).getBitmap();
    }

    @Test
    public void muscleBulgeFollowsTheFingerSliderTickAndDone() throws Exception {
        open(stripes(200, 200), R.id.text_muscle);
        View gpuimage = find(R.id.gpuimage);
        SeekBar slider = (SeekBar) find(R.id.muscle_seekbar);
        // plain, two rows above the bottom, is the reference an undistorted row must match.
        int h = preview(gpuimage).getHeight(), quarter = h / 4, plain = h - 2;
        // At first the bulge sits at the middle row; the tap at a quarter of the width and height
        // moves it to the quarter row.
        assertTrue(rowDiff(preview(gpuimage), h / 2, plain) > 0);
        assertEquals(0, rowDiff(preview(gpuimage), quarter, plain));

        touch(gpuimage, MotionEvent.ACTION_DOWN, gpuimage.getWidth() / 4f, gpuimage.getHeight() / 4f);
        touch(gpuimage, MotionEvent.ACTION_UP, gpuimage.getWidth() / 4f, gpuimage.getHeight() / 4f);
        assertEquals(0, rowDiff(preview(gpuimage), h / 2, plain));
        int half = rowDiff(preview(gpuimage), quarter, plain);
        // Slider 0 removes the distortion; slider 100 must exceed the amount shown before the
        // slider moved.
        slider.setProgress(0);
        assertEquals(0, rowDiff(preview(gpuimage), quarter, plain));
        slider.setProgress(100);
        Bitmap strong = preview(gpuimage);
        assertTrue(rowDiff(strong, quarter, plain) > half);

        find(R.id.img_done).performClick();
        // img_done brings up a dialog. After it closes, the tool is still open and its preview
        // differs from the slider's, and done then hands exactly that preview to the editor.
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue(tool.isAdded());
        Bitmap baked = preview(gpuimage);
        assertTrue(changed(strong, baked) > 0);
        done(R.id.img_muscle_done, shown());
        assertEquals(0, changed(baked, shown()));
    }

    private static Bitmap drawn(View v) {
        // Unlike shot, this draws only the view itself, at its own size.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    public void slimReshapeRestoreRefineCompareAndDone() throws Exception {
        open(stripes(200, 200), R.id.text_slim);
        // A second of main clock lets delayed setup run before the warp view is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        View warp = find(R.id.signature_canvas);
        int w = warp.getWidth(), y = warp.getHeight() / 2;
        Bitmap original = drawn(warp);
        find(R.id.text_slim_reshape).performClick();
        // Reshape must change over 2000 pixels; compare shows the original while held and the warp
        // again on release.
        stroke(warp, w / 2, y, w / 2 + 30);
        Bitmap warped = drawn(warp);
        View compare = find(R.id.compare_slim);
        touch(compare, MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(changed(original, warped) > 2000);
        assertEquals(0, changed(original, drawn(warp)));
        touch(compare, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(0, changed(warped, drawn(warp)));
        find(R.id.text_slim_restore).performClick();
        // Restore, dragged back across the area, must undo more than a third of the change;
        // refine, using the reshape drag, changes less than half as much.
        stroke(warp, w / 2 + 30, y, w / 2 - 30);
        Bitmap restored = drawn(warp);
        assertTrue(changed(original, restored) < changed(original, warped) * 2 / 3);
        find(R.id.text_slim_refine).performClick();
        stroke(warp, w / 2, y, w / 2 + 30);
        Bitmap refined = drawn(warp);
        assertTrue(changed(restored, refined) > 0);
        assertTrue(changed(restored, refined) < changed(original, warped) / 2);
        done(R.id.img_slim_done, shown());
        // The saved picture must equal the last on-screen warp pixel for pixel.
        assertEquals(0, changed(refined, shown()));
    }

    /** Touches down at the first point and moves on to each next one in 8 steps. */
    private static void trace(View v, int... xy) {
        // Takes x, y pairs. No UP is sent, so the gesture is left open.
        touch(v, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2)
            for (int s = 1; s <= 8; s++)
                touch(v, MotionEvent.ACTION_MOVE, xy[i - 2] + (xy[i] - xy[i - 2]) * s / 8f, xy[i - 1] + (xy[i + 1] - xy[i - 1]) * s / 8f);
    }

    /** Near-white pixels of the outline around column x, rows 110 to 190. */
    private static int white(Bitmap b, int x) {
        int n = 0;
        // Covers 7 columns by 80 rows, so the count runs from 0 to 560.
        for (int y = 110; y < 190; y++) for (int i = x - 3; i <= x + 3; i++) if (Color.red(b.getPixel(i, y)) > 0xC0) n++;
        return n;
    }

    @Test
    public void drawViewRedrawsItsTraceCropsWhatItEnclosesAndStartsAfreshOnReset() {
        Application app = RuntimeEnvironment.getApplication();
        ImageViewTouchAndDraw view = new ImageViewTouchAndDraw(app, null);
        view.setDrawMode(ImageViewTouchAndDraw.TouchMode.IMAGE);
        view.setDrawMode(ImageViewTouchAndDraw.TouchMode.DRAW); // before any image
        view.setImageBitmap(solid(100, 100, GREY));
        view.layout(0, 0, 200, 300); // shown at scale 2, 50 px down
        // A second view's 30 px image must not change the first view, whose crop stays 100 px
        // wide.
        new ImageViewTouchAndDraw(app, null).setImageBitmap(solid(30, 30, GREY)); // another view's image
        view.getOverlayBitmap().eraseColor(Color.RED);
        shadowOf(view).clearWasInvalidated();
        // Through the scale of 2 and the 50 px shift, these are photo pixels (70, 30), (70, 70),
        // (30, 70) and (30, 30).
        trace(view, 140, 110, 140, 190, 60, 190, 60, 110); // three sides of the bitmap's (30,30)-(70,70)
        assertTrue(shadowOf(view).wasInvalidated());
        Bitmap crop = view.cropimage();
        assertEquals(100, crop.getWidth());
        // Inside the traced square the red overlay is kept; above it and to its left the crop is
        // fully transparent.
        assertEquals(Color.RED, crop.getPixel(50, 50));
        assertEquals(0, crop.getPixel(50, 25));
        assertEquals(0, crop.getPixel(20, 50));
        // The outline shows on column 140 until resetView clears it.
        assertTrue(white(drawn(view), 140) > 0);
        view.resetView();
        assertEquals(0, white(drawn(view), 140));
        // Ending 4 px from the start closes the path on the very same point object.
        trace(view, 20, 20, 100, 20, 100, 60, 20, 60, 20, 24); // back by its own start: closed there
        assertSame(view.points.get(0), view.points.get(view.points.size() - 1));
    }

    /** A tap whose patch would pass the photo's edge is dropped; undo goes on working. */
    @Test
    public void blemishTapAtThePhotosEdgeLeavesUndoWorking() throws Exception {
        open(solid(200, 200, GREY), R.id.text_blemish);
        com.evnonex.photoeditorformen.view.ImageViewSpotSingleTap view =
                (com.evnonex.photoeditorformen.view.ImageViewSpotSingleTap) find(R.id.blemish_removal_view);
        // The centre and a point 3 px in from the right edge, mapped to view points in one call.
        float[] p = {100, 100, view.getDrawable().getIntrinsicWidth() - 3, 100};
        view.getImageViewMatrix().mapPoints(p);
        tap(view, (int) p[0], (int) p[1]);
        tap(view, (int) p[2], (int) p[3]);
        // One undo per tap; the test fails only if an undo throws.
        find(R.id.undo_blemish).performClick();
        find(R.id.undo_blemish).performClick();
    }

    private Fragment current() {
        return editor.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout);
    }

    @Test
    public void muscleDoneWhoseSaveFailsClosesAsCancel() throws Exception {
        open(stripes(200, 200), R.id.text_muscle);
        Bitmap before = shown();
        // TEMP_PATH is static and shared, so the finally block restores it for later tests.
        String temp = com.evnonex.photoeditorformen.util.AppUtils.TEMP_PATH;
        // Storage that can't be written: the output folder would lie under a file.
        com.evnonex.photoeditorformen.util.AppUtils.TEMP_PATH = new File(editor.getCacheDir(), "photo.png/out").getPath();
        try {
            find(R.id.img_muscle_done).performClick();
            // The failed save must close the tool and leave the same bitmap shown.
            waitFor(() -> current() == null);
        } finally {
            com.evnonex.photoeditorformen.util.AppUtils.TEMP_PATH = temp;
        }
        assertEquals(before, shown());
    }

    @Test
    public void toolsWhoseSourceIsGoneCloseWithoutSpinnerOrCrash() throws Exception {
        // Each round starts a new editor, closes muscle with its clear button, deletes the files
        // in TEMP_PATH and clicks the entry. No tool may open and no dialog may be showing
        // afterwards.
        for (int entry : new int[]{R.id.text_slim, R.id.text_smooth, R.id.text_filters}) {
            open(solid(100, 100, GREY), R.id.text_muscle);
            find(R.id.img_muscle_clear).performClick();
            idle();
            for (File f : new File(com.evnonex.photoeditorformen.util.AppUtils.TEMP_PATH).listFiles()) f.delete();
            editor.findViewById(entry).performClick();
            idle();
            assertNull(current());
            android.app.Dialog hud = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(hud == null || !hud.isShowing());
            // Nothing left running (a loading tick or task) may touch the closed tool.
            for (int i = 0; i < 30; i++) {
                // Thirty rounds give 3 s of main clock for late callbacks to run.
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
    }

    @Test
    public void slimResetButtonClosesLikeCancel() throws Exception {
        open(stripes(200, 200), R.id.text_slim);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        find(R.id.img_clear).performClick();
        idle();
        assertNull(current());
    }

    @Test
    public void brushToolsStillDrawWhileDoneSaves() throws Exception {
        int[][] tools = {{R.id.text_smooth, R.id.smooth_imageview_foreground, R.id.img_smooth_done},
                {R.id.text_haircolor, R.id.haircolor_imageview_foreground, R.id.img_haircolor_done},
                {R.id.text_skincolor, R.id.skincolor_imageview_foreground, R.id.img_skincolor_done}};
        for (int[] t : tools) {
            open(stripes(200, 200), t[0]);
            waitFor(() -> ((ImageView) find(t[1])).getDrawable() != null);
            Bitmap before = shown();
            find(t[2]).performClick();
            // Drawn right after the done click, while saving may still be running.
            shot(find(t[1])); // a frame drawn while the result is saved
            waitFor(() -> current() == null);
            assertNotEquals(before, shown());
        }
    }
}
