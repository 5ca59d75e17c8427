/*
 * Starts Photoshare on a PNG in a BackgroundRemover folder of external storage. It checks that the
 * picture is shown, that the native ad container is gone after a second, and that the share button
 * opens a chooser around an image send whose stream is a content URI from
 * Photoshare.FILE_PROVIDER.
 */
package com.photo.sharekit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PhotoshareTest {

    @Test
    public void showsTheImageAndSharesItWhileTheAdStaysEmpty() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "BackgroundRemover");
        dir.mkdirs();
        File image = new File(dir, "shared.png");
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        FileOutputStream out = new FileOutputStream(image);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Photoshare share = Robolectric.buildActivity(Photoshare.class, new Intent()
                .setData(Uri.fromFile(image)).putExtra("NativeAdId", "NATIVE_AD_ID")).setup().get();
        assertNotNull(((ImageView) share.findViewById(R.id.share_image)).getDrawable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, share.findViewById(R.id.nativeAdContainer).getVisibility());

        share.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file URI given at start is not shared as is: the stream must use the content scheme.
        assertEquals("content", stream.getScheme());
        assertEquals(Photoshare.FILE_PROVIDER, stream.getAuthority());
    }
}
