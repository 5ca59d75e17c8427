package com.evnonex.photoeditorformen.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.evnonex.newlaunchscreen.activity.FileHandlerActivity;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.AppUtils;

import java.io.File;

/**
 * Base of the editor's tool fragments: the screen size, the tint colours of the tool labels, and
 * the bitmap helpers. The fields are set when the fragment is attached, before its view is made.
 */
public class FileFragment extends Fragment {
    public int width;
    public int height;
    /**
     * Text and icon colour of the chosen label; text and icon colours of the others.
     */
    public int activeColor, textDeactiveColor, drawableDeactiveColor;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        activeColor = ContextCompat.getColor(context, R.color.editor_tool_active);
        textDeactiveColor = ContextCompat.getColor(context, R.color.editor_tool_text);
        drawableDeactiveColor = ContextCompat.getColor(context, R.color.editor_tool_icon);
    }

    /**
     * The host activity's decoder: the longer side becomes maxSide and the EXIF rotation is
     * applied. Returns null or throws when the file can't be read.
     */
    public Bitmap getScaledBitamp(String path, int maxSide) {
        return ((FileHandlerActivity) getActivity()).getScaledBitamp(path, maxSide);
    }

    /**
     * Frees the bitmap; null and already recycled bitmaps are skipped.
     */
    public void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Writes the tool's result as a new PNG, named after the tool, in AppUtils.TEMP_PATH (emptied
     * when the editor is left) and returns its path, or null if it could not be written. Touches
     * no view, so it may run off the main thread.
     */
    public String saveImageToSdcard(Context context, String name, int quality, Bitmap bitmap) {
        return FileHandlerActivity.writePng(new File(AppUtils.TEMP_PATH), name, quality, bitmap);
    }
}
