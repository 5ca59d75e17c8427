/*
 * Drives the cut-and-crop hub screen under Robolectric from one 400 x 300 two-colour photo through
 * each of its three buttons, and checks where each one leads. Cut starts the cutting screen with
 * the same path. Crop goes out for a result: the crop screen is built from that intent, its done
 * button is clicked, and its result is handed back to the hub, which then opens the eraser on the
 * saved crop. Next goes straight to the eraser with the original photo, and destroying the hub
 * must recycle the bitmap it showed.
 */
package com.evnonex.bgeraser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.evnonex.newlaunchscreen.utils.MainAppUtils;
import com.evnonex.ucrop.UCropActivity;
import com.evnonex.ucrop.UCropLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CutAndCropActivityTest {

    @Test
    public void cutCropAndNextOpenTheirScreens() throws Exception {
        File photo = EraserTestSupport.writeTwoColourImage("photo.png", 400, 300);
        // setup() runs create, start and resume, so the hub has loaded the photo named by the
        // image extra before any click.
        ActivityController<CutAndCropActivity> controller = Robolectric.buildActivity(CutAndCropActivity.class,
                new Intent().putExtra("image", photo.getPath())).setup();
        CutAndCropActivity hub = controller.get();
        ShadowActivity shadow = shadowOf(hub);

        hub.findViewById(R.id.cutImage).performClick();
        Intent cut = shadow.getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(photo.getPath(), cut.getStringExtra("image"));

        hub.findViewById(R.id.cropImage).performClick();
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCropLocal.REQUEST_CROP, crop.requestCode);
        // The crop screen is built from the very intent the hub started, so it sees the same
        // request data the hub prepared.
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        cropScreen.findViewById(R.id.ucrop_done).performClick();
        // Passing the crop screen's result code and intent back through receiveResult is what
        // makes the hub start the eraser; without it no further activity would be queued.
        shadow.receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(),
                shadowOf(cropScreen).getResultIntent());
        File cropped = new File(MainAppUtils.APP_FOLDER, "CropedImage.png");
        Intent eraser = shadow.getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), eraser.getComponent().getClassName());
        assertEquals(Uri.fromFile(cropped), eraser.getData());
        // The crop is accepted unchanged, so the saved copy keeps the photo's full 400 px width.
        assertEquals(400, BitmapFactory.decodeFile(cropped.getPath()).getWidth());

        hub.findViewById(R.id.next_direct).performClick();
        Intent direct = shadow.getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), direct.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo), direct.getData());

        // The bitmap is taken before destroy because the check after teardown is on this same
        // object.
        Bitmap shown = ((BitmapDrawable) ((ImageView) hub.findViewById(R.id.originalImageId)).getDrawable()).getBitmap();
        controller.destroy();
        assertTrue(shown.isRecycled());
    }
}
