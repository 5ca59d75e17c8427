/*
 * Starts an image GET_CONTENT request (code 3111); submit resolves the result on a new thread,
 * keeping a file path, copying a content Uri into the cache, and hands path or error to deliver.
 */
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for kbeanie multipicker's ImagePicker: picks one image from the device (request code
 * 3111) and reports it as a local file; a content Uri is copied into the app's cache off the main
 * thread.
 */
public class ImagePicker extends ImagePickerImpl {

    public ImagePicker(Activity activity) {
        super(activity);
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 3111);
    }

    public void submit(Intent data) {
        final Uri uri = data == null ? null : data.getData();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(localPath(uri), null);
                } catch (Exception e) {
                    deliver(null, "Couldn't read the chosen image.");
                }
            }
        }).start();
    }

    private String localPath(Uri uri) throws Exception {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = activity.getContentResolver();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File file = new File(activity.getCacheDir(),
                "picked_" + System.currentTimeMillis() + "." + (extension == null ? "jpg" : extension));
        InputStream in = resolver.openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file.getAbsolutePath();
    }
}
