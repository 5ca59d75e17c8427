/*
 * Runs the cross-promotion start screen against a local stub server, with the app pointed at it
 * before each test. The tests check what the screen shows online and offline, the permission flow
 * into the hub, both answers of the exit dialog, the promotion banner started by intent extras,
 * and closing a native ad. Main-looper time is advanced with idle, and work on the AsyncTask
 * serial executor is awaited by queueing a no-op task behind it. The exit tests fill three
 * temporary folders and check that they are gone afterwards.
 */
package com.evnonex.bgeraser.newscreen;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evnonex.bgeraser.AppStart;
import com.evnonex.bgeraser.R;
import com.evnonex.global.stickers.db.DbDataSource;
import com.evnonex.newlaunchscreen.activity.LaunchActivityNew1;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.stubserver.LocalServer;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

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
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CrossPromoMainActivityTest {

    /**
     * The Robolectric application, whose shadows hold the permission grants, the activity check
     * and the preferences read here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A launcher intent that the promotion test copies before adding its extras.
     */
    private final Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Before
    public void setUp() throws Exception {
        // The stub server must be up and the app pointed at it before any activity starts, so
        // every request reaches it.
        LocalServer.start();
        AppStart.pointAtLocalServer();
    }

    private static void idle(long ms) {
        // Runs the main-looper tasks that fall due within ms of fake time, such as delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private CrossPromoMainActivity start(Intent intent) {
        return Robolectric.buildActivity(CrossPromoMainActivity.class, intent).setup().get();
    }

    private void offline() {
        // With every network removed and no active network info, the screen sees no connection.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void firstScreenOnlineWaitsForTheInterstitialThenShowsAdSlotAndEmptyFeed() throws Exception {
        CrossPromoMainActivity activity = start(launch);
        // Online, the loading panel stays up until the interstitial answers.
        assertEquals(VISIBLE, activity.findViewById(R.id.ad_loading_layout).getVisibility());
        assertEquals(GONE, activity.findViewById(R.id.trMorerelative).getVisibility());

        idle(200); // the interstitial answers: no fill
        // The no-op task queued on the serial executor runs only after the feed task ahead of it,
        // so waiting on it waits for the feed; the idle that follows delivers the posted result.
        FutureTask<Void> afterFeed = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(afterFeed);
        afterFeed.get(30, TimeUnit.SECONDS);
        idle(100);

        assertEquals(GONE, activity.findViewById(R.id.ad_loading_layout).getVisibility());
        assertEquals(VISIBLE, activity.findViewById(R.id.trMorerelative).getVisibility());
        assertEquals(VISIBLE, activity.findViewById(R.id.layout_recyclerView).getVisibility());
        LinearLayout adSlot = activity.findViewById(R.id.nativeAdContainer);
        assertEquals(VISIBLE, adSlot.getVisibility());
        // The slot is visible but holds no ad view.
        assertEquals(0, adSlot.getChildCount());
        RecyclerView feed = activity.findViewById(R.id.recycler_view_crosspromtion);
        assertEquals(VISIBLE, feed.getVisibility());
        assertNull(feed.getAdapter()); // the feed's fixed address is unreachable
    }

    @Test
    public void firstScreenOfflineShowsFullHeaderWithStartNew() {
        // Offline, the screen skips the wait for an ad.
        offline();
        CrossPromoMainActivity activity = start(launch);
        idle(200);

        assertEquals(GONE, activity.findViewById(R.id.ad_loading_layout).getVisibility());
        assertEquals(GONE, activity.findViewById(R.id.trMorerelative).getVisibility());
        assertEquals(GONE, activity.findViewById(R.id.nativeAdContainer).getVisibility());
        assertEquals(GONE, activity.findViewById(R.id.start).getVisibility());
        assertEquals(VISIBLE, activity.findViewById(R.id.start_new).getVisibility());
        // The collapsing header fills the whole screen height: 640 dp at xxhdpi is 640 × 3 = 1920
        // px.
        assertEquals(1920, activity.findViewById(R.id.collapsingLayout).getLayoutParams().height);
    }

    @Test
    public void startAsksForPermissionsAndTheGrantOpensTheHub() {
        CrossPromoMainActivity activity = start(launch);
        // With nothing granted, start requests all three permissions, and the system permission
        // screen shows up as a started activity.
        activity.findViewById(R.id.start).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(103, request.requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA);
        int granted = PackageManager.PERMISSION_GRANTED;
        // Answers with the permissions taken from the request itself, all granted, which opens the
        // hub.
        activity.onRequestPermissionsResult(103, request.requestedPermissions, new int[]{granted, granted, granted});
        assertEquals(LaunchActivityNew1.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Once the permissions are granted, start opens the hub directly.
        activity.findViewById(R.id.start).performClick();
        assertEquals(LaunchActivityNew1.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private File[] tempFolders() throws Exception {
        // Three temporary folders, each given a file so that deleting them has content to remove.
        File[] folders = {new File(AppUtils.BICHOOSER_PATH), new File(AppUtils.TEMP_PATH), new File(AppUtils.CROP_FOLDER)};
        for (File folder : folders) {
            folder.mkdirs();
            assertTrue(new File(folder, "left.jpg").createNewFile());
        }
        return folders;
    }

    private Dialog back(CrossPromoMainActivity activity) {
        // Lets the start-up posts run before back, so the exit dialog is the latest dialog shown.
        idle(200);
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void backYesRelocksStickersDeletesFoldersOpensStoreAndFinishes() throws Exception {
        // Permissions are granted before start in this test.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA);
        DbDataSource db = new DbDataSource(app);
        // Category 31 is unlocked first, so the yes answer can be seen locking it again.
        db.unLockCategory(31, "");
        File[] folders = tempFolders();
        CrossPromoMainActivity activity = start(launch);

        Dialog dialog = back(activity);
        dialog.findViewById(R.id.btnYes).performClick();

        assertFalse(db.isCategoryLockStatusUnlocked(31));
        for (File folder : folders) assertFalse(folder.exists());
        // Yes opens a store search, closes the dialog and finishes the activity.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=pub:Example Studio", store.getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backNoDeletesFoldersAndFinishes() throws Exception {
        File[] folders = tempFolders();
        CrossPromoMainActivity activity = start(launch);

        // No deletes the folders and finishes without opening anything.
        back(activity).findViewById(R.id.btnNo).performClick();

        for (File folder : folders) assertFalse(folder.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promotionExtrasShowTheBannerWhoseTapOpensTheStore() throws Exception {
        // Extras naming a package and a banner image served by the stub server make the screen
        // show a promotion dialog.
        Intent promo = new Intent(launch).putExtra("app_package_name", "com.example.promotedapp")
                .putExtra("app_banner_url", LocalServer.url("launch/promo_banner.png"));
        ActivityController<CrossPromoMainActivity> controller = Robolectric.buildActivity(CrossPromoMainActivity.class, promo).setup();
        CrossPromoMainActivity activity = controller.get();
        idle(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View close = dialog.findViewById(R.id.ad_close);
        // Waits up to 400 rounds of 50 ms, about 20 s, for the close button to appear; the sleep
        // gives the image load real time and the idle delivers its result.
        for (int i = 0; i < 400 && close.getVisibility() != VISIBLE; i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertEquals(VISIBLE, close.getVisibility());
        assertTrue(((ImageView) dialog.findViewById(R.id.image)).getDrawable() != null);
        // The promoted package name is kept in shared preferences.
        assertEquals("com.example.promotedapp", app.getSharedPreferences("fcm_cross_promo_pref", 0).getString("appPackageNameFromFCM", null));

        // Tapping the banner opens the store details page for the promoted package and closes the
        // dialog.
        dialog.findViewById(R.id.image).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.promotedapp", store.getDataString());
        assertFalse(dialog.isShowing());

        // A new intent with the same extras shows a fresh promotion dialog.
        controller.newIntent(promo);
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());

        // with no app for store links the tap only closes the banner
        shadowOf(app).checkActivities(true);
        // With activities checked, the store intent resolves to nothing, yet the tap still closes
        // the dialog without throwing.
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.image).performClick();
        assertFalse(again.isShowing());
    }

    @Test
    public void closingANativeAdEmptiesTheAdSlot() {
        CrossPromoMainActivity activity = start(launch);
        // A stub video controller that reports no video content.
        final VideoController video = new VideoController() {
            public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) { }
            public boolean hasVideoContent() { return false; }
        };
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(activity).inflate(R.layout.ad_unified, null);
        // A minimal ad with a headline, body and call to action but no images and no icon is
        // enough to fill the inflated view.
        activity.populateUnifiedNativeAdView(new UnifiedNativeAd() {
            public VideoController getVideoController() { return video; }
            public List<NativeAd.Image> getImages() { return Collections.emptyList(); }
            public String getHeadline() { return "Ad"; }
            public String getBody() { return "Body"; }
            public String getCallToAction() { return "Install"; }
            public NativeAd.Image getIcon() { return null; }
        }, adView);
        LinearLayout slot = activity.findViewById(R.id.nativeAdContainer);
        // The view is added to the slot by hand so the close button has a parent to remove it
        // from.
        slot.addView(adView);
        adView.findViewById(R.id.close_ad_popup).performClick();
        assertEquals(0, slot.getChildCount());
        // Closing the ad removes its view and hides the slot.
        assertEquals(GONE, slot.getVisibility());
    }
}
