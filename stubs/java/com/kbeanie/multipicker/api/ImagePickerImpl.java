package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.Collections;

/**
 * Part of the stand-in for kbeanie multipicker: what ImagePicker and CameraImagePicker share, the
 * callback and its delivery on the main thread. Metadata and thumbnails are never generated.
 */
public abstract class ImagePickerImpl {

    protected final Activity activity;
    private ImagePickerCallback callback;

    ImagePickerImpl(Activity activity) {
        this.activity = activity;
    }

    public void setImagePickerCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    public void shouldGenerateMetadata(boolean generate) {
    }

    public void shouldGenerateThumbnails(boolean generate) {
    }

    void deliver(final String path, final String error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (path != null) {
                    callback.onImagesChosen(Collections.singletonList(new ChosenImage(path)));
                } else {
                    callback.onError(error);
                }
            }
        });
    }
}
