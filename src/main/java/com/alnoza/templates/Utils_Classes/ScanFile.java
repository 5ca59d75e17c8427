package com.alnoza.templates.Utils_Classes;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import java.io.File;

/**
 * Tells the media store that a file was written or removed, so the gallery shows it as it is.
 */
public class ScanFile {

    public void refreshGallery(Context ctx, String path, int sdkInt) {
        if (sdkInt >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(ctx, new String[]{path}, null, null);
        } else {
            ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        }
    }
}
