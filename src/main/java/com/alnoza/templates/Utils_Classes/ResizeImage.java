/*
 * Loads an image file scaled so that its longer side matches a requested length, turned upright by
 * its EXIF orientation. getBitmap runs three steps in order: it reads the rotation into a field,
 * works out the target size into two fields, then decodes with power-of-two subsampling and
 * finishes with one matrix for scale and rotation. Because those fields carry values between
 * calls, getResizedOriginalBitmap called on its own uses the rotation from the last getBitmap
 * call, or 0 if there was none.
 */
package com.alnoza.templates.Utils_Classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

public class ResizeImage {
    private int imageHeight;
    private int imageWidth;
    private Context context;
    float rotation;

    public ResizeImage(Context context) {
        this.context = context;
        Log.i("ResizeImage","constructor");
    }

    /**
     * Reads only the header and makes the longer side equal screenWidth. 4000x3000 with 1080 gives
     * ratio 1.333 and 1080x810; 3000x4000 gives 810x1080; a square image goes to the else branch
     * and gets 1080x1080.
     */
    private void getAspectRatio(String filePath, double screenWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        float widthToHeightRatio = (float) options.outWidth / (float) options.outHeight;
        double screenHeight;
        if (widthToHeightRatio > 1) {
            screenHeight = screenWidth / widthToHeightRatio;
        } else {
            screenHeight = screenWidth;
            screenWidth = widthToHeightRatio * screenWidth;
        }

        imageWidth = (int) screenWidth;
        imageHeight = (int) screenHeight;
    }
    /**
     * Same rule as the double overload but computed in float; an int argument to getBitmap picks
     * this one.
     */
    private void getAspectRatio(String filePath, int screenWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        float widthToHeightRatio = (float) options.outWidth / (float) options.outHeight;
        float targetWidth;
        float targetHeight;
        if (widthToHeightRatio > 1) {
            targetWidth = screenWidth;
            targetHeight = targetWidth / widthToHeightRatio;
        } else {
            targetHeight = screenWidth;
            targetWidth = widthToHeightRatio * targetHeight;
        }

        imageWidth = (int) targetWidth;
        imageHeight = (int) targetHeight;
    }

    private float getImageOrientation(String imagePath) {
        float rotate = 0f;
        try {
            ExifInterface exif =
                    new ExifInterface(imagePath);

            int orientation =
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only the three plain rotations are mapped; mirrored or transposed orientations, a
            // missing tag and read errors all give 0.
            int rotationAngle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                rotationAngle = 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                rotationAngle = 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                rotationAngle = 270;
             rotate = rotationAngle;
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("ResizeImage","rotation :"+rotate);
        return rotate;
    }

    public Bitmap getBitmap(String filePath, double width) {
        rotation = getImageOrientation(filePath);
        getAspectRatio( filePath, width);
        return getResizedOriginalBitmap(filePath, imageWidth, imageHeight);
    }

    public Bitmap getBitmap(String filePath, int width) {
        rotation = getImageOrientation(filePath);
        getAspectRatio( filePath, width);
        return getResizedOriginalBitmap(filePath, imageWidth, imageHeight);
    }

    /**
     * Returns null when the file cannot be read or decoded.
     */
    public Bitmap getResizedOriginalBitmap(String f, int WIDTH, int HEIGHT) {
        Bitmap b=null;
        try {

            // First get the dimensions of the file on disk
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // A separate stream for the bounds pass, because decoding uses up the stream and the
            // full decode below needs a fresh one.
            try (FileInputStream in = new FileInputStream(f)) {
                BitmapFactory.decodeStream(in, null, o);
            }

            int originalHeight = o.outHeight;
            int originalWidth = o.outWidth;

            int sampleSize = 1;

            // Doubles the sample size while half the width is still above WIDTH, so the decoded
            // width never drops below the target; only the width is tested. Original 4000 with
            // WIDTH 1080: 2000 > 1080 gives sampleSize 2, then 1000 stops the loop.
            while ((originalWidth / 2) > WIDTH) {
                sampleSize *= 2;
                originalHeight = originalHeight / 2;
                originalWidth = originalWidth / 2;
            }


            // Scales from the halved size to the target, continuing the example: 1080 / 2000 =
            // 0.54, and 810 / 1500 = 0.54 for the height.
            float desiredScaleWidth = (float) WIDTH / originalWidth;
            float desiredScaleHeight = (float) HEIGHT / originalHeight;

            // Decode to the nearest power of 2
            // Decode with inSampleSize
            o.inJustDecodeBounds = false;
            o.inDither = false;
            o.inSampleSize = sampleSize;
            o.inScaled = false;
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // Decode to get the bitmap that's approximately the size we want
            Bitmap sampledSrcBitmap;
            try (FileInputStream in = new FileInputStream(f)) {
                sampledSrcBitmap = BitmapFactory.decodeStream(in, null, o);
            }
            if (sampledSrcBitmap != null) {

                Matrix m = new Matrix();
                m.postScale(desiredScaleWidth, desiredScaleHeight);
                // Rotation comes after scaling, so with 90 degrees the 1080x810 result leaves as
                // 810x1080.
                m.postRotate(rotation);

                b = Bitmap.createBitmap(
                        sampledSrcBitmap,
                        0, 0,
                        sampledSrcBitmap.getWidth(),
                        sampledSrcBitmap.getHeight(),
                        m,
                        true);

            }

        } catch (IOException e) {
        }
        return b;
    }

}
