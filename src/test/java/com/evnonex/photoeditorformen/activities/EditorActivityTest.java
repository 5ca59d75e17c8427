/*
 * Robolectric tests drive the photo editor screen through its tools, sticker and text screens,
 * sharing, rotation and leaving. start() writes a striped photo to external storage, starts the
 * local sticker server, empties the temp folder and launches the activity with the extras the
 * launch screen sends; every test relies on that state. A typical test closes the floating sticker
 * panel, opens a tool from the bar, and acts on its views or feeds back the result of an activity
 * it started. It then runs the main looper until the tool's fragment leaves its holder and checks
 * the photo shown or the files written. Checks read pixel colours: a grey centre after
 * desaturation, contrast across the stripes for sharpness and rotation, and counts of exact
 * colours for stickers and text.
 */
package com.evnonex.photoeditorformen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.evnonex.global.stickers.api.ApiClient;
import com.evnonex.global.stickers.db.DbDataSource;
import com.evnonex.global.stickers.ui.MainStickerActivity;
import com.evnonex.global.stickers.ui.TextActivity;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.fragments.AdjustFragment;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.stubserver.LocalServer;
import com.evnonex.ucrop.UCropActivity;
import com.evnonex.ucrop.UCropLocal;
import com.isseiaoki.simplecropview.CropImageView;
import com.photo.sharekit.Photoshare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    /**
     * Kept beside the activity so lifecycle steps can be driven by hand, as in the crop test that
     * pauses, stops and saves state before resuming.
     */
    private ActivityController<EditorActivity> controller;
    private EditorActivity activity;

    /** A 400x600 photo of 8 px red and blue stripes, started as the launch screen starts the editor. */
    @Before
    public void start() throws Exception {
        // Granted before the activity is built, because setup() runs create, start and resume at
        // once, leaving no later point to grant them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap photo = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 600; y++) {
                // x / 8 numbers 8 px wide columns, with red on even columns and blue on odd ones.
                // For example x 0..7 is red and x 8..15 is blue, so the stripes run down the photo
                // and change colour only from left to right.
                photo.setPixel(x, y, (x / 8) % 2 == 0 ? Color.rgb(220, 30, 30) : Color.rgb(30, 30, 220));
            }
        }
        // PNG at quality 100 is lossless, so the editor loads exactly these two colours.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Started and its URL handed to ApiClient before the activity is built, since the sticker
        // panel loads category 25 from it as soon as the editor opens.
        LocalServer.start();
        ApiClient.BASE_URL = LocalServer.url("stickers/");
        // Clears copies left by earlier tests so the first test can expect exactly one file;
        // listFiles() gives null when the folder is absent, which the loop guard allows for.
        File[] old = new File(AppUtils.TEMP_PATH).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra("editOptions", new String[]{"ADJUST", "FILTERS", "TEXT", "STICKERS", "CROP", "ROTATE", "FOCUS"})
                .putExtra("image_path", file.getPath())
                .putExtra("sticker_category", 25);
        // setup() takes the activity through create, start, resume and visible in one call.
        controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Runs every main-looper task that falls due within 100 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Idles the main looper (background work goes on meanwhile) until the condition holds. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds, each advancing the looper 100 ms and sleeping 20 ms of real time for
        // background threads. If the condition still fails after that, the assertion below ends
        // the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void closeStickerPanel() {
        activity.findViewById(R.id.floating_sticker_frag_close).performClick();
        idle();
    }

    /**
     * The open tool's fragment sits in edit_fragment_layout; null means no tool is open, which the
     * tests take as the tool having handed its result back.
     */
    private Fragment tool() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout);
    }

    /** Opens a tool from the editor's bar, the sticker panel closed first. */
    private View openTool(int id) {
        // Closed first because, as the first test shows, a tool button does nothing while the
        // sticker panel is open.
        closeStickerPanel();
        activity.findViewById(id).performClick();
        idle();
        return tool().getView();
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.edit_imageview)).getDrawable()).getBitmap();
    }

    /** The preview a GPUImageView shows (its image child). */
    private static Bitmap preview(View gpuImageView) {
        // Reads the GPUImageView's first child as an ImageView holding a BitmapDrawable; the cast
        // fails if the preview has not been set yet.
        return ((BitmapDrawable) ((ImageView) ((ViewGroup) gpuImageView).getChildAt(0)).getDrawable()).getBitmap();
    }

    private static boolean grey(Bitmap bitmap) {
        // Samples only the centre pixel and calls it grey when red, green and blue each differ by
        // less than 4. The striped red (220,30,30) and blue (30,30,220) both fail, and a fully
        // desaturated pixel passes.
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Math.abs(Color.red(c) - Color.green(c)) < 4 && Math.abs(Color.green(c) - Color.blue(c)) < 4;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; recycle() returns the event to the pool
        // once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tapItem(RecyclerView gallery, int position) {
        // Scrolled first because findViewHolderForAdapterPosition returns null for a position that
        // is not laid out.
        gallery.scrollToPosition(position);
        idle();
        View item = gallery.findViewHolderForAdapterPosition(position).itemView;
        // An item's edges are relative to the gallery, so this centre point lies in the gallery's
        // own coordinates. It is sent as a down and up pair so the gallery's touch handling sees a
        // tap.
        float x = (item.getLeft() + item.getRight()) / 2f, y = (item.getTop() + item.getBottom()) / 2f;
        touch(gallery, MotionEvent.ACTION_DOWN, x, y);
        touch(gallery, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    @Test
    public void openCopiesThePhotoListsTheCategoryAndPutsATappedStickerOn() throws Exception {
        File[] copies = new File(AppUtils.TEMP_PATH).listFiles();
        // Opening the editor leaves exactly one copy of the photo in the temp folder, and it has
        // the shown bitmap's width.
        assertEquals(1, copies.length);
        Bitmap shown = shown();
        // The shown height must equal the activity's width field divided by 1.5 and truncated; a
        // width of 480 would give 320.
        assertEquals((int) (activity.width / 1.5f), shown.getHeight());
        assertEquals(shown.getWidth(), BitmapFactory.decodeFile(copies[0].getPath()).getWidth());

        // Category 25 of the local sticker server: four stickers of colour 0xFFF4511E.
        GridView grid = activity.findViewById(R.id.sticker_fragment_holder).findViewById(R.id.sticker_grid);
        // Waits until all four cells exist and the first holds a loaded bitmap, then taps that
        // cell to put its sticker on the photo.
        waitUntil(() -> grid.getChildCount() == 4 && ((ImageView) grid.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        // Counts exact ARGB matches, so more than 100 fully opaque pixels in the sticker colour
        // must be drawn.
        assertTrue(count(drawn(activity.findViewById(R.id.sticker_view)), 0xFFF4511E) > 100);

        // With the panel still open, the adjust button opens no tool; after the panel's done
        // button it does.
        activity.findViewById(R.id.text_adjust).performClick();
        idle();
        assertNull(tool());
        activity.findViewById(R.id.floating_sticker_frag_done).performClick();
        activity.findViewById(R.id.text_adjust).performClick();
        idle();
        assertTrue(tool() instanceof AdjustFragment);
    }

    @Test
    public void adjustPreviewsBakesInAndHandsBack() throws Exception {
        View adjust = openTool(R.id.text_adjust);
        View gpu = adjust.findViewById(R.id.gpuimage);
        adjust.findViewById(R.id.text_saturation).performClick();
        ((SeekBar) adjust.findViewById(R.id.adjust_seekbar)).setProgress(0);
        assertTrue(grey(preview(gpu)));

        // img_done writes the adjusted photo to a file named with the ADJUST prefix and returns to
        // the adjust layout with the tool still open. Only img_adjust_done then hands the grey
        // photo back to the editor.
        adjust.findViewById(R.id.img_done).performClick();
        waitUntil(() -> new File(AppUtils.TEMP_PATH).list((d, n) -> n.startsWith(AppUtils.ADJUST)).length == 1);
        waitUntil(() -> adjust.findViewById(R.id.adjustLayout).getVisibility() == View.VISIBLE && grey(preview(gpu)));
        assertNotNull(tool());

        adjust.findViewById(R.id.img_adjust_done).performClick();
        waitUntil(() -> tool() == null);
        assertTrue(grey(shown()));
    }

    @Test
    public void filtersApplyALookAndHandBack() throws Exception {
        View filters = openTool(R.id.text_filters);
        View gpu = filters.findViewById(R.id.gpu_livefilter);
        waitUntil(() -> ((ImageView) ((ViewGroup) gpu).getChildAt(0)).getDrawable() != null);
        // The filter gallery lists 16 looks; the look at position 6 makes the preview grey.
        assertEquals(16, ((RecyclerView) filters.findViewById(R.id.live_filters_gallery)).getAdapter().getItemCount());

        tapItem(filters.findViewById(R.id.live_filters_gallery), 6);
        assertTrue(grey(preview(gpu)));
        filters.findViewById(R.id.img_livefilters_done).performClick();
        waitUntil(() -> tool() == null);
        assertTrue(grey(shown()));
    }

    @Test
    public void switchingLooksChangesThePreview() throws Exception {
        View filters = openTool(R.id.text_filters);
        View gpu = filters.findViewById(R.id.gpu_livefilter);
        RecyclerView gallery = filters.findViewById(R.id.live_filters_gallery);
        waitUntil(() -> ((ImageView) ((ViewGroup) gpu).getChildAt(0)).getDrawable() != null);
        tapItem(gallery, 6);
        // Pixel (2,2) lies in the first red stripe, so look 0 must keep red more than 20 above
        // blue, while look 6 gave red exactly equal to blue.
        int inkwell = preview(gpu).getPixel(2, 2);
        tapItem(gallery, 0);
        int old = preview(gpu).getPixel(2, 2);
        assertTrue(Color.red(old) > Color.blue(old) + 20);
        assertTrue(Color.red(inkwell) == Color.blue(inkwell));
    }

    @Test
    public void cropKeepsTheRatiosAndHandsTheCropBack() throws Exception {
        View crop = openTool(R.id.text_crop);
        CropImageView cropView = crop.findViewById(R.id.cropImageView);
        // The crop rectangle stays null until the crop view has its image, so the ratio buttons
        // are pressed only after that.
        waitUntil(() -> cropView.getActualCropRect() != null);
        int[] ids = {R.id.text_crop_1_1, R.id.text_crop_2_1, R.id.text_crop_2_3, R.id.text_crop_4_3, R.id.text_crop_4_5,
                R.id.text_crop_16_9, R.id.text_crop_9_16, R.id.text_crop_3_4, R.id.text_crop_original};
        // Matched in order to ids, within 0.02. The last, 142/213, is the shown photo's own 2:3
        // aspect, like the 400x600 source; the 1:1 crop below keeps the full 142 px width as its
        // side.
        float[] ratios = {1f, 2f, 2 / 3f, 4 / 3f, 4 / 5f, 16 / 9f, 9 / 16f, 3 / 4f, 142 / 213f};
        for (int i = 0; i < ids.length; i++) {
            crop.findViewById(ids[i]).performClick();
            assertEquals(ratios[i], cropView.getActualCropRect().width() / cropView.getActualCropRect().height(), 0.02f);
        }
        crop.findViewById(R.id.text_crop_1_1).performClick();
        crop.findViewById(R.id.img_crop_done).performClick();
        waitUntil(() -> tool() == null);
        assertEquals(shown().getWidth(), shown().getHeight());
        assertEquals(142, shown().getWidth());
    }

    /** Red minus blue changes a lot across a stripe where the picture is sharp, little where blurred. */
    private static int stripeContrast(Bitmap bitmap, int x, int y) {
        // Starts at the extremes of red minus blue so the first sample sets both. The 17 pixel
        // window always spans a stripe edge: sharp stripes give 190 - (-190) = 380, and blur pulls
        // both ends towards 0. x must be at least 8 px from either edge.
        int min = 255, max = -255;
        for (int i = -8; i <= 8; i++) {
            int c = bitmap.getPixel(x + i, y);
            min = Math.min(min, Color.red(c) - Color.blue(c));
            max = Math.max(max, Color.red(c) - Color.blue(c));
        }
        return max - min;
    }

    @Test
    public void focusFollowsTheFingerAndHandsBack() throws Exception {
        View focus = openTool(R.id.text_focus);
        ViewGroup overlay = focus.findViewById(R.id.layout_blur);
        // The blur overlay gains children only once the focus tool has set itself up, so touches
        // wait for it.
        waitUntil(() -> overlay.getChildCount() > 0);
        View photo = focus.findViewById(R.id.blur_photo);
        int w = photo.getWidth();
        // Drags the focus point from (w/2, w/2) up to (w/2, w/4), measured against the photo
        // view's width w.
        touch(photo, MotionEvent.ACTION_DOWN, w / 2f, w / 2f);
        touch(photo, MotionEvent.ACTION_MOVE, w / 2f, w / 4f);
        touch(photo, MotionEvent.ACTION_UP, w / 2f, w / 4f);
        focus.findViewById(R.id.img_blur_done).performClick();
        waitUntil(() -> tool() == null);
        Bitmap result = shown();
        assertEquals(w, result.getWidth());
        // The handed-back photo is w wide and stays sharp where the finger stopped (contrast over
        // 150) but is blurred near the bottom at 7/8 of w (under 60).
        assertTrue(stripeContrast(result, w / 2, w / 4) > 150);
        assertTrue(stripeContrast(result, w / 2, w * 7 / 8) < 60);
    }

    private static int count(Bitmap bitmap, int color) {
        // Alpha takes part in the comparison, so only fully opaque pixels of exactly that colour
        // count.
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                n += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    private static Bitmap drawn(View view) {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn;
    }

    private static byte[] greenPng() {
        // An opaque 40x40 green square, at most 1600 green pixels, encoded as the bytes a sticker
        // result carries.
        Bitmap sticker = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.GREEN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        sticker.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void rotateShowsTheScreensResultAndItsErrorAsAToast() {
        closeStickerPanel();
        // The stripes run down the photo at first, so the centre shows high contrast across them.
        assertTrue(stripeContrast(shown(), shown().getWidth() / 2, shown().getHeight() / 2) > 150);
        activity.findViewById(R.id.text_rotate).performClick();
        // Rotate starts the crop screen for a result with REQUEST_CROP. The test builds that
        // screen from the same intent, rotates and confirms, then passes its result code and
        // intent back to the editor.
        ShadowActivity.IntentForResult rotate = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCropLocal.REQUEST_CROP, rotate.requestCode);
        UCropActivity screen = Robolectric.buildActivity(UCropActivity.class, rotate.intent).setup().get();
        screen.findViewById(R.id.ucrop_rotate).performClick();
        screen.findViewById(R.id.ucrop_done).performClick();
        shadowOf(activity).receiveResult(rotate.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        File rotated = new File(AppUtils.TEMP_PATH, AppUtils.ROTATE + ".png");
        // The editor shows the file it wrote as ROTATE.png in the temp folder.
        assertEquals(BitmapFactory.decodeFile(rotated.getPath()).getWidth(), shown().getWidth());
        // The stripes now run across.
        assertTrue(stripeContrast(shown(), shown().getWidth() / 2, shown().getHeight() / 2) < 20);

        // With that file deleted and two seconds of looper time run, a second rotate screen is
        // built but left untouched. The code it reports must be RESULT_ERROR, and the editor's
        // latest toast must name the deleted file.
        rotated.delete();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.text_rotate).performClick();
        rotate = shadowOf(activity).getNextStartedActivityForResult();
        screen = Robolectric.buildActivity(UCropActivity.class, rotate.intent).setup().get();
        shadowOf(activity).receiveResult(rotate.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(UCropLocal.RESULT_ERROR, shadowOf(screen).getResultCode());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(rotated.getName()));
    }

    @Test
    public void stickerAndTextResultsBecomeStickers() {
        closeStickerPanel();
        activity.findViewById(R.id.text_stickers).performClick();
        // The sticker button opens MainStickerActivity; a RESULT_OK carrying PNG bytes under
        // "stickerImage" becomes a sticker on the photo.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MainStickerActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("stickerImage", greenPng()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        activity.findViewById(R.id.text_text).performClick();
        Intent text = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TextActivity.class.getName(), text.getComponent().getClassName());
        // TextActivity's result carries "text" and "textcolor"; the text is drawn in red next to
        // the green sticker, at least 20 red pixels of it.
        shadowOf(activity).receiveResult(text, Activity.RESULT_OK, new Intent().putExtra("text", "Hello").putExtra("textcolor", Color.RED));
        idle();

        Bitmap drawn = drawn(activity.findViewById(R.id.sticker_view));
        assertTrue(count(drawn, Color.GREEN) > 100);
        assertTrue(count(drawn, Color.RED) > 20);
    }

    @Test
    public void stickerScreenReturnsALockedCategorysStickerOnlyOnceUnlocked() throws Exception {
        closeStickerPanel();
        activity.findViewById(R.id.text_stickers).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        MainStickerActivity stickers = Robolectric.buildActivity(MainStickerActivity.class, intent).setup().get();
        LinearLayout tabs = stickers.findViewById(R.id.sticker_category_tabs);
        // All ten category tabs must be built before one is picked.
        waitUntil(() -> tabs.getChildCount() == 10);
        tabs.getChildAt(6).performClick(); // "Caps", category 30, lock type 2
        idle();
        GridView grid = stickers.findViewById(R.id.sticker_grid);
        waitUntil(() -> grid.getChildCount() == 4 && ((ImageView) grid.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // A locked category's sticker leaves the screen open with no result set and shows the
        // locked message as a toast.
        assertFalse(stickers.isFinishing());
        assertNull(shadowOf(stickers).getResultIntent());
        assertEquals(stickers.getString(R.string.sticker_category_locked), ShadowToast.getTextOfLatestToast());

        // Once category 30 is unlocked in the database, the same tap finishes the screen with
        // RESULT_OK and the sticker's bytes.
        new DbDataSource(stickers).unLockCategory(30, "");
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(stickers.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(stickers).getResultCode());
        assertNotNull(shadowOf(stickers).getResultIntent().getByteArrayExtra("stickerImage"));
    }

    @Test
    public void shareSavesThePhotoWithItsStickersAndOpensPhotoshare() throws Exception {
        // Adds a sticker directly through onStickerSelected instead of going through the picker
        // screen.
        activity.onStickerSelected(BitmapFactory.decodeByteArray(greenPng(), 0, greenPng().length));
        closeStickerPanel();
        activity.findViewById(R.id.btn_share).performClick();
        // Saving runs in the background, so the test waits until Photoshare has been started.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Photoshare.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getData().getPath());
        // The saved file lands in the APP_NAME folder of external storage. Its centre is the green
        // sticker, and a point a tenth of the way down still shows a strong red or blue stripe of
        // the photo.
        assertEquals(new File(Environment.getExternalStorageDirectory(), AppUtils.APP_NAME), saved.getParentFile());
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(Color.GREEN, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
        int photo = image.getPixel(image.getWidth() / 2, image.getHeight() / 10);
        assertTrue(Color.red(photo) > 150 || Color.blue(photo) > 150);
    }

    @Test
    public void backAsksThenDeletesTheTemporaryFoldersAndLeaves() {
        assertTrue(new File(AppUtils.TEMP_PATH).exists());
        // Back first shows a dialog; only its positive button deletes the temp folder and finishes
        // the activity.
        activity.onBackPressed();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(AppUtils.TEMP_PATH).exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adjustStartsAToolAtTheBarsMidpointAndTheBarsClearDropsIt() throws Exception {
        View adjust = openTool(R.id.text_adjust);
        View gpu = adjust.findViewById(R.id.gpuimage);
        // Choosing saturation leaves the preview pixel unchanged, so the tool starts with the
        // bar's midpoint as a neutral value. The clear button later restores that same pixel after
        // the bar went to 0.
        int plain = preview(gpu).getPixel(4, 4);
        adjust.findViewById(R.id.text_saturation).performClick();
        assertEquals(plain, preview(gpu).getPixel(4, 4));
        ((SeekBar) adjust.findViewById(R.id.adjust_seekbar)).setProgress(0);
        adjust.findViewById(R.id.img_clear).performClick();
        assertEquals(plain, preview(gpu).getPixel(4, 4));
    }

    /** Where nothing can be written, the tools close with their progress and the editor keeps its photo. */
    @Test
    public void failedSavesCloseTheToolAndItsProgress() throws Exception {
        String temp = AppUtils.TEMP_PATH;
        // TEMP_PATH is static and shared. Pointing it beneath the photo copy, a regular file,
        // makes any directory or file under it impossible to create. The finally block puts it
        // back so later tests see the real folder.
        AppUtils.TEMP_PATH = new File(temp).listFiles()[0] + "/blocked";
        try {
            openTool(R.id.text_adjust).findViewById(R.id.img_adjust_done).performClick();
            waitUntil(() -> tool() == null);
            // Closing the tool must also close its progress dialog.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            View crop = openTool(R.id.text_crop);
            waitUntil(() -> ((CropImageView) crop.findViewById(R.id.cropImageView)).getActualCropRect() != null);
            crop.findViewById(R.id.img_crop_done).performClick();
            waitUntil(() -> tool() == null);
        } finally {
            AppUtils.TEMP_PATH = temp;
        }
        // Opening adjust afterwards shows the editor still works with the photo it had.
        activity.findViewById(R.id.text_adjust).performClick();
        idle();
        assertNotNull(tool());
    }

    /** With the photo's file gone, crop and focus fail and close with their progress. */
    @Test
    public void failedCropAndFocusCloseWithTheirProgress() throws Exception {
        View crop = openTool(R.id.text_crop);
        waitUntil(() -> ((CropImageView) crop.findViewById(R.id.cropImageView)).getActualCropRect() != null);
        // Deletes the temp copy of the photo, so the crop and focus tools fail. Both must close,
        // leaving no progress dialog open.
        new File(AppUtils.TEMP_PATH).listFiles()[0].delete();
        crop.findViewById(R.id.img_crop_done).performClick();
        waitUntil(() -> tool() == null && !ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.text_focus).performClick();
        idle();
        waitUntil(() -> tool() == null && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCropEndingWhileTheEditorIsAwayIsAppliedWithNoProgressLeft() throws Exception {
        View crop = openTool(R.id.text_crop);
        waitUntil(() -> ((CropImageView) crop.findViewById(R.id.cropImageView)).getActualCropRect() != null);
        crop.findViewById(R.id.text_crop_1_1).performClick();
        crop.findViewById(R.id.img_crop_done).performClick();
        // Done is pressed and the activity is then paused, stopped and has its state saved before
        // the crop finishes. The tool must leave while the editor is stopped, and after resuming
        // there is no open dialog and the photo is square.
        controller.pause().stop().saveInstanceState(new Bundle());
        waitUntil(() -> tool() == null);
        controller.start().resume();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(shown().getWidth(), shown().getHeight());
    }

    @Test
    public void aRotateResultIsHandledOnce() {
        closeStickerPanel();
        activity.findViewById(R.id.text_rotate).performClick();
        Intent rotate = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Feeds back a RESULT_OK with an empty intent; exactly one toast may follow it.
        shadowOf(activity).receiveResult(rotate, Activity.RESULT_OK, new Intent());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
