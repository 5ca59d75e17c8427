/*
 * Builds the Intent for UCropActivity. Every setting goes into one Bundle under the EXTRA_ keys
 * the activity reads, and start() passes that Bundle as extras with REQUEST_CROP as the request
 * code. The static getters unpack the Intent the activity returns.
 */
package com.evnonex.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

/**
 * The app's crop screen builder: of(source, destination), then the frame's ratio and Options,
 * then start(activity) opens UCropActivity for REQUEST_CROP. The result is RESULT_OK with
 * getOutput() = destination, or RESULT_ERROR with getError().
 */
public class UCropLocal {

    /**
     * The caller matches this in onActivityResult. RESULT_ERROR is the result code the activity
     * sets on failure; Cancel finishes without a result, which Android reports as RESULT_CANCELED.
     */
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "com.evnonex.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.evnonex.ucrop.OutputUri";
    static final String EXTRA_ERROR = "com.evnonex.ucrop.Error";
    /** Frame ratio x and y; 0 and 0 means the source image's own ratio. Absent: free frame. */
    static final String EXTRA_ASPECT_RATIO_X = "com.evnonex.ucrop.AspectRatioX";
    /**
     * The activity reads a missing value as 0, so never calling withAspectRatio gives the same
     * source-image ratio as 0 and 0; a positive pair fixes the frame to x/y.
     */
    static final String EXTRA_ASPECT_RATIO_Y = "com.evnonex.ucrop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.evnonex.ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.evnonex.ucrop.MaxSizeY";
    static final String EXTRA_FREE_STYLE_CROP = "com.evnonex.ucrop.FreeStyleCrop";
    static final String EXTRA_HIDE_BOTTOM_CONTROLS = "com.evnonex.ucrop.HideBottomControls";
    static final String EXTRA_COMPRESSION_FORMAT_NAME = "com.evnonex.ucrop.CompressionFormatName";
    static final String EXTRA_COMPRESSION_QUALITY = "com.evnonex.ucrop.CompressionQuality";

    /**
     * Holds both Uris and every option; a later put of the same key replaces the earlier value.
     */
    private final Bundle mCropOptionsBundle = new Bundle();

    protected UCropLocal(Uri source, Uri destination) {
        mCropOptionsBundle.putParcelable(EXTRA_INPUT_URI, source);
        mCropOptionsBundle.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCropLocal of(Uri source, Uri destination) {
        return new UCropLocal(source, destination);
    }

    public UCropLocal withAspectRatio(float x, float y) {
        mCropOptionsBundle.putFloat(EXTRA_ASPECT_RATIO_X, x);
        mCropOptionsBundle.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCropLocal useSourceImageAspectRatio() {
        return withAspectRatio(0, 0);
    }

    /**
     * putAll copies the values the options hold at this call, so later setter calls on those
     * Options do not reach this builder, and a later withOptions overwrites matching keys.
     */
    public UCropLocal withOptions(Options options) {
        mCropOptionsBundle.putAll(options.getOptionBundle());
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }

    Intent getIntent(Context context) {
        return new Intent(context, UCropActivity.class).putExtras(mCropOptionsBundle);
    }

    public static Uri getOutput(Intent intent) {
        // A null intent, as a cancelled screen may deliver, yields null.
        return intent == null ? null : (Uri) intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent intent) {
        // Null when the intent carries no error, as on RESULT_OK.
        return intent == null ? null : (Throwable) intent.getSerializableExtra(EXTRA_ERROR);
    }

    /** The crop screen's settings; unset, the frame is fixed, the rotate bar shows and the
     * result is JPEG at quality 90 at the cropped size. */
    public static class Options {

        private final Bundle mOptionBundle = new Bundle();

        public Options() {
        }

        /**
         * Package-private, so only withOptions reads it.
         */
        Bundle getOptionBundle() {
            return mOptionBundle;
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
            mOptionBundle.putBoolean(EXTRA_FREE_STYLE_CROP, enabled);
        }

        public void setHideBottomControls(boolean hide) {
            mOptionBundle.putBoolean(EXTRA_HIDE_BOTTOM_CONTROLS, hide);
        }

        /**
         * The activity scales only when both values are positive; the result keeps its ratio and
         * fits inside width x height.
         */
        public void withMaxResultSize(int width, int height) {
            mOptionBundle.putInt(EXTRA_MAX_SIZE_X, width);
            mOptionBundle.putInt(EXTRA_MAX_SIZE_Y, height);
        }

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            // Stored as the enum's name, which the activity turns back with valueOf.
            mOptionBundle.putString(EXTRA_COMPRESSION_FORMAT_NAME, format.name());
        }

        /**
         * The activity uses 90 when this is never set.
         */
        public void setCompressionQuality(int quality) {
            mOptionBundle.putInt(EXTRA_COMPRESSION_QUALITY, quality);
        }
    }
}
