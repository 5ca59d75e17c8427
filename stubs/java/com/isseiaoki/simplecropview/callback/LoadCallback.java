package com.isseiaoki.simplecropview.callback;

/**
 * Stand-in for SimpleCropView's LoadCallback: told on the main thread when a picture has loaded
 * into the CropImageView, or why it could not.
 */
public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
