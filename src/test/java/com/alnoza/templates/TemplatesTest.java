/*
 * Drives the template catalogue and the template editor under Robolectric against a local HTTP
 * server. The tests load the master JSON into tabs and a preview grid, cache it in default shared
 * preferences, open a template, and build its canvas from the template JSON. They also put a
 * picked photo into a slot, move it with one and two fingers, and share the result. The keys
 * "time", "MasterJsonModelObject" and "ArrayListCategoryModelObject" carry the catalogue cache
 * from one screen to the next within a test. Background work is awaited with waitFor, which
 * alternately advances the main looper and sleeps on the real clock.
 */
package com.alnoza.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alnoza.templates.Activities.MaskingTemplate;
import com.alnoza.templates.Activities.TemplateMainActivity;
import com.alnoza.templates.Utils_Classes.AppUtils;
import com.alnoza.templates.Utils_Classes.CircularImageView;
import com.alnoza.templates.Utils_Classes.MaskableFrameLayout;
import com.alnoza.templates.db.DbDataSource;
import com.alnoza.templates.model.DatabaseImgModel;
import com.evnonex.stubserver.LocalServer;
import com.photo.sharekit.Photoshare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import agilie.RotatableAutofitEditText;

/** The template catalogue and the template editor, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TemplatesTest {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), used to put the cached "time" stamp one
     * minute inside or one minute outside a day.
     */
    private static final long DAY = 86400000L;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test. MASTER_JSON_URL is static and some tests repoint it, so it is reset
     * here to make each test begin from the normal master file.
     */
    @Before
    public void setUp() throws Exception {
        // Grants both storage permissions on the shadow application, so code that checks them
        // finds them granted when it reads picked photos and writes files.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocalServer.start();
        AppUtils.MASTER_JSON_URL = LocalServer.url("templates/master.json");
    }

    @Test
    public void catalogueShowsNoInternetOffline() {
        // A null active network makes the connectivity check report no connection, so the
        // catalogue must show its no-internet panel and hide the tabs.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TemplateMainActivity a = catalogueScreen();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_nointernet).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tabs).getVisibility());
    }

    @Test
    public void catalogueDownloadsCategoriesIntoTabs() {
        TemplateMainActivity a = catalogueScreen();
        // The progress dialog shown while the master file downloads; it is checked again once the
        // grid is filled.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The grid fills only after the background download ends, so its two previews are waited
        // for before the dialog and tabs are checked.
        waitFor(() -> grid(a) != null && grid(a).getChildCount() == 2);
        assertFalse(dialog.isShowing());
        TabLayout tabs = a.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Love", tabs.getTabAt(0).getText());
        assertEquals("Friends", tabs.getTabAt(1).getText());
        // The category list is stored as JSON text, and finding the second Love template's
        // metafile path in it shows that each template's paths were stored.
        assertTrue(prefs().getString("ArrayListCategoryModelObject", "").contains("templates/love/t2.json"));
    }

    @Test
    public void cachedCatalogueIsUsedForOneDayOnly() {
        // A URL that cannot produce a "Cached" category, so seeing that tab proves the screen read
        // the preferences and not the network.
        AppUtils.MASTER_JSON_URL = LocalServer.url("templates/gone.json");
        // The age is 86400000 − 60000 = 86340000 ms, under one day, so the stored catalogue still
        // counts as fresh.
        prefs().edit().putLong("time", System.currentTimeMillis() - DAY + 60000)
                .putString("MasterJsonModelObject", "{\"baseUrl\":\"x/\",\"categoryList\":[{\"categoryName\":\"Cached\"}]}")
                .putString("ArrayListCategoryModelObject", "[{\"name\":\"Cached\",\"templateList\":[{\"templateMetafile\":\"x/t.json\",\"templatePreview\":\"x/p.png\"}]}]")
                .commit();
        TemplateMainActivity cached = catalogueScreen();
        waitFor(() -> grid(cached) != null && grid(cached).getChildCount() == 1);
        assertEquals("Cached", ((TabLayout) cached.findViewById(R.id.tabs)).getTabAt(0).getText());
        // No dialog was ever shown: the fresh cache skips the download and its progress dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());

        // The age is now 86400000 + 60000 = 86460000 ms, past one day, so the screen fetches again
        // from the unusable URL and fails.
        prefs().edit().putLong("time", System.currentTimeMillis() - DAY - 60000).commit();
        TemplateMainActivity stale = catalogueScreen();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The failed fetch shows this toast and finishes the screen, and its progress dialog must
        // still end up dismissed.
        assertEquals("Problem occurred while saving master json, please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(stale.isFinishing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void catalogueIsCachedOnlyWholeAndReplacesABadCache() {
        // A master file with a missing category makes the fetch fail partway through.
        AppUtils.MASTER_JSON_URL = LocalServer.url("templates/broken/missing_category.json");
        TemplateMainActivity partial = catalogueScreen();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Problem while fetching Masterjson data.", ShadowToast.getTextOfLatestToast());
        assertTrue(partial.isFinishing());
        // No category list was stored, so a catalogue that fails partway leaves nothing
        // half-written in the preferences.
        assertFalse(prefs().contains("ArrayListCategoryModelObject"));

        AppUtils.MASTER_JSON_URL = LocalServer.url("templates/master.json");
        // The stamp is fresh, but the stored category has an empty template list. The screen still
        // downloads the master file and overwrites the stored list, as the two previews and the
        // absence of "Cached" show.
        prefs().edit().putLong("time", System.currentTimeMillis())
                .putString("MasterJsonModelObject", "{\"baseUrl\":\"x/\",\"categoryList\":[{\"categoryName\":\"Cached\"}]}")
                .putString("ArrayListCategoryModelObject", "[{\"name\":\"Cached\",\"templateList\":[]}]").commit();
        TemplateMainActivity a = catalogueScreen();
        waitFor(() -> grid(a) != null && grid(a).getChildCount() == 2);
        assertFalse(prefs().getString("ArrayListCategoryModelObject", "").contains("Cached"));
    }

    @Test
    public void circularImageViewKeepsASizeWhenMeasuredAgain() {
        CircularImageView v = new CircularImageView(app);
        // One AT_MOST pass and then two UNSPECIFIED passes with the same 200 by 100 sizes. Each
        // pass must give the same 200 by 102, so measuring again does not change the result.
        for (int mode : new int[]{View.MeasureSpec.AT_MOST, View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED}) {
            v.measure(View.MeasureSpec.makeMeasureSpec(200, mode), View.MeasureSpec.makeMeasureSpec(100, mode));
            assertEquals(200, v.getMeasuredWidth());
            assertEquals(102, v.getMeasuredHeight());
        }
    }

    @Test
    public void tapOnPreviewOpensItsTemplate() {
        TemplateMainActivity a = catalogueScreen();
        waitFor(() -> grid(a) != null && grid(a).getChildCount() == 2);
        // The second preview of the first tab is tapped, so the started intent must carry the
        // second template's metafile.
        grid(a).getChildAt(1).performClick();
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(TemplateMainActivity.CALLING_MASKINGSAMPLE, started.requestCode);
        assertEquals(MaskingTemplate.class.getName(), started.intent.getComponent().getClassName());
        // The extra is the full server URL of templates/love/t2.json, which shows that preview
        // positions map in order onto the category's template list.
        assertEquals(LocalServer.url("templates/love/t2.json"), started.intent.getStringExtra("TEMPLATE_FILE_PATH"));
    }

    @Test
    public void templateIsBuiltFromItsJson() {
        // The first preview's template as the tap opens it, waited until the editor has built the
        // canvas and shows its apply button.
        MaskingTemplate t = built(templateScreen().get());
        FrameLayout canvas = t.findViewById(R.id.Inflatelayout);
        // The five canvas children asserted below in order: a colour background, a bitmap
        // background, a gray empty slot, a wrapper holding the mask frame, and the editable text.
        assertEquals(5, canvas.getChildCount());
        assertEquals(0xFFFCE4EC, ((ColorDrawable) canvas.getChildAt(0).getBackground()).getColor());
        assertTrue(canvas.getChildAt(1).getBackground() instanceof BitmapDrawable);
        assertEquals(Color.GRAY, ((ColorDrawable) canvas.getChildAt(2).getBackground()).getColor());
        MaskableFrameLayout mask = (MaskableFrameLayout) ((ViewGroup) canvas.getChildAt(3)).getChildAt(0);
        assertEquals(90, ((FrameLayout.LayoutParams) mask.getLayoutParams()).topMargin);
        assertTrue(mask.getChildAt(0) instanceof MaskingTemplate.SandboxView);
        assertEquals("Together", ((RotatableAutofitEditText) canvas.getChildAt(4)).getText().toString());
        // Every asset the template names is stored in the database under its full URL. The path is
        // the assertion message, so a failure names the asset that was not stored.
        DbDataSource db = new DbDataSource(t);
        for (String path : new String[]{"love/t1.json", "love/banner.png", "masks/circle.png", "fonts/NotoMono-Regular.ttf"}) {
            assertNotNull(path, db.getImageByUrl(LocalServer.url("templates/" + path)));
        }
        // Apply on the ad panel hides the panel as INVISIBLE rather than GONE and shows the
        // editor's main layout.
        t.findViewById(R.id.native_ad_apply_now).performClick();
        assertEquals(View.VISIBLE, t.findViewById(R.id.mainlinearlayout).getVisibility());
        assertEquals(View.INVISIBLE, t.findViewById(R.id.native_ad_root_layout).getVisibility());
    }

    @Test
    public void photoGoesIntoTappedSlotAndMovesWithFingers() throws Exception {
        MaskingTemplate t = built(templateScreen().get());
        t.findViewById(R.id.native_ad_apply_now).performClick();
        // Lets the layout pass after apply run, so the slots have sizes before they are touched.
        idle();
        FrameLayout slot = (FrameLayout) ((ViewGroup) t.findViewById(R.id.Inflatelayout)).getChildAt(2);
        // A down then up at the same point counts as a tap on the empty gray slot. The tap starts
        // a content pick with request code 3111.
        touch(slot, MotionEvent.ACTION_DOWN, 100, 100);
        touch(slot, MotionEvent.ACTION_UP, 100, 100);
        IntentForResult pick = shadowOf(t).getNextStartedActivityForResult();
        assertEquals(3111, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        // A 300 by 200 solid red PNG is written to the files directory and returned as the pick
        // result through a file Uri.
        File photo = new File(t.getFilesDir(), "photo.png");
        Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(t).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The photo view appears only after the result has been handled and laid out, so the test
        // waits for a SandboxView child with a width above zero.
        waitFor(() -> slot.getChildAt(0) instanceof MaskingTemplate.SandboxView && slot.getChildAt(0).getWidth() > 0);
        View photoView = slot.getChildAt(0);
        // Before any gesture, the point (225, 40) near the top of the slot still shows the slot's
        // gray.
        assertEquals(Color.GRAY, pixel(slot, 225, 40));

        // A one-finger drag from y 300 to y 240 moves the photo 60 px up. After it, the top point
        // turns red while (225, 620) near the bottom is still gray.
        touch(photoView, MotionEvent.ACTION_DOWN, 200, 300);
        touch(photoView, MotionEvent.ACTION_MOVE, 200, 240);
        touch(photoView, MotionEvent.ACTION_UP, 200, 240);
        assertEquals(Color.RED, pixel(slot, 225, 40));
        assertEquals(Color.GRAY, pixel(slot, 225, 620));

        // The action carries pointer index 1 in its upper bits, marking a second finger down. The
        // fingers start 200 px apart on a horizontal line.
        twoFingers(photoView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 125, 255, 325, 255);
        // The fingers move to 300 px apart on a vertical line, which is a 1.5× spread with a
        // quarter turn. The enlarged photo then reaches the bottom point.
        twoFingers(photoView, MotionEvent.ACTION_MOVE, 225, 105, 225, 405);
        assertEquals(Color.RED, pixel(slot, 225, 620));

        ViewGroup canvas = t.findViewById(R.id.Inflatelayout);
        // The SandboxView inside the MaskableFrameLayout of the fourth canvas child.
        View masked = ((ViewGroup) ((ViewGroup) canvas.getChildAt(3)).getChildAt(0)).getChildAt(0);
        touch(masked, MotionEvent.ACTION_DOWN, 10, 10);
        touch(masked, MotionEvent.ACTION_UP, 10, 10);
        // The tap at (10, 10) starts no activity, but the tap at (225, 225) starts the pick, so
        // whether a tap on the masked view picks depends on where it lands.
        assertEquals(null, shadowOf(t).peekNextStartedActivityForResult());
        touch(masked, MotionEvent.ACTION_DOWN, 225, 225);
        touch(masked, MotionEvent.ACTION_UP, 225, 225);
        assertEquals(3111, shadowOf(t).getNextStartedActivityForResult().requestCode);

        RotatableAutofitEditText text = (RotatableAutofitEditText) canvas.getChildAt(4);
        text.requestFocus();
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // The default text "Together" has 8 characters, so typing one key gives 9.
        assertEquals(9, text.getText().length());
        float x = text.getX();
        touch(text, MotionEvent.ACTION_DOWN, 100, 50);
        touch(text, MotionEvent.ACTION_MOVE, 200, 80);
        touch(text, MotionEvent.ACTION_UP, 200, 80);
        // A drag of +100 px in x and +30 px in y must move the view's x by exactly 100, within
        // half a pixel; y is not checked.
        assertEquals(x + 100, text.getX(), 0.5f);
    }

    @Test
    public void shareSavesJpegAndOpensShareScreen() {
        ActivityController<MaskingTemplate> controller = templateScreen();
        MaskingTemplate t = controller.get();
        // Back pressed while the template is still loading must not finish the screen.
        t.onBackPressed();
        assertFalse(t.isFinishing());
        built(t);
        t.findViewById(R.id.native_ad_apply_now).performClick();
        // Advances the main looper's clock by two seconds after apply, so any work posted with a
        // delay runs before Share is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        t.findViewById(R.id.btnshare).performClick();
        waitFor(() -> shadowOf(t).peekNextStartedActivityForResult() != null);
        IntentForResult share = shadowOf(t).getNextStartedActivityForResult();
        assertEquals(Photoshare.class.getName(), share.intent.getComponent().getClassName());
        // The share screen must receive the share native-ad id as the "NativeAdId" extra.
        assertEquals(AppUtils.NATIVE_AD_SHARE, share.intent.getStringExtra("NativeAdId"));
        File saved = new File(share.intent.getData().getPath());
        assertEquals("BackgroundRemover", saved.getParentFile().getName());
        assertTrue(saved.getName().endsWith(".jpeg"));
        // The saved JPEG is 1080 px wide, checked by decoding the file back.
        assertEquals(1080, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));

        // The template's font was copied into the cache directory under this name while the editor
        // was open.
        File font = new File(t.getCacheDir(), "test4.TTF");
        assertTrue(font.exists());
        t.onBackPressed();
        assertTrue(t.isFinishing());
        controller.pause().stop().destroy();
        // Only after the activity is destroyed is the cached font file gone, so the editor's
        // teardown deletes it.
        assertFalse(font.exists());
    }

    @Test
    public void templateLackingARequiredKeyToastsAndFinishes() {
        // The editor is started only after the catalogue has stored MasterJsonModelObject, as it
        // would be after a normal catalogue visit.
        catalogueScreen();
        waitFor(() -> prefs().contains("MasterJsonModelObject"));
        Intent intent = new Intent(app, MaskingTemplate.class)
                .putExtra("TEMPLATE_FILE_PATH", LocalServer.url("templates/broken/no_imagesource.json"));
        MaskingTemplate t = Robolectric.buildActivity(MaskingTemplate.class, intent).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A template without "imagesource" is rejected with the parse toast, and the editor
        // finishes.
        assertEquals("Problem occurred while parsing json, please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(t.isFinishing());
    }

    @Test
    public void templateWithTextFirstMissingImageAndMaskWithoutUrlTakesAPhoto() throws Exception {
        catalogueScreen();
        waitFor(() -> prefs().contains("MasterJsonModelObject"));
        // The shared start of both image items. The leading comma joins it after the previous
        // item, and each use appends its own URL, source, flip and mask and closes the object.
        String img = ",{\"type\":\"image\",\"backgroundcolor\":\"null\",\"blur\":false,\"greyscale\":false,\"subimage\":\"null\",\"coordinates\":[0,0,600,600],";
        String json = "{\"layout\":{\"items\":[{\"type\":\"text\",\"fontname\":\"f\",\"fonturl\":\"null\",\"alignment\":\"left\",\"style\":\"regular\","
                + "\"defaulttext\":\"Hi\",\"positioninparent\":\"free\",\"capson\":false,\"editable\":true,\"fontsize\":50,\"textcolor\":\"000000\",\"angle\":0,\"coordinates\":[0,700,600,100]}"
                + img + "\"imageurl\":\"gone.png\",\"imagesource\":\"server\",\"flip\":\"none\",\"mask\":\"null\"}"
                + img + "\"imageurl\":\"null\",\"imagesource\":\"user\",\"flip\":\"horizontal\",\"mask\":{\"type\":\"image\",\"maskurl\":\"null\",\"coordinates\":[0,0,600,600]}}]}}";
        // The layout JSON is stored in the database under its URL with type "json", and the editor
        // is opened with that same URL.
        DatabaseImgModel layout = new DatabaseImgModel();
        layout.setUrl(LocalServer.url("templates/mixed.json"));
        layout.setImageBytes(json.getBytes());
        layout.setType("json");
        new DbDataSource(app).insertImage(layout);
        Intent intent = new Intent(app, MaskingTemplate.class).putExtra("TEMPLATE_FILE_PATH", layout.getUrl());
        MaskingTemplate t = built(Robolectric.buildActivity(MaskingTemplate.class, intent).setup().get());
        // The server image points at a missing file and the mask has no URL, yet the editor must
        // stay open.
        assertFalse(t.isFinishing());
        t.findViewById(R.id.native_ad_apply_now).performClick();
        idle();
        ViewGroup slot = (ViewGroup) ((ViewGroup) t.findViewById(R.id.Inflatelayout)).getChildAt(2);
        ViewGroup mask = (ViewGroup) slot.getChildAt(0);
        // The gray placeholder inside the mask of the user-image slot. Its replacement after the
        // pick is how the test detects that the photo was placed.
        View gray = mask.getChildAt(0);
        touch(gray, MotionEvent.ACTION_DOWN, 225, 225);
        touch(gray, MotionEvent.ACTION_UP, 225, 225);
        IntentForResult pick = shadowOf(t).getNextStartedActivityForResult();
        File photo = new File(t.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(t).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> mask.getChildAt(0) != gray);
        // After the pick, the slot's own background is a bitmap.
        assertTrue(slot.getBackground() instanceof BitmapDrawable);
    }

    /** The catalogue as the hub opens it; its first preview's template as a tap opens it. */
    private TemplateMainActivity catalogueScreen() {
        // The "AD" extra set to "facebook", as the hub opens the catalogue.
        Intent intent = new Intent(app, TemplateMainActivity.class).putExtra("AD", "facebook");
        return Robolectric.buildActivity(TemplateMainActivity.class, intent).setup().get();
    }

    /**
     * Returns the controller rather than the activity, so a test can drive pause, stop and destroy
     * itself.
     */
    private ActivityController<MaskingTemplate> templateScreen() {
        TemplateMainActivity a = catalogueScreen();
        waitFor(() -> grid(a) != null && grid(a).getChildCount() == 2);
        // The first preview opens the first Love template; its started intent is replayed to build
        // the editor.
        grid(a).getChildAt(0).performClick();
        return Robolectric.buildActivity(MaskingTemplate.class, shadowOf(a).getNextStartedActivityForResult().intent).setup();
    }

    private MaskingTemplate built(MaskingTemplate t) {
        // The apply button becomes visible only once the template is built. The short idle after
        // it lets the layout pass run.
        waitFor(() -> t.findViewById(R.id.native_ad_apply_now).getVisibility() == View.VISIBLE);
        idle();
        return t;
    }

    private static RecyclerView grid(Activity a) {
        return a.findViewById(R.id.template_grid);
    }

    private android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Draws the view into a bitmap of its own size. The view must already be laid out, because a
     * zero width or height makes createBitmap throw.
     */
    private static int pixel(View v, int x, int y) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    /**
     * A single-pointer event whose down time and event time are both now. It is sent straight to
     * the view, so x and y are in that view's own coordinates.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Pointer ids are 0 and 1 in the order given. The remaining obtain arguments set meta and
     * button state to 0, precision to 1, and device, edge flags, source and flags to 0.
     */
    private static void twoFingers(View v, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] xy = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i][0];
            coords[i].y = xy[i][1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Lets the main looper and the background tasks run until done holds (at most 15 s). */
    private static void waitFor(BooleanSupplier done) {
        // The condition is checked before each round, so the loop returns at once if it already
        // holds. Each round advances the looper 50 ms and sleeps 50 ms of real time, so background
        // threads can finish. The final assert fails the test if the condition never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
