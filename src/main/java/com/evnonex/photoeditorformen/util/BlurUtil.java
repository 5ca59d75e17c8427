/*
 * Draws a blurred copy of the photo over its parent with a soft-edged hole cut out, through which
 * the sharp photo beneath shows as a circle or a horizontal band, and lets touches move and resize
 * that hole. The screen attaches the overlay with initBlurUtil, sets the bitmap and type, and
 * forwards touches to handleTouchEvent. Touches only update the shared centre, size and touching
 * fields and invalidate; each draw reads them.
 */
package com.evnonex.photoeditorformen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The focus effect: an overlay over the photo that shows the blurred photo everywhere except a
 * sharp circle (type 2) or a sharp band across (type 1), with soft edges; type 0 shows no blur.
 * One finger moves the sharp part, two fingers make it larger or smaller. The blurred bitmap is
 * drawn fitted to the overlay the way the photo view below fits the photo (centred, whole).
 */
public class BlurUtil {
    private final Fragment host;
    private final RelativeLayout parent;
    private final FocusView focusView;
    private Bitmap blurred;
    private int blurType = 2;
    /**
     * size is the circle radius or half the band height. Any negative centerX, whether set by a
     * reset or reached by dragging past the left edge, makes the next draw recentre.
     */
    private float centerX = -1, centerY, size;
    private float lastX, lastY, lastSpan;
    /**
     * True from first finger down until up or cancel; the outline is drawn only while it is set.
     */
    private boolean touching;

    public BlurUtil(Fragment host, RelativeLayout parent) {
        this.host = host;
        this.parent = parent;
        this.focusView = new FocusView(parent.getContext());
    }

    /**
     * Puts the overlay into its parent (once).
     */
    public void initBlurUtil() {
        // Guards against adding the view twice, which throws because a view can have only one
        // parent.
        if (focusView.getParent() == null) {
            parent.addView(focusView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        focusView.invalidate();
    }

    /**
     * The blurred photo to show (both arguments are drawn alike). Unless keepRegion, the sharp part
     * goes back to the middle.
     */
    public void setBitmaps(boolean keepRegion, Bitmap blurred, Bitmap blurred2) {
        this.blurred = blurred;
        if (!keepRegion) {
            // onDraw picks the new middle once it knows the overlay's size.
            centerX = -1;
        }
        focusView.invalidate();
    }

    /**
     * 0 no blur, 1 a sharp band across, 2 a sharp circle.
     */
    public void setBlurType(int blurType) {
        this.blurType = blurType;
        focusView.invalidate();
    }

    public boolean handleTouchEvent(MotionEvent event) {
        if (host.getView() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    if (lastSpan > 0) {
                        // Example: fingers going from 200 to 300 px apart turn size 100 into 150.
                        // The floor is a twentieth of the overlay width.
                        size = Math.max(size * span / lastSpan, focusView.getWidth() / 20f);
                    }
                    lastSpan = span;
                } else {
                    centerX += event.getX() - lastX;
                    centerY += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continues the drag from whichever of the first two pointers stays, so the region
                // does not jump. lastSpan 0 skips scaling until a fresh distance is read.
                int left = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(left);
                lastY = event.getY(left);
                lastSpan = 0;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        focusView.invalidate();
        return true;
    }

    /**
     * Distance between pointers 0 and 1, so it is valid only while two or more pointers are down.
     */
    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private class FocusView extends View {
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Matrix matrix = new Matrix();

        FocusView(Context context) {
            super(context);
            // DST_OUT erases the destination where this paint is opaque: black gradient stops cut
            // the blur away, transparent ones keep it.
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(Color.WHITE);
            linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Bitmap bitmap = blurred;
            int w = getWidth(), h = getHeight();
            if (blurType == 0 || bitmap == null || bitmap.isRecycled() || w == 0 || h == 0) {
                return;
            }
            // Default region: the overlay centre, with size a quarter of the shorter side.
            if (centerX < 0) {
                centerX = w / 2f;
                centerY = h / 2f;
                size = Math.min(w, h) / 4f;
            }
            // Fits and centres the whole bitmap: 1000 by 500 in 800 by 800 gives scale 0.8, drawn
            // 800 by 400 with 200 px above and below.
            float scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
            // The layer confines the erase to the blurred bitmap; restoring composites the holed
            // result over what lies beneath.
            int layer = canvas.saveLayer(0, 0, w, h, null);
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
            int[] colors = {Color.BLACK, Color.BLACK, Color.TRANSPARENT};
            if (blurType == 2) {
                // Fully cleared out to 0.66 × 1.5 × size, which is about size, then fading to full
                // blur at 1.5 × size. With size 100, it is sharp to 99 px and blended out to 150.
                clearPaint.setShader(new RadialGradient(centerX, centerY, size * 1.5f, colors,
                        new float[]{0f, 0.66f, 1f}, Shader.TileMode.CLAMP));
                canvas.drawCircle(centerX, centerY, size * 1.5f, clearPaint);
            } else {
                // Stops at 0.17 and 0.83 of the 3 × size band keep it fully cleared within about
                // size of centerY, fading over the outer half size on each side.
                clearPaint.setShader(new LinearGradient(0, centerY - size * 1.5f, 0, centerY + size * 1.5f,
                        new int[]{Color.TRANSPARENT, Color.BLACK, Color.BLACK, Color.TRANSPARENT},
                        new float[]{0f, 0.17f, 0.83f, 1f}, Shader.TileMode.CLAMP));
                canvas.drawRect(0, centerY - size * 1.5f, w, centerY + size * 1.5f, clearPaint);
            }
            canvas.restoreToCount(layer);
            // Drawn after the restore so the erase cannot reach the outline.
            if (touching) {
                if (blurType == 2) {
                    canvas.drawCircle(centerX, centerY, size, linePaint);
                } else {
                    canvas.drawLine(0, centerY - size, w, centerY - size, linePaint);
                    canvas.drawLine(0, centerY + size, w, centerY + size, linePaint);
                }
            }
        }
    }
}
