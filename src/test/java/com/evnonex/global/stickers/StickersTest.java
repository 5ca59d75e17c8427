/*
 * Robolectric tests for the sticker module that drive its screens, sync service and database
 * against a local stub server. Before each test, ApiClient.BASE_URL is pointed at LocalServer, and
 * asynchronous loads are awaited with waitFor, which fails after a deadline. Activities are
 * started with intents, and their result codes and result extras are read back through shadows.
 * The sync and unlock tests open DbDataSource directly to check what the service and the install
 * receiver wrote. The two unlock tests share assertLockedAfterLockAll, which checks that an unlock
 * survives closing and reopening the database but not lockAllCategory.
 */
package com.evnonex.global.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evnonex.bgeraser.R;
import com.evnonex.bgeraser.fcm.AppInstalledReciever;
import com.evnonex.global.stickers.adapter.StickerAdapter;
import com.evnonex.global.stickers.api.ApiClient;
import com.evnonex.global.stickers.api.ApiInterface;
import com.evnonex.global.stickers.app_util.AppUtils;
import com.evnonex.global.stickers.db.DbDataSource;
import com.evnonex.global.stickers.model.StickerItem;
import com.evnonex.global.stickers.model.StickerMain;
import com.evnonex.global.stickers.syncdb.StoreStickersService;
import com.evnonex.global.stickers.ui.MainStickerActivity;
import com.evnonex.global.stickers.ui.TextActivity;
import com.evnonex.newlaunchscreen.activity.DownloadStickerActivity;
import com.evnonex.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StickersTest {

    /**
     * Application context from Robolectric, used for intents, DbDataSource, system services and
     * receiver registration.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void pointAtLocalServer() throws Exception {
        LocalServer.start();
        // BASE_URL is assigned through the class, so it is static: the value holds for anything
        // built from ApiClient afterwards until it is reassigned.
        ApiClient.BASE_URL = LocalServer.url("stickers/");
    }

    /** Lets real time and the looper clock pass (Picasso delivers in delayed batches) until true. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 seconds of wall-clock time, so a load that never finishes fails with
        // "timed out" instead of hanging the run.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping gives background threads real time to finish, and idleFor then advances the
            // paused main looper by the same 50 ms so delayed posts run. Each round moves both
            // clocks.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void mainStickerActivityReturnsTappedSticker() throws Exception {
        // As EditorActivity.launchStickers starts it, for request 8.
        Intent intent = new Intent(context, MainStickerActivity.class)
                .putExtra("stickerInterstitialadid", "ca-app-pub-0000000000000000/0000000000")
                .putExtra("rewardStickeradid", "ca-app-pub-0000000000000000/0000000000");
        // setup() runs create, start and resume, which begins loading the category tabs from the
        // stub server.
        MainStickerActivity activity = Robolectric.buildActivity(MainStickerActivity.class, intent).setup().get();
        LinearLayout tabs = activity.findViewById(R.id.sticker_category_tabs);
        // The wait expects exactly ten tabs, so a change in the served category list makes it time
        // out rather than fail on a later line.
        waitFor(() -> tabs.getChildCount() == 10);

        tabs.getChildAt(4).performClick(); // "Moustache", category 25
        // Runs the work posted by the tab click before the grid is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.sticker_grid);
        // The wait requires the first cell to hold a BitmapDrawable, so the tap below is not made
        // before that cell's image has been delivered.
        waitFor(() -> grid.getChildCount() == 4
                && ((ImageView) grid.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The sticker comes back as encoded bytes in the stickerImage extra.
        byte[] bytes = shadowOf(activity).getResultIntent().getByteArrayExtra("stickerImage");
        // The 128 px width and the pixel at the centre (64, 64) tie the decoded result to the
        // image served for the chosen category.
        Bitmap sticker = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(128, sticker.getWidth());
        assertEquals(0xFFF4511E, sticker.getPixel(64, 64)); // the category's colour
    }

    @Test
    public void textActivityReturnsTextWithColourAndFont() {
        // The text screen is started with no extras.
        TextActivity activity = Robolectric.buildActivity(TextActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.text_input_field)).setText("Hello");
        ((LinearLayout) activity.findViewById(R.id.text_color_list)).getChildAt(2).performClick(); // red
        LinearLayout fonts = activity.findViewById(R.id.text_font_list);
        // Fonts are matched by button label. If no button reads DejaVuSerif-Italic, nothing is
        // clicked and the typeface assertions fail.
        for (int i = 0; i < fonts.getChildCount(); i++) {
            if (((Button) fonts.getChildAt(i)).getText().toString().equals("DejaVuSerif-Italic")) {
                fonts.getChildAt(i).performClick();
            }
        }
        activity.findViewById(R.id.text_done_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("Hello", data.getExtras().getString("text"));
        assertEquals(0xFFE53935, data.getExtras().getInt("textcolor"));
        // The test never sets a size, so 32 is the size the screen returns by default.
        assertEquals(32, data.getExtras().getInt("textsize"));
        String font = data.getExtras().getString("typeface");
        assertEquals("fonts/DejaVuSerif-Italic.ttf", font);
        // Loading the returned path from assets shows that it names a bundled font file, not just
        // a string.
        assertNotNull(Typeface.createFromAsset(activity.getAssets(), font));
    }

    @Test
    public void syncStoresCategoryThatTheDbReturnsOffline() throws Exception {
        // As DetailedStickerAdsActivity's callback hands the fetched category to the service.
        StickerMain stickerMain = ApiClient.getClient().create(ApiInterface.class).getStickerMain(31).execute().body();
        // The category is fetched synchronously from the stub server and handed to the service
        // whole, as the sticker_main extra.
        Intent intent = new Intent(context, StoreStickersService.class).putExtra("sticker_main", stickerMain);
        ServiceController<StoreStickersService> service = Robolectric.buildService(StoreStickersService.class, intent);
        // create() followed by startCommand(flags 0, startId 1) delivers the intent as the system
        // would. The wait below then polls until the service stops itself, which marks the end of
        // storing.
        service.create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

        // With no active network, AppUtils reports offline, so the reads and the adapter below
        // have to rely on what the service stored.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AppUtils.isNetworkAvailable(context));
        DbDataSource db = new DbDataSource(context);
        db.openDatabase();
        // Expected stored state for category 31: four images, lock type 3 and still locked, the
        // banner image kept under its URL, and the promoted package as the first ad.
        StickerItem[] items = db.getImagesByCatId(31, DbDataSource.STICKER_IMAGE_TYPE);
        assertEquals(4, items.length);
        assertEquals(3, db.getCategoryLockType(31));
        assertFalse(db.isCategoryLockStatusUnlocked(31));
        assertNotNull(db.getImageByUrl(stickerMain.getBanner_Image()));
        assertEquals("com.example.promotedapp", db.getAdsInAscendingOrder().get(0).getPackage_id());
        db.closeDatabase();
        // getView with no recycled view and no parent builds a fresh ImageView for position 3. Its
        // centre pixel shows the image was decoded from stored data while offline.
        ImageView view = (ImageView) new StickerAdapter(items, context).getView(3, null, null);
        assertEquals(0xFFFDD835, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(64, 64));
    }

    @Test
    public void downloadStepUnlocksCategoryUntilLockAll() {
        DownloadStickerActivity cancelled = Robolectric.buildActivity(DownloadStickerActivity.class).setup().get();
        cancelled.findViewById(R.id.download_cancel_btn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        // A fresh instance is built for the download path, because the first one has already
        // finished with a cancel.
        DownloadStickerActivity download = Robolectric.buildActivity(DownloadStickerActivity.class).setup().get();
        download.findViewById(R.id.download_sticker_btn).performClick();
        assertTrue(download.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(download).getResultCode());

        // DetailedStickerAdsActivity.onActivityResult(145, RESULT_OK) for its category.
        DbDataSource db = new DbDataSource(context);
        db.openDatabase();
        // The unlock is written through a connection that is closed straight away, so the helper's
        // reopened connections prove the state reached storage.
        db.unLockCategory(2000, "");
        db.closeDatabase();
        assertLockedAfterLockAll(2000);
    }

    @Test
    public void promotedAppInstallUnlocksCategoryUntilLockAll() {
        // Registered as CrossPromoMainActivity registers it.
        IntentFilter filter = new IntentFilter();
        // Without the package data scheme, the ACTION_PACKAGE_ADDED broadcast below, whose data is
        // a package: URI, would not match this filter.
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addDataScheme("package");
        context.registerReceiver(new AppInstalledReciever(), filter);
        // The promotion's Install button in DetailedStickerAdsActivity.
        AppUtils.storePromotionalAppPackageAndCatID(context, "com.example.promotedapp", 31);

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.promotedapp";
        // Registering the package in the shadow PackageManager makes it report as installed before
        // the broadcast is sent.
        shadowOf(context.getPackageManager()).installPackage(info);
        assertTrue(AppUtils.isPackageInstalled("com.example.promotedapp", context.getPackageManager()));
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.promotedapp")));
        // sendBroadcast only queues delivery; idling the main looper hands the intent to the
        // receiver, which should unlock category 31 as stored in the promotional preferences.
        shadowOf(Looper.getMainLooper()).idle();
        assertLockedAfterLockAll(31);
    }

    private void assertLockedAfterLockAll(int catId) {
        DbDataSource db = new DbDataSource(context);
        db.openDatabase();
        assertTrue(db.isCategoryLockStatusUnlocked(catId));
        db.closeDatabase();
        // Reopening checks that the unlock persists across connections, not only within one open
        // DbDataSource.
        db.openDatabase();
        assertTrue(db.isCategoryLockStatusUnlocked(catId));
        db.lockAllCategory(); // as on leaving the app
        // The same open connection that still saw the category unlocked now sees it locked after
        // lockAllCategory.
        assertFalse(db.isCategoryLockStatusUnlocked(catId));
        db.closeDatabase();
    }
}
