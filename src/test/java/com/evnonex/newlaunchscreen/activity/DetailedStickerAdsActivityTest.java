/*
 * Robolectric tests of the sticker category detail screen, each started through page() with the
 * extras a carousel page sends. start() builds the activity and polls until either the grid has an
 * adapter or the hint is visible, because loading is asynchronous. sync() runs the
 * StoreStickersService the screen queued, so later offline runs and the promotion dialog find
 * stored data. offline() removes the network and aims ApiClient at a port where nothing answers.
 * The tests check the apply button for each lock type: 0 opens a photo picker and then the editor,
 * 1 goes through DownloadStickerActivity, 2 does nothing, and 3 shows a promoted-app dialog.
 */
package com.evnonex.newlaunchscreen.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonex.bgeraser.AppStart;
import com.evnonex.bgeraser.R;
import com.evnonex.global.stickers.api.ApiClient;
import com.evnonex.global.stickers.app_util.AppUtils;
import com.evnonex.global.stickers.db.DbDataSource;
import com.evnonex.global.stickers.syncdb.StoreStickersService;
import com.evnonex.newlaunchscreen.utils.MainAppUtils;
import com.evnonex.photoeditorformen.activities.EditorActivity;
import com.evnonex.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Every test runs on a fixed 360 by 640 dp, xxhdpi screen, so layouts measure the same way each
 * time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DetailedStickerAdsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // Points the app's endpoints at the stub server; storage permissions are granted so the
        // screen's permission checks pass.
        AppStart.pointAtLocalServer();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
    }

    private static void idle(long ms) {
        // Advances only the main looper's clock; background threads also need real time, which the
        // callers add with Thread.sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The extras a carousel page sends for its category. */
    private static Intent page(int catId, int lock) {
        // The banner URL points at the stub server's banner for that id, and the count of 4
        // matches the grid sizes asserted below.
        return new Intent(RuntimeEnvironment.getApplication(), DetailedStickerAdsActivity.class)
                .putExtra(MainAppUtils.KEY_STICKER_CAT_ID, catId)
                .putExtra(MainAppUtils.KEY_STICKER_BANNER_URI, LocalServer.url("stickers/images/banner_" + catId + ".png"))
                .putExtra(MainAppUtils.KEY_STICKER_COUNT, 4)
                .putExtra(MainAppUtils.KEY_STICKER_CATEGORY_LOCK_TYPE, lock);
    }

    private static DetailedStickerAdsActivity start(Intent intent) throws InterruptedException {
        DetailedStickerAdsActivity activity = Robolectric.buildActivity(DetailedStickerAdsActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.gridView);
        TextView hint = activity.findViewById(R.id.tvStickerHint);
        // Up to 800 rounds of 25 ms sleep plus 25 ms of looper time, about 20 s of wall clock. The
        // loop stops early once either outcome appears. It does not fail on timeout; each test's
        // own assertions report what never loaded.
        for (int i = 0; i < 800 && grid.getAdapter() == null && hint.getVisibility() != VISIBLE; i++) {
            Thread.sleep(25);
            idle(25);
        }
        return activity;
    }

    /** Runs the sync the screen started, as the system runs an IntentService. */
    private void sync() {
        // Takes the next service start recorded by the shadow application, so a test that calls
        // this when the screen queued no sync fails here.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(StoreStickersService.class.getName(), service.getComponent().getClassName());
        // handleIntent runs the service's work synchronously on the test thread, so the store is
        // complete when this returns.
        Robolectric.buildIntentService(StoreStickersService.class, service).handleIntent();
    }

    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the network list and the active network info are cleared, so every connectivity
        // check reports offline.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Any request that still goes out now fails on the loopback address instead of reaching
        // the stub.
        ApiClient.BASE_URL = "http://127.0.0.1:1/"; // nothing answers
    }

    @Test
    public void stickersComeFromTheApiThenFromTheSyncedStoreOffline() throws Exception {
        DetailedStickerAdsActivity online = start(page(32, 0));
        assertEquals(4, ((GridView) online.findViewById(R.id.gridView)).getAdapter().getCount());
        assertEquals(GONE, online.findViewById(R.id.tvStickerHint).getVisibility());
        // Stores category 32 so the offline run below has data.
        sync();

        offline();
        DetailedStickerAdsActivity stored = start(page(32, 0));
        // With no network, the second instance still shows four stickers and a banner, which can
        // only come from what sync() stored.
        assertEquals(4, ((GridView) stored.findViewById(R.id.gridView)).getAdapter().getCount());
        assertTrue(((ImageView) stored.findViewById(R.id.bannerImageView)).getDrawable() != null);
    }

    @Test
    public void offlineWithNothingStoredShowsTheHint() throws Exception {
        offline();
        // Category 25 was neither synced nor reachable in this test, so there is nothing to show.
        DetailedStickerAdsActivity activity = start(page(25, 0));
        assertEquals(VISIBLE, activity.findViewById(R.id.tvStickerHint).getVisibility());
        assertFalse(activity.findViewById(R.id.gridView).getVisibility() == VISIBLE);
    }

    @Test
    public void freeCategoryPicksAPhotoAndOpensTheEditor() throws Exception {
        DetailedStickerAdsActivity activity = start(page(32, 0));
        activity.findViewById(R.id.sticker_apply_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Clearing the started list keeps the picker launch from being mistaken for the editor
        // launch polled for below.
        shadowOf(activity).clearNextStartedActivities();

        // A real 30 by 40 PNG in the cache directory gives the screen a readable file when the
        // picker result arrives.
        File photo = new File(app.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent editor = null;
        // Polls for up to about 20 s, because the screen starts the editor only after handling the
        // picked file asynchronously.
        for (int i = 0; i < 800 && editor == null; i++) {
            Thread.sleep(25);
            idle(25);
            editor = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getPath(), editor.getStringExtra("image_path"));
        // The editor receives the file path, category 32 and a fixed list of seven editing
        // options, and the detail screen finishes.
        assertEquals(32, editor.getIntExtra("sticker_category", 0));
        assertArrayEquals(new String[]{"ADJUST", "FILTERS", "TEXT", "STICKERS", "CROP", "ROTATE", "FOCUS"},
                editor.getStringArrayExtra("editOptions"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadCategoryUnlocksWhenDownloadSaysOk() throws Exception {
        // The controller is kept so the activity can be paused and resumed around the result, as
        // it would be with the download screen in front of it.
        ActivityController<DetailedStickerAdsActivity> controller = Robolectric.buildActivity(DetailedStickerAdsActivity.class, page(2000, 1)).setup();
        DetailedStickerAdsActivity activity = controller.get();
        Button apply = activity.findViewById(R.id.sticker_apply_btn);
        assertEquals("Free", apply.getText().toString());
        apply.performClick();
        ShadowActivity.IntentForResult download = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DownloadStickerActivity.class.getName(), download.intent.getComponent().getClassName());

        // The real download screen is built from the intent the detail screen started, and its own
        // result code and data are fed back, linking the two screens.
        DownloadStickerActivity downloadScreen = Robolectric.buildActivity(DownloadStickerActivity.class, download.intent).setup().get();
        downloadScreen.findViewById(R.id.download_sticker_btn).performClick();
        assertTrue(downloadScreen.isFinishing());
        controller.pause();
        shadowOf(activity).receiveResult(download.intent, shadowOf(downloadScreen).getResultCode(), shadowOf(downloadScreen).getResultIntent());
        controller.resume();

        // The unlock is read back through a new DbDataSource, so it must have been written to
        // storage.
        assertTrue(new DbDataSource(app).isCategoryLockStatusUnlocked(2000));
        // The same button that read Free before the unlock now reads Apply.
        assertEquals("Apply", apply.getText().toString());
    }

    @Test
    public void hardLockedCategoryStaysShut() throws Exception {
        DetailedStickerAdsActivity activity = start(page(30, 2));
        activity.findViewById(R.id.sticker_apply_btn).performClick();
        // Lock type 2: the tap neither starts an activity nor shows a dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void promotedCategoryShowsTheFirstAppNotInstalledWhoseInstallOpensTheStore() throws Exception {
        DetailedStickerAdsActivity activity = start(page(31, 3));
        // The dialog takes its app from the synced store, so the sync has to run before the tap.
        sync(); // stores the category's promoted apps
        activity.findViewById(R.id.sticker_apply_btn).performClick();
        Dialog promotion = ShadowDialog.getLatestDialog();
        assertTrue(promotion.isShowing());
        assertEquals("Promoted app", ((TextView) promotion.findViewById(R.id.adsTitle)).getText().toString());

        promotion.findViewById(R.id.adsInstall).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // Install opens the store page for the package by market URI and closes the dialog.
        assertEquals("market://details?id=com.example.promotedapp", store.getDataString());
        assertFalse(promotion.isShowing());
        // The package and category 31 are saved to the promotional preferences, the same values
        // storePromotionalAppPackageAndCatID stores in the install test.
        assertEquals("com.example.promotedapp", app.getSharedPreferences(AppUtils.PROMOTIONAL_APP_PREF, 0).getString(AppUtils.KEY_PROMOTIONAL_PACKAGE, null));
        assertEquals(31, app.getSharedPreferences(AppUtils.PROMOTIONAL_APP_PREF, 0).getInt(AppUtils.KEY_PROMOTIONAL_CAT_ID, 0));
    }

    @Test
    public void categoryTheServerLacksShowsTheHint() throws Exception {
        DetailedStickerAdsActivity activity = start(page(7, 0)); // answered 404
        // A 404 for the category leads to the same hint as having no network and no stored data.
        assertEquals(VISIBLE, activity.findViewById(R.id.tvStickerHint).getVisibility());
        assertFalse(activity.findViewById(R.id.gridView).getVisibility() == VISIBLE);
    }
}
