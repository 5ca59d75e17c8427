/*
 * Holds a 41 by 41 grid of vertices in bitmap pixels: orig is laid out evenly and verts holds the
 * warped positions. The bitmap is drawn through verts with a fit matrix that scales it whole into
 * the view and centres it. Touches are mapped back through the inverse of that matrix, so brushing
 * works in bitmap units at any view size. setWarpBitmap must come first; until then touches are
 * declined and nothing draws. compareWarp draws orig without losing the warp.
 */
package com.evnonex.photoeditorformen.wrap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A mesh warp of one photo, drawn fitted to the view. A drag moves the mesh points near the
 * finger along with it: mode 0 (reshape) with a wide brush, mode 2 (refine) with a small one;
 * mode 3 (restore) brushes the points back towards where they started.
 */
public class WarpView extends View {
    private static final int MESH = 40;
    private static final int COUNT = (MESH + 1) * (MESH + 1);

    private Bitmap bitmap;
    private final float[] orig = new float[COUNT * 2];
    private final float[] verts = new float[COUNT * 2];
    private final Matrix fit = new Matrix();
    private final Matrix inverse = new Matrix();
    private int mode;
    private boolean compare;
    private float lastX, lastY;

    public WarpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Warps a copy of the bitmap, so the caller may recycle its own.
     */
    public void setWarpBitmap(Bitmap bmp) {
        bitmap = bmp.copy(Bitmap.Config.ARGB_8888, false);
        int i = 0;
        for (int y = 0; y <= MESH; y++) {
            for (int x = 0; x <= MESH; x++) {
                // Even spacing: an 800 px wide bitmap puts vertices 20 px apart, the last at 800.
                orig[i++] = x * bitmap.getWidth() / (float) MESH;
                orig[i++] = y * bitmap.getHeight() / (float) MESH;
            }
        }
        // verts starts equal to orig, so a new bitmap discards the previous warp.
        System.arraycopy(orig, 0, verts, 0, orig.length);
        updateFit();
    }

    public void compareWarp(boolean showOriginal) {
        compare = showOriginal;
        invalidate();
    }

    private void updateFit() {
        if (bitmap == null) return;
        fit.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        fit.invert(inverse);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reruns the fit once the real view size is known, since a bitmap set before layout was
        // fitted to a zero size.
        updateFit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        canvas.save();
        canvas.concat(fit);
        canvas.drawBitmapMesh(bitmap, MESH, MESH, compare ? orig : verts, 0, null, 0, null);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Down only records the start point. Other actions return early, so lastX and
                // lastY keep their previous values.
                break;
            case MotionEvent.ACTION_MOVE:
                warp(lastX, lastY, p[0], p[1]);
                invalidate();
                break;
            default:
                return true;
        }
        lastX = p[0];
        lastY = p[1];
        return true;
    }

    private void warp(float fromX, float fromY, float toX, float toY) {
        // The brush radius is 1/12 of the longer side in mode 2 and 1/5 otherwise: 100 or 240 px
        // for a 1200 px bitmap.
        float radius = Math.max(bitmap.getWidth(), bitmap.getHeight()) / (mode == 2 ? 12f : 5f);
        float r2 = radius * radius;
        float dx = toX - fromX, dy = toY - fromY;
        for (int i = 0; i < verts.length; i += 2) {
            float ox = verts[i] - fromX, oy = verts[i + 1] - fromY;
            float d2 = ox * ox + oy * oy;
            if (d2 >= r2) continue;
            // The falloff is 1 at the finger and 0 at the radius; at half the radius it is 0.75² =
            // 0.5625.
            float f = (1 - d2 / r2) * (1 - d2 / r2);
            if (mode == 3) {
                // Each move closes half of f times the gap to the original place, so repeated
                // strokes ease points back.
                verts[i] += (orig[i] - verts[i]) * f * 0.5f;
                verts[i + 1] += (orig[i + 1] - verts[i + 1]) * f * 0.5f;
            } else {
                verts[i] += dx * f;
                verts[i + 1] += dy * f;
            }
        }
    }
}
