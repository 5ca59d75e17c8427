/*
 * Shows its drawable as a circle framed by a shadowed ring. onMeasure stores the size left after
 * taking off the border on both sides, and onDraw reads that size, so a measure pass must come
 * before drawing. On each draw the bitmap is fetched again, stretched to the canvas and set as a
 * shader, then the ring and the picture are drawn as two circles on the same centre.
 */
package com.alnoza.templates.Utils_Classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class CircularImageView extends AppCompatImageView {

    private BitmapShader shader;
    private Paint paint;
    private Paint paintBorder;
    private Bitmap image;
    private int borderWidth=4;
    private int viewWidth;
    private int viewHeight;

    public CircularImageView(Context context) {
        super(context);

        setup();
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setup();
    }

    /**
     * Expects a BitmapDrawable or no drawable; with none, image keeps the bitmap from the last
     * draw, so a cleared view still paints its old picture.
     */
    private void loadBitmap() {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();

        if (bitmapDrawable != null) {
            image = bitmapDrawable.getBitmap();
        }
    }

    /**
     * measureSpecWidth is unused. In mode UNSPECIFIED, this keeps the height of the previous measure
     * pass, which is 0 on the first pass. It adds 2 px, so EXACTLY 100 gives 102.
     */
    private int measureHeight(int measureSpecHeight, int measureSpecWidth) {
        int result;
        int mode = MeasureSpec.getMode(measureSpecHeight);
        int size = MeasureSpec.getSize(measureSpecHeight);

        if (mode == MeasureSpec.UNSPECIFIED) {
            // The 2 taken off here cancels the 2 added at the return, so repeated passes stay
            // stable: a previous height of 102 gives max(100, 0) = 100, and 102 again.
            result = Math.max(getMeasuredHeight() - 2, 0);
        } else {
            result = size;
        }

        return result+2;
    }

    /**
     * In mode UNSPECIFIED, this keeps the width of the previous measure pass, which is 0 on the
     * first pass.
     */
    private int measureWidth(int measureSpecWidth) {
        int result;
        int mode = MeasureSpec.getMode(measureSpecWidth);
        int size = MeasureSpec.getSize(measureSpecWidth);

        if (mode == MeasureSpec.UNSPECIFIED) {
            result = getMeasuredWidth();
        } else {
            result = size;
        }
        return result;
    }

    private void setup() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paintBorder = new Paint();
        // paintBorder already exists at this point, so the null check in setBorderColor passes;
        // its invalidate call is harmless before the first layout.
        setBorderColor(Color.WHITE);
        paintBorder.setAntiAlias(true);
        // software layer so the border's shadow layer is drawn
        setLayerType(View.LAYER_TYPE_SOFTWARE, paintBorder);
        // Blur radius 6 with the shadow shifted 2 px downward, drawn around the ring only, since
        // only paintBorder carries the shadow.
        paintBorder.setShadowLayer(6.0f, 0.0f, 2.0f, Color.BLACK);
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        loadBitmap();

        if (image != null) {
            // A new scaled bitmap and shader are built on every draw; CLAMP plus drawing from the
            // canvas origin means the circle shows whatever part of the stretched image lies under
            // it.
            Bitmap circleBitmap = Bitmap.createScaledBitmap(image, canvas.getWidth(), canvas.getHeight(), false);
            shader = new BitmapShader(circleBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);

            // Both centre coordinates come from the width, so the circle's size and place follow
            // the width alone. With a measured width of 108 and borderWidth 4: viewWidth 100,
            // circleCenter 50, centre (54, 54).
            int circleCenter = viewWidth / 2;

            // draw border
            canvas.drawCircle( borderWidth  + circleCenter,  borderWidth + circleCenter, borderWidth + circleCenter- 6.0f, paintBorder);
            // draw circle
            canvas.drawCircle( borderWidth  + circleCenter,  borderWidth + circleCenter, circleCenter- 6.0f, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec, widthMeasureSpec);

         // These values change only during measuring, so onDraw works from the last measured size.
         viewWidth = width - (borderWidth * 2);
         viewHeight = height - (borderWidth * 2);

        setMeasuredDimension(width, height);

    }

    public void setBorderColor(int borderColor) {

        if (paintBorder != null)
            paintBorder.setColor(borderColor);

        invalidate();
    }

    /**
     * Only invalidates, so viewWidth keeps the old border until the next measure; the drawn ring
     * picks up the new width at once.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        this.invalidate();
    }

}
