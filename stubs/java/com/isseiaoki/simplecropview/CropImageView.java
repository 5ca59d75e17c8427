/*
 * Shows a picture loaded from a Uri under a crop frame that is moved by dragging inside it and
 * sized by its corners, and cuts that frame from the full-size picture. Unlike SimpleCropView, it
 * has no image rotation and no circle crop modes.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.util.Logger;

import java.io.InputStream;

/**
 * Stand-in for SimpleCropView's CropImageView: shows a picture loaded from a Uri with a crop frame
 * over it. The user drags the frame to move it and its corners to size it; the frame keeps the
 * chosen mode's or custom ratio (free until one is chosen). crop() cuts the frame out of the
 * full-size picture. Loading and cropping run off the main thread; the callbacks come back on it.
 */
public class CropImageView extends ImageView {

    /**
     * SimpleCropView has a FREE mode, which this enum lacks. A free frame arises here only while
     * no mode has been set, because ratio() gives 0 only when mode is null.
     */
    public enum CropMode {
        FIT_IMAGE, SQUARE, RATIO_4_3, RATIO_16_9, RATIO_9_16, RATIO_3_4, CUSTOM
    }

    private static final int NONE = 0, MOVE = 1, LEFT_TOP = 2, RIGHT_TOP = 3, LEFT_BOTTOM = 4, RIGHT_BOTTOM = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Matrix matrix = new Matrix();
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Uri sourceUri;
    private Bitmap bitmap;
    /** Source pixels per shown pixel. */
    private float sourceScale = 1f;
    /** The frame, in the shown bitmap's pixels. */
    private RectF frame;
    private CropMode mode;
    private int customX = 1, customY = 1;
    private int touchHandle = NONE;
    private float lastX, lastY;
    private boolean debug;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.MATRIX);
        dimPaint.setColor(0xAA000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.WHITE);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public void setCropMode(CropMode mode) {
        this.mode = mode;
        resetFrame();
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        this.mode = CropMode.CUSTOM;
        this.customX = ratioX;
        this.customY = ratioY;
        resetFrame();
    }

    /**
     * The frame in the source picture's pixels, or null before a picture has loaded.
     */
    public RectF getActualCropRect() {
        if (frame == null) {
            return null;
        }
        return new RectF(frame.left * sourceScale, frame.top * sourceScale, frame.right * sourceScale, frame.bottom * sourceScale);
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(uri);
    }

    public CropRequest crop(Uri uri) {
        return new CropRequest(uri);
    }

    public class LoadRequest {
        private final Uri uri;
        private RectF initialFrameRect;
        private boolean useThumbnail;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        /**
         * The frame to start with, in the source picture's pixels (null: the mode's largest).
         */
        public LoadRequest initialFrameRect(RectF initialFrameRect) {
            this.initialFrameRect = initialFrameRect;
            return this;
        }

        /**
         * Show the picture at screen size rather than at full size.
         */
        public LoadRequest useThumbnail(boolean useThumbnail) {
            this.useThumbnail = useThumbnail;
            return this;
        }

        public void execute(final LoadCallback callback) {
            if (debug) {
                Logger.i("load " + uri);
            }
            new Thread(() -> {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    decode(uri, options);
                    final int sourceWidth = options.outWidth;
                    int longerSide = Math.max(sourceWidth, options.outHeight);
                    int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                    options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    while (useThumbnail && longerSide / (options.inSampleSize * 2) >= maxSide) {
                        options.inSampleSize *= 2;
                    }
                    final Bitmap loaded = decode(uri, options);
                    if (loaded == null) {
                        throw new IllegalArgumentException("Can't decode " + uri);
                    }
                    handler.post(() -> {
                        sourceUri = uri;
                        bitmap = loaded;
                        sourceScale = sourceWidth / (float) loaded.getWidth();
                        setImageBitmap(loaded);
                        resetFrame();
                        if (initialFrameRect != null) {
                            RectF shown = new RectF(initialFrameRect.left / sourceScale, initialFrameRect.top / sourceScale,
                                    initialFrameRect.right / sourceScale, initialFrameRect.bottom / sourceScale);
                            if (shown.intersect(0, 0, loaded.getWidth(), loaded.getHeight())) {
                                frame = shown;
                            }
                        }
                        callback.onSuccess();
                    });
                } catch (final Throwable e) {
                    handler.post(() -> callback.onError(e));
                }
            }).start();
        }
    }

    public class CropRequest {
        private final Uri uri;

        CropRequest(Uri uri) {
            this.uri = uri;
        }

        public void execute(final CropCallback callback) {
            final RectF rect = getActualCropRect();
            new Thread(() -> {
                try {
                    if (rect == null) {
                        throw new IllegalStateException("No picture loaded");
                    }
                    Bitmap source = decode(uri, new BitmapFactory.Options());
                    Rect r = new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
                    if (source == null || !r.intersect(0, 0, source.getWidth(), source.getHeight())) {
                        throw new IllegalArgumentException("Can't crop " + uri);
                    }
                    final Bitmap cropped = Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());
                    handler.post(() -> callback.onSuccess(cropped));
                } catch (final Throwable e) {
                    handler.post(() -> callback.onError(e));
                }
            }).start();
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws Exception {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** Width over height of the frame, 0 when free. */
    private float ratio() {
        if (mode == null || bitmap == null) {
            return 0f;
        }
        switch (mode) {
            case FIT_IMAGE:
                return bitmap.getWidth() / (float) bitmap.getHeight();
            case SQUARE:
                return 1f;
            case RATIO_4_3:
                return 4f / 3f;
            case RATIO_16_9:
                return 16f / 9f;
            case RATIO_9_16:
                return 9f / 16f;
            case RATIO_3_4:
                return 3f / 4f;
            default:
                return customX / (float) customY;
        }
    }

    /** The largest frame of the ratio, centred on the picture. */
    private void resetFrame() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float ratio = ratio();
        float fw = w, fh = h;
        if (ratio > 0f) {
            if (w / h > ratio) {
                fw = h * ratio;
            } else {
                fh = w / ratio;
            }
        }
        frame = new RectF((w - fw) / 2f, (h - fh) / 2f, (w + fw) / 2f, (h + fh) / 2f);
        invalidate();
    }

    private float scale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitPicture();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitPicture();
    }

    /** Centres the whole picture in the view, a margin left round it for the corner handles. */
    private void fitPicture() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float margin = 16 * density;
        float scale = Math.min((getWidth() - 2 * margin) / bitmap.getWidth(), (getHeight() - 2 * margin) / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        setImageMatrix(matrix);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame == null || bitmap == null) {
            return;
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF f = new RectF(frame);
        matrix.mapRect(image);
        matrix.mapRect(f);
        canvas.drawRect(image.left, image.top, image.right, f.top, dimPaint);
        canvas.drawRect(image.left, f.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, f.top, f.left, f.bottom, dimPaint);
        canvas.drawRect(f.right, f.top, image.right, f.bottom, dimPaint);
        framePaint.setStrokeWidth(density);
        for (int i = 1; i < 3; i++) {
            float x = f.left + f.width() * i / 3f, y = f.top + f.height() * i / 3f;
            canvas.drawLine(x, f.top, x, f.bottom, framePaint);
            canvas.drawLine(f.left, y, f.right, y, framePaint);
        }
        framePaint.setStrokeWidth(2 * density);
        canvas.drawRect(f, framePaint);
        float r = 7 * density;
        canvas.drawCircle(f.left, f.top, r, handlePaint);
        canvas.drawCircle(f.right, f.top, r, handlePaint);
        canvas.drawCircle(f.left, f.bottom, r, handlePaint);
        canvas.drawCircle(f.right, f.bottom, r, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (frame == null || bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF f = new RectF(frame);
                matrix.mapRect(f);
                float x = event.getX(), y = event.getY(), reach = 24 * density;
                touchHandle = near(x, y, f.left, f.top, reach) ? LEFT_TOP : near(x, y, f.right, f.top, reach) ? RIGHT_TOP
                        : near(x, y, f.left, f.bottom, reach) ? LEFT_BOTTOM : near(x, y, f.right, f.bottom, reach) ? RIGHT_BOTTOM
                        : f.contains(x, y) ? MOVE : NONE;
                lastX = x;
                lastY = y;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float scale = scale();
                if (touchHandle == MOVE) {
                    float dx = (event.getX() - lastX) / scale, dy = (event.getY() - lastY) / scale;
                    dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, dx));
                    dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, dy));
                    frame.offset(dx, dy);
                } else if (touchHandle != NONE) {
                    float[] point = {event.getX(), event.getY()};
                    Matrix inverse = new Matrix();
                    matrix.invert(inverse);
                    inverse.mapPoints(point);
                    dragCorner(point[0], point[1], 48 * density / scale);
                }
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchHandle = NONE;
                invalidate();
                return true;
        }
        return true;
    }

    private static boolean near(float x, float y, float px, float py, float reach) {
        return Math.abs(x - px) <= reach && Math.abs(y - py) <= reach;
    }

    /** Moves the held corner to (px, py), the opposite corner staying, keeping ratio and picture. */
    private void dragCorner(float px, float py, float minSize) {
        boolean left = touchHandle == LEFT_TOP || touchHandle == LEFT_BOTTOM;
        boolean top = touchHandle == LEFT_TOP || touchHandle == RIGHT_TOP;
        float fx = left ? frame.right : frame.left;
        float fy = top ? frame.bottom : frame.top;
        float maxW = left ? fx : bitmap.getWidth() - fx;
        float maxH = top ? fy : bitmap.getHeight() - fy;
        float w = Math.min(Math.max(left ? fx - px : px - fx, Math.min(minSize, maxW)), maxW);
        float h = Math.min(Math.max(top ? fy - py : py - fy, Math.min(minSize, maxH)), maxH);
        float ratio = ratio();
        if (ratio > 0f) {
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        frame.set(left ? fx - w : fx, top ? fy - h : fy, left ? fx : fx + w, top ? fy : fy + h);
    }
}
