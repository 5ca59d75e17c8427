package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Stand-in for GPUImage 1.x's GPUImage, computed on the CPU: holds a picture and a filter and
 * gives the picture with the filter applied. Any thread may call it.
 */
public class GPUImage {
    private final Context context;
    private volatile GPUImageFilter filter = new GPUImageFilter();
    private volatile Bitmap image;

    public GPUImage(Context context) {
        this.context = context;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
    }

    /**
     * Decodes the picture at the Uri (file or content) as ARGB_8888; keeps the old one on failure.
     */
    public void setImage(Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap != null) {
                image = bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Bitmap getImage() {
        return image;
    }

    GPUImageFilter getFilter() {
        return filter;
    }

    /**
     * The current picture with the current filter applied, as a new bitmap (null without a picture).
     */
    public Bitmap getBitmapWithFilterApplied() {
        Bitmap bitmap = image;
        return bitmap == null ? null : getBitmapWithFilterApplied(bitmap);
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return filter.apply(bitmap);
    }
}
