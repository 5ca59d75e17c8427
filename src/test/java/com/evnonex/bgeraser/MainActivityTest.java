/*
 * Covers the start screen: the storage permission request, the gallery pick, the crop screen and
 * the hand-off to the eraser; then the store buttons, both exit dialog answers, a cloud photo
 * whose local copy cannot be written, and links followed from the web view. AsyncTasks run inline
 * so copies and toasts finish before the asserts. Cropping is driven by building the crop activity
 * from the intent the main screen started and handing its result back through the shadow.
 */
package com.evnonex.bgeraser;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evnonex.ucrop.UCropActivity;
import com.evnonex.ucrop.UCropLocal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainActivityTest {

    /**
     * The two storage permissions, granted together in the first test.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        EraserTestSupport.runTasksInline();
    }

    private MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void startAsksForStoragePicksCropsAndOpensTheEraser() throws Exception {
        MainActivity main = launch();
        ShadowActivity shadow = shadowOf(main);
        main.findViewById(R.id.btnStart).performClick();
        // Start first asks for storage, and the same request code is passed back unchanged to the
        // result callback.
        assertEquals(132, shadow.getLastRequestedPermission().requestCode);

        // The grant is recorded on the shadow application, and the callback is then called with
        // both permissions granted, which moves start on to the gallery pick.
        shadowOf(main.getApplication()).grantPermissions(STORAGE);
        main.onRequestPermissionsResult(132, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Request code 1 is also the code the cloud-photo test passes to onActivityResult.
        assertEquals(1, pick.requestCode);

        File photo = EraserTestSupport.writeTwoColourImage("photo.png", 300, 200);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCropLocal.REQUEST_CROP, crop.requestCode);

        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // The crop screen opens with its control bar hidden.
        assertEquals(View.GONE, cropScreen.findViewById(R.id.ucrop_controls).getVisibility());
        cropScreen.findViewById(R.id.ucrop_done).performClick();
        shadow.receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(),
                shadowOf(cropScreen).getResultIntent());

        // The crop is saved under a fixed name in external storage, and its width matches the 300
        // px photo because it is accepted unchanged.
        File cropped = new File(Environment.getExternalStorageDirectory(), "BackgroundRemover/CropedImage.png");
        Intent eraser = shadow.getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), eraser.getComponent().getClassName());
        assertEquals(Uri.fromFile(cropped), eraser.getData());
        assertEquals(300, BitmapFactory.decodeFile(cropped.getPath()).getWidth());
    }

    @Test
    public void backShowsTheExitDialogAndTheStoreButtonsOpenTheStore() {
        MainActivity main = launch();
        main.findViewById(R.id.btnFree).performClick();
        // Each store button opens a store search link for a publisher.
        assertEquals("market://search?q=pub:Jane+Doe", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.btnMore).performClick();
        assertEquals("market://search?q=pub:SAMPLE STUDIO", shadowOf(main).getNextStartedActivity().getDataString());

        // Back opens the exit dialog; its no button opens the store search and finishes the
        // activity.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.pic_dialog_no).performClick();
        assertEquals("market://search?q=pub:SAMPLE STUDIO", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());

        // A second launch starts with no queued intents, so the check that yes only finishes and
        // starts nothing holds.
        MainActivity other = launch();
        other.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.pic_dialog_yes).performClick();
        assertTrue(other.isFinishing());
        assertEquals(null, shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void aCloudPhotoWhoseCopyCannotBeWrittenIsNotCropped() throws Exception {
        MainActivity main = launch();
        File photo = EraserTestSupport.writeTwoColourImage("cloud.png", 300, 200);
        // a folder stands where the copy goes, so writing it fails
        new File(Environment.getExternalStorageDirectory(), "BackgroundRemover/CropedImage.png").mkdirs();
        // A content URI whose stream the resolver shadow serves from the local photo.
        Uri cloud = Uri.parse("content://com.google.android.apps.photos.content/1/photo.png");
        shadowOf(main.getContentResolver()).registerInputStream(cloud, new FileInputStream(photo));
        // Called directly with request code 1, as the gallery pick would return it.
        main.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(cloud));
        shadowOf(Looper.getMainLooper()).idle();
        // Because writing the copy fails, no crop is started and only a toast appears.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals("Problem while downloading image.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adPageLinksOpenOutsideAndTheAdPageStays() {
        MainActivity main = launch();
        WebView web = main.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client takes over both store and web links by returning true, and opens each one in
        // an outside activity carrying the same URL.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example.app"));
        assertEquals("market://details?id=com.example.app", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/page"));
        assertEquals("https://example.com/page", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
