package com.evnonex.photoeditorformen.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
    private static final int GREY = 0xFF808080;
    private EditorActivity editor;
    private Fragment tool;

    @Before
    public void pointAtLocalServer() throws Exception {
        LocalServer.start();
        ApiClient.BASE_URL = LocalServer.url("stickers/");
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the tool's AsyncTask finish on its thread, then runs what it posted. */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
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
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, EditorActivity.class)
                .putExtra("editOptions", new String[]{"ADJUST", "FILTERS", "TEXT", "STICKERS", "CROP", "ROTATE", "FOCUS"})
                .putExtra("image_path", file.getPath())
                .putExtra("sticker_category", 1);
        editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        idle();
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

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void stroke(View v, float x1, float y, float x2) {
        touch(v, MotionEvent.ACTION_DOWN, x1, y);
        for (int i = 1; i <= 10; i++) {
            touch(v, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y);
        }
        touch(v, MotionEvent.ACTION_UP, x2, y);
    }

    /** What the view (with what is drawn over it in its parent) shows, in the view's pixels. */
    private static Bitmap shot(View v) {
        View area = (View) v.getParent();
        Bitmap b = Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888);
        area.draw(new Canvas(b));
        return b;
    }

    /** The picture the editor shows now. */
    private Bitmap shown() {
        ImageView view = editor.findViewById(R.id.edit_imageview);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static float[] toBitmap(ImageView v, float x, float y) {
        Matrix inverse = new Matrix();
        v.getImageMatrix().invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p;
    }

    private static int spread(int c) {
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        return Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static Bitmap stripes(int w, int h) {
        Bitmap b = solid(w, h, Color.WHITE);
        for (int x = 0; x < w; x++) {
            if ((x / 6) % 2 == 0) {
                for (int y = 0; y < h; y++) b.setPixel(x, y, Color.BLACK);
            }
        }
        return b;
    }

    private void done(int doneId, Bitmap before) throws InterruptedException {
        find(doneId).performClick();
        waitFor(() -> tool.isRemoving() || !tool.isAdded());
        idle();
        assertNotEquals(before, shown());
    }

    private static int changed(Bitmap a, Bitmap b) {
        int n = 0;
        for (int y = 0; y < a.getHeight(); y++)
            for (int x = 0; x < a.getWidth(); x++)
                if (a.getPixel(x, y) != b.getPixel(x, y)) n++;
        return n;
    }

    private static void tap(View v, int x, int y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void blemishTapPatchesTheSpotWithTheBrushSizeUndoAndDone() throws Exception {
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
        tap(view, x, y);
        Bitmap large = shot(view);
        assertTrue(Color.red(large.getPixel(x, y)) > 0x50);
        assertTrue(changed(original, large) > 4 * changed(original, small));

        done(R.id.img_blemish_done, shown());
        assertTrue(Color.red(shown().getPixel(x, y)) > 0x50);
    }
}
