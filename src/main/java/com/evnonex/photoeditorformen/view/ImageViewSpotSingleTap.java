package com.evnonex.photoeditorformen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

/**
 * A zoomable photo that reports single taps in bitmap pixels and draws the blemish patches over
 * the photo: each patch is centred on its stored point, so the tapped spot is covered by the
 * pixels copied from beside it. Until the result is taken, a ring of the brush size marks the last
 * tap.
 */
public class ImageViewSpotSingleTap extends ImageViewTouch {

    public interface OnTapListener {
        void onTap(float[] coordinate, float scale);
    }

    private OnTapListener tapListener;
    private int brushSize;
    private boolean done;
    private boolean showBefore;
    private Bitmap beforeBitmap;
    private List<Point> points = new ArrayList<>();
    private List<Bitmap> spots = new ArrayList<>();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] lastTap;

    public ImageViewSpotSingleTap(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStrokeWidth(2);
    }

    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
        invalidate();
    }

    public void setOnTapListener(OnTapListener listener) {
        this.tapListener = listener;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Matrix inverse = new Matrix();
        getImageViewMatrix().invert(inverse);
        float[] xy = {e.getX(), e.getY()};
        inverse.mapPoints(xy);
        lastTap = xy.clone();
        if (tapListener != null) {
            tapListener.onTap(xy, getScale());
        }
        invalidate();
        return super.onSingleTapConfirmed(e);
    }

    public void removeBlemish(boolean isDone, ArrayList<Path> paths, ArrayList<Point> points,
                              ArrayList<Bitmap> spots, ArrayList<Integer> sizes) {
        this.done = isDone;
        this.points = points;
        this.spots = spots;
        invalidate();
    }

    /**
     * While showBefore is set the photo is drawn without patches (or the given bitmap instead).
     */
    public void isBeforeAndAfter(boolean showBefore, Bitmap before) {
        this.showBefore = showBefore;
        this.beforeBitmap = before;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            return;
        }
        canvas.save();
        canvas.concat(getImageViewMatrix());
        if (showBefore) {
            if (beforeBitmap != null) {
                canvas.drawBitmap(beforeBitmap, 0, 0, null);
            }
        } else {
            for (int i = 0; i < spots.size() && i < points.size(); i++) {
                Bitmap spot = spots.get(i);
                Point p = points.get(i);
                canvas.drawBitmap(spot, p.x - spot.getWidth() / 2f, p.y - spot.getHeight() / 2f, null);
            }
            if (!done && lastTap != null) {
                canvas.drawCircle(lastTap[0], lastTap[1], brushSize / 2f, ringPaint);
            }
        }
        canvas.restore();
    }
}
