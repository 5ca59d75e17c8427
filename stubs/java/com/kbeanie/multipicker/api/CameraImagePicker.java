package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Stand-in for kbeanie multipicker's CameraImagePicker: asks the camera app for a photo into a new
 * file (request code 4222) and reports that file.
 */
public class CameraImagePicker extends ImagePickerImpl {

    private int cacheLocation = 200;
    private String path;

    public CameraImagePicker(Activity activity) {
        super(activity);
    }

    /**
     * This stub switches nothing on, unlike the library, where this turns on its debug logging.
     */
    public void setDebugglable(boolean debuggable) {
    }

    /** 200: the app's external files folder (pictures); otherwise the app's cache. */
    public void setCacheLocation(int cacheLocation) {
        this.cacheLocation = cacheLocation;
    }

    public String pickImage() {
        File dir = cacheLocation == 200 ? activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : null;
        if (dir == null) dir = activity.getCacheDir();
        dir.mkdirs();
        path = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        activity.startActivityForResult(intent, 4222);
        return path;
    }

    public void reinitialize(String path) {
        this.path = path;
    }

    public void submit(Intent data) {
        final File file = path == null ? null : new File(path);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (file != null && file.length() > 0) {
                    deliver(file.getAbsolutePath(), null);
                } else {
                    deliver(null, "Couldn't read the photo.");
                }
            }
        }).start();
    }
}
