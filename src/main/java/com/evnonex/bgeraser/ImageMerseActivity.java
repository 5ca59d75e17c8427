/*
 * Loads the cut-out from the file path in the intent's data Uri and adds it to a FrameLayout as a
 * SandboxView, which also gets the two hint views. The background button opens the gallery picker,
 * and onActivityResult decodes the chosen image, downsampled, into the background ImageView. Save
 * renders the frame as it is currently drawn into an ARGB bitmap, writes it as a PNG on external
 * storage and passes that file's Uri to Photoshare.
 */
package com.evnonex.bgeraser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.photo.sharekit.Photoshare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Puts the cut-out (a PNG given as data) on a background picked from the gallery. The cut-out is
 * a SandboxView (drag, pinch, rotate); Save writes what the frame shows to
 * BackgroundRemover/merged_<time>.png and opens the share screen with it.
 */
public class ImageMerseActivity extends Activity {

    private static final int PICK_BACKGROUND = 1;

    private FrameLayout frame;
    private ImageView background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_merse);
        frame = (FrameLayout) findViewById(R.id.merse_frame);
        background = (ImageView) findViewById(R.id.merse_background_image);

        Uri uri = getIntent().getData();
        // Only the Uri's path is read, so a file Uri is expected. A missing or undecodable file
        // ends the activity before any view is added.
        Bitmap cutout = uri == null ? null : BitmapFactory.decodeFile(uri.getPath());
        if (cutout == null) {
            Toast.makeText(this, "Image not found.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // addView appends, so the cut-out draws over the frame's earlier children.
        frame.addView(new SandboxView(this, cutout, findViewById(R.id.merse_hint_pick),
                findViewById(R.id.merse_hint_move)));

        findViewById(R.id.merse_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(pick, PICK_BACKGROUND);
            }
        });
        findViewById(R.id.merse_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndShare();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_BACKGROUND && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // Decoded at most about twice the screen's width, which is all the frame shows.
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the image size. The stream is opened again for the
                // real decode because the first pass has consumed it.
                options.inJustDecodeBounds = true;
                InputStream in = getContentResolver().openInputStream(data.getData());
                BitmapFactory.decodeStream(in, null, options);
                in.close();
                options.inSampleSize = 1;
                // The loop keeps doubling while half the current decoded width is still at least
                // twice the screen width. Example with a 1080 px screen and an 8000 px image:
                // 8000/2 = 4000 ≥ 2160, so the sample becomes 2; then 8000/4 = 2000 < 2160 stops
                // the loop, and the image decodes at 4000 px.
                while (options.outWidth / (options.inSampleSize * 2) >= 2 * getResources().getDisplayMetrics().widthPixels) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                in = getContentResolver().openInputStream(data.getData());
                background.setImageBitmap(BitmapFactory.decodeStream(in, null, options));
                in.close();
            } catch (Exception e) {
                // Any exception thrown while opening or reading the picked Uri ends up here.
                Toast.makeText(this, "Image format not supported.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void saveAndShare() {
        // The bitmap takes the frame's laid-out size, and frame.draw renders all of its children
        // into it, so the saved image matches what the frame shows.
        Bitmap merged = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(merged));
        File dir = new File(Environment.getExternalStorageDirectory(), "BackgroundRemover");
        // The result of mkdirs is not checked. If the directory is missing, the FileOutputStream
        // constructor throws and the error toast is shown.
        dir.mkdirs();
        // The current time in milliseconds gives each save its own file name.
        File file = new File(dir, "merged_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless and keeps the alpha channel, so the quality value has no effect
            // here.
            merged.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            Toast.makeText(this, "Could not save the image.", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent share = new Intent(this, Photoshare.class);
        // Photoshare receives the saved file as the intent's data Uri.
        share.setData(Uri.fromFile(file));
        startActivity(share);
    }
}
