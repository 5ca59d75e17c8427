/*
 * An activity that shows itself full screen without a title, records the display size, and offers
 * helpers for image files: filtering by extension, deleting files together with their media-store
 * entries, loading a scaled and EXIF-rotated bitmap, saving bitmaps and checking the network.
 * Loading goes through getScaledBitamp, which stores the target resolution and rotation in fields
 * before getAspectRatio and getResizedOriginalBitmap read them, so those steps give correct
 * results only in that order. Each deletion helper pairs file removal with deleteFromGallery,
 * which removes the matching media-store row or, when none exists, deletes the file and asks the
 * media scanner to rescan its path.
 */
package com.evnonex.newlaunchscreen.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHandlerActivity extends AppCompatActivity {
    /**
     * Display width in pixels, set in onCreate; width and height below hold the full display size
     * taken from the same metrics.
     */
    public int squareSize;
    public int width;
    public int height;
    /**
     * EXIF rotation in degrees (0, 90, 180 or 270) of the image being loaded, read by
     * getResizedOriginalBitmap.
     */
    private float orientaion;
    /**
     * Target size computed by getAspectRatio: the longer side equals maxResolution and the other
     * side keeps the source aspect ratio.
     */
    private int imageheight, imagwidth;
    /**
     * Longest side wanted for a loaded bitmap, overwritten by getScaledBitamp on each call.
     */
    private int maxResolution;

    private boolean accept(String file) {
        // Only the listed suffixes match, in all-lower or all-upper case, so a name such as
        // photo.Jpg is rejected.
        if (file.endsWith(".jpeg") || file.endsWith(".jpg") || file.endsWith(".JPEG") || file.endsWith(".JPG") || file.endsWith(".BMP") || file.endsWith(".bmp") || file.endsWith(".png") || file.endsWith(".PNG"))
            return true;
        else
            return false;
    }

    /**
     * Deletes depth-first: children go first, each also removed from the media store by path, then
     * the item itself is renamed with the current time in milliseconds appended and the renamed
     * entry is deleted. Any exception during the walk falls to the catch block, which still tries
     * the rename-and-delete on this item if it exists.
     */
    public void deleteFolder(File folder) {
        try {
            if (folder.isDirectory()) {
                File[] files = folder.listFiles();
                for (File file : files) {
                    deleteFolder(file);
                    deleteFromGallery(file.getPath());
                }
            }
            String newFileName = folder.getAbsolutePath() + System.currentTimeMillis();
            File folderRename = new File(newFileName);
            folder.renameTo(folderRename);
            folderRename.delete();
        } catch (Exception e) {
            if (folder.exists()) {
                String newFileName = folder.getAbsolutePath() + System.currentTimeMillis();
                File folderRename = new File(newFileName);
                folder.renameTo(folderRename);
                folderRename.delete();
            }
        }
    }

    /**
     * Looks up the image row whose DATA column equals this exact path. A match is deleted through
     * the content resolver; otherwise the file is deleted directly and a scan broadcast is sent
     * for the path. A null cursor means nothing is done.
     */
    public void deleteFromGallery(String filePath) {
        // Set up the projection (we only need the ID)
        String[] projection = {MediaStore.Images.Media._ID};

        // Match on the file path
        String selection = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = new String[]{filePath};

        // Query for the ID of the media matching the file path
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
        if (c != null) {
            // Only the first matching row is deleted; further rows with the same path stay.
            if (c.moveToFirst()) {
                // We found the ID; delete the item via the content provider
                long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                contentResolver.delete(deleteUri, null, null);
            } else {
                // File not found in media store DB
                File requiredFile = new File(filePath);
                requiredFile.delete();
                refreshGallery(filePath);
            }
            c.close();
        }

    }

    /**
     * Unlike deleteFolder, this descends only into children whose path ends in an accepted image
     * suffix, so plain subfolders are skipped, and it never removes a directory itself, only image
     * files and their media-store rows.
     */
    public void deleteRecursiveFile(File file) {
        if (file.isDirectory()) {
            for (final File child : file.listFiles()) {
                if (accept(child.getAbsolutePath())) {
                    deleteRecursiveFile(child);
                    deleteFromGallery(child.getPath());
                }
            }
        } else {
            if (accept(file.getAbsolutePath())) {
                file.delete();
                deleteFromGallery(file.getPath());
            }
        }
    }

    /**
     * ORIENTATION_ROTATE_90, _180 and _270 give 90, 180 and 270 degrees; any other tag value, a
     * missing tag, or a file that cannot be read gives 0.
     */
    public float getImageOrientation(String imagePath) {
        final ExifInterface exif;
        int rotate = 0;
        int orientation;
        try {
            exif = new ExifInterface(imagePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return rotate;
        }
        return rotate;
    }

    /**
     * Sets maxResolution and orientaion first, then computes the target size, then runs the decode
     * that reads all three. Returns null if the file cannot be opened.
     */
    public Bitmap getScaledBitamp(String uriOfImage, int resolution) {
        this.maxResolution = resolution;
        orientaion = getImageOrientation(uriOfImage);
        getAspectRatio(uriOfImage);
        return getResizedOriginalBitmap(uriOfImage);
    }

    /**
     * Reads only the image bounds and fits the longer side to maxResolution. For 4000x3000 with
     * 1080 the ratio is about 1.333, so width is 1080 and height 1080 / 1.333 = 810; a 3000x4000
     * portrait gives 810x1080. A square image takes the else branch and becomes 1080x1080.
     */
    private void getAspectRatio(String file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        int actualWidth = options.outWidth;
        int actualHeight = options.outHeight;
        float actualAspectRatio = actualWidth / (float) actualHeight;
        float convertedHeight, convertedWidth;
        if (actualAspectRatio > 1) {   // if landscape
            convertedWidth = maxResolution;
            convertedHeight = convertedWidth / actualAspectRatio;
        } else {
            convertedHeight = maxResolution;
            convertedWidth = convertedHeight * actualAspectRatio;
        }

        // Casting truncates, so a height of 810.9 becomes 810.
        imagwidth = (int) convertedWidth;
        imageheight = (int) convertedHeight;
    }

    /**
     * Picks a power-of-two sample size first so the full-size image is never decoded, then scales
     * the sampled bitmap to the exact target and rotates it. The size check uses unrotated bounds,
     * as getAspectRatio does.
     */
    private Bitmap getResizedOriginalBitmap(String file) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            int scale = 1;
            // decode image size (decode metadata only, not the whole image)
            options.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int inWidth = options.outWidth;
            int inHeight = options.outHeight;
            // calc rough re-size (this is no exact resize)
            while ((inWidth / 2) > imagwidth) {
                inWidth /= 2;
                inHeight /= 2;
                scale *= 2;
            }
            // decode full image pre-resized
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap resizedBitmap;
            try (FileInputStream in = new FileInputStream(file)) {
                resizedBitmap = BitmapFactory.decodeStream(in, null, options);
            }
            // scale to the exact destination size and apply the EXIF rotation
            Matrix mat = new Matrix();
            // The halved bounds stand for the sampled size: 1080 / 2000 = 0.54 and 810 / 1500 =
            // 0.54 in the example above.
            mat.postScale((float) imagwidth / (inWidth), (float) imageheight / (inHeight));
            // Rotation comes after scaling, so a 90 or 270 degree image ends with width and height
            // swapped relative to imagwidth and imageheight.
            mat.postRotate(orientaion);
            // Passing true turns on filtering while scaling, which smooths the downsized result.
            return Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), mat, true);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True only when an active network exists and reports itself connected; it does not test
     * reaching any server. Any exception, such as a missing network-state permission, yields
     * false.
     */
    public boolean isConnectedToInternet() {
        try {
            ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo net_info = conMgr.getActiveNetworkInfo();
            if (net_info != null && net_info.isConnected()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, and nothing here sets
        // one first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // A square area based on this spans the full screen width.
        squareSize = width;
    }

    /**
     * Asks the media scanner to scan one file path so the gallery picks up a new file or drops a
     * deleted one.
     */
    public void refreshGallery(String filePath) {
        Intent mScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri fileUri = Uri.fromFile(new File(filePath));
        mScanIntent.setData(fileUri);
        sendBroadcast(mScanIntent);
    }

    /**
     * Always writes scaledImage.jpg in the directory as JPEG at quality 100, replacing any earlier
     * file of that name. The path is returned even if the write failed, and the bitmap is recycled
     * in every case, so the caller must not draw or reuse it afterwards.
     */
    public String saveScaledBitmap(String directory, Bitmap mScaledBitmap) {
        File dir = new File(directory);
        if (!dir.exists())
            dir.mkdirs();
        // Concatenating the File uses its path string, giving directory/scaledImage.jpg.
        String path = dir + "/scaledImage.jpg";

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            mScaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mScaledBitmap.recycle();
        return path;
    }

    /**
     * Writes the bitmap as a new PNG in the directory (made if missing) and returns its path, or
     * null if it could not be written. The bitmap is left as it is, so the caller may still show it.
     */
    public String saveBitmap(String directory, Bitmap bitmap) {
        return writePng(new File(directory), "image", 100, bitmap);
    }

    /**
     * Writes the bitmap as a new PNG in the public folder of that name and asks the media scanner
     * to add it to the gallery. Returns its path, or null if it could not be written. Safe to call
     * off the main thread.
     */
    public String saveImageToSdcard(Context context, String name, int quality, Bitmap bitmap) {
        // Folder and file prefix both come from name, so a name of x gives the external storage
        // folder x holding x_ plus the milliseconds plus .png.
        String path = writePng(new File(Environment.getExternalStorageDirectory(), name), name, quality, bitmap);
        if (path != null) {
            refreshGallery(path);
        }
        return path;
    }

    /**
     * Writes the bitmap as a new PNG named after the given name and the current time in that folder;
     * returns its path, or null if it could not be written.
     */
    public static String writePng(File dir, String name, int quality, Bitmap bitmap) {
        // The mkdirs result is ignored; if the folder cannot be made, opening the stream throws
        // and null is returned.
        dir.mkdirs();
        File file = new File(dir, name + "_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so compress ignores quality; the path is returned only when
            // compress reports success.
            return bitmap.compress(Bitmap.CompressFormat.PNG, quality, out) ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
