/*
 * Runs a single-image crop screen started through UCropLocal. onCreate decodes the source Uri into
 * a bitmap and puts a CropFrameView over it, and the bottom bar's buttons rotate, cancel, or crop
 * and save. The view keeps the frame in bitmap pixels and a matrix that fits the bitmap into its
 * padded area. Drawing maps the frame out through that matrix, and touches map back in with the
 * same scale and centring. cropAndSaveImage cuts the frame from the current bitmap, shrinks it to
 * the optional maximum size, compresses it to the output Uri and ends with RESULT_OK or
 * RESULT_ERROR.
 */
package com.evnonex.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evnonex.bgeraser.R;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * UCropLocal's screen: shows the source with a crop frame (corners resize it, inside moves it;
 * the frame keeps its ratio unless free-style), rotates by 90 degrees from the bottom bar, and on
 * Done writes the frame's part to the destination.
 */
public class UCropActivity extends Activity {

    /**
     * Built only after a successful decode; the button listeners that call it are registered after
     * it exists.
     */
    private CropFrameView mCropView;
    private Uri mOutputUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ucrop_activity);
        Intent intent = getIntent();
        Uri inputUri = intent.getParcelableExtra(UCropLocal.EXTRA_INPUT_URI);
        mOutputUri = intent.getParcelableExtra(UCropLocal.EXTRA_OUTPUT_URI);
        Bitmap bitmap = null;
        Exception error = null;
        // Any failure to open or decode is kept in error rather than thrown, so the activity can
        // report it as its result.
        try {
            InputStream in = getContentResolver().openInputStream(inputUri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            error = e;
        }
        // A stream that decodes to null raises no exception, so a FileNotFoundException naming the
        // input Uri is reported instead. A missing output Uri also ends here, with that same
        // exception when nothing else failed.
        if (bitmap == null || mOutputUri == null) {
            setResultError(error != null ? error : new FileNotFoundException("Can't read " + inputUri));
            finish();
            // finish() does not stop this method, so the return keeps the code below from using
            // the null bitmap.
            return;
        }
        // Missing extras read as 0. When either part is 0 or negative (absent included), the view
        // gets ratio 0 and uses the bitmap's own ratio; 16 and 9 give about 1.78.
        float ratioX = intent.getFloatExtra(UCropLocal.EXTRA_ASPECT_RATIO_X, 0);
        float ratioY = intent.getFloatExtra(UCropLocal.EXTRA_ASPECT_RATIO_Y, 0);
        mCropView = new CropFrameView(this, bitmap, ratioX > 0 && ratioY > 0 ? ratioX / ratioY : 0,
                intent.getBooleanExtra(UCropLocal.EXTRA_FREE_STYLE_CROP, false));
        ((FrameLayout) findViewById(R.id.ucrop_frame)).addView(mCropView);

        if (intent.getBooleanExtra(UCropLocal.EXTRA_HIDE_BOTTOM_CONTROLS, false)) {
            findViewById(R.id.ucrop_controls).setVisibility(View.GONE);
        }
        findViewById(R.id.ucrop_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCropView.rotate90();
            }
        });
        findViewById(R.id.ucrop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndSaveImage();
            }
        });
        findViewById(R.id.ucrop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** Writes the framed part, scaled down to the maximum result size if it is larger. */
    private void cropAndSaveImage() {
        Intent intent = getIntent();
        try {
            Bitmap result = mCropView.getCroppedBitmap();
            int maxWidth = intent.getIntExtra(UCropLocal.EXTRA_MAX_SIZE_X, 0);
            int maxHeight = intent.getIntExtra(UCropLocal.EXTRA_MAX_SIZE_Y, 0);
            // Scaling applies only when both limits are positive. For example, a 4000x3000 crop
            // with limits 1000x1000 gives scale min(0.25, 0.333) = 0.25, so the result is 1000x750
            // and keeps its ratio.
            if (maxWidth > 0 && maxHeight > 0
                    && (result.getWidth() > maxWidth || result.getHeight() > maxHeight)) {
                float scale = Math.min((float) maxWidth / result.getWidth(),
                        (float) maxHeight / result.getHeight());
                // Math.max(1, …) keeps a thin crop from rounding to a zero side, which
                // createScaledBitmap rejects.
                result = Bitmap.createScaledBitmap(result, Math.max(1, Math.round(result.getWidth() * scale)),
                        Math.max(1, Math.round(result.getHeight() * scale)), true);
            }
            // The name is stored by Options.setCompressionFormat. An unknown name makes valueOf
            // throw, which the catch turns into RESULT_ERROR; with no name the format is JPEG.
            String formatName = intent.getStringExtra(UCropLocal.EXTRA_COMPRESSION_FORMAT_NAME);
            Bitmap.CompressFormat format = formatName != null
                    ? Bitmap.CompressFormat.valueOf(formatName) : Bitmap.CompressFormat.JPEG;
            OutputStream out = getContentResolver().openOutputStream(mOutputUri);
            result.compress(format, intent.getIntExtra(UCropLocal.EXTRA_COMPRESSION_QUALITY, 90), out);
            out.close();
            setResult(RESULT_OK, new Intent().putExtra(UCropLocal.EXTRA_OUTPUT_URI, mOutputUri));
        } catch (Exception e) {
            setResultError(e);
        }
        finish();
    }

    /**
     * The Throwable travels as a Serializable extra, which UCropLocal.getError reads back.
     */
    private void setResultError(Throwable throwable) {
        setResult(UCropLocal.RESULT_ERROR, new Intent().putExtra(UCropLocal.EXTRA_ERROR, throwable));
    }

    /** The image fitted in the view with the crop frame over it; the frame is kept in bitmap pixels. */
    static class CropFrameView extends View {

        /**
         * Drag code for moving the whole frame; 0 to 3 are corner indices and -1 means no drag.
         */
        private static final int MOVE = 4;
        private final boolean mFreeStyle;
        /**
         * True when the caller gave no usable ratio; rotation then recomputes the ratio from the
         * turned bitmap.
         */
        private final boolean mSourceRatio;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Matrix mMatrix = new Matrix();
        private final RectF mCrop = new RectF();
        private Bitmap mBitmap;
        private float mRatio;
        /**
         * View pixels per bitmap pixel; it stays 1 until the view has a size.
         */
        private float mScale = 1;
        private int mDrag = -1;
        /**
         * Last touch in bitmap pixels, so the delta of a move is in bitmap units.
         */
        private float mLastX, mLastY;

        CropFrameView(Context context, Bitmap bitmap, float ratio, boolean freeStyle) {
            super(context);
            mBitmap = bitmap;
            mSourceRatio = ratio <= 0;
            // With no ratio given, a 400x300 bitmap gives a ratio of 1.333.
            mRatio = mSourceRatio ? (float) bitmap.getWidth() / bitmap.getHeight() : ratio;
            mFreeStyle = freeStyle;
            resetFrame();
        }

        /** The largest frame of the ratio, centred. */
        private void resetFrame() {
            float w = mBitmap.getWidth(), h = mBitmap.getHeight();
            // The frame is as wide as the bitmap unless that would make it too tall. For a 400x300
            // bitmap at ratio 1, fw = min(400, 300) = 300 and fh = 300, giving the frame (50, 0,
            // 350, 300).
            float fw = Math.min(w, h * mRatio), fh = fw / mRatio;
            mCrop.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
        }

        void rotate90() {
            Matrix rotate = new Matrix();
            rotate.postRotate(90);
            // The rotated copy has swapped sides (400x300 becomes 300x400). The old frame no
            // longer fits, hence resetFrame, and the fit scale changes, hence fitMatrix.
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), rotate, true);
            if (mSourceRatio) {
                mRatio = (float) mBitmap.getWidth() / mBitmap.getHeight();
            }
            resetFrame();
            fitMatrix();
            invalidate();
        }

        Bitmap getCroppedBitmap() {
            // Rounding can push an edge past the bitmap, so left and top are clamped at 0 and
            // width and height to the room left, because createBitmap needs the rectangle inside
            // the bitmap. For example, left 10.4 and width 99.7 on a 110-pixel-wide bitmap give
            // left 10 and width 100.
            int left = Math.max(0, Math.round(mCrop.left));
            int top = Math.max(0, Math.round(mCrop.top));
            int width = Math.min(mBitmap.getWidth() - left, Math.max(1, Math.round(mCrop.width())));
            int height = Math.min(mBitmap.getHeight() - top, Math.max(1, Math.round(mCrop.height())));
            return Bitmap.createBitmap(mBitmap, left, top, width, height);
        }

        private void fitMatrix() {
            // A 16 dp margin on each side; at density 3 on a 1080x1920 view, the image must fit in
            // 984x1824, so a 2000x1000 bitmap gets scale 0.492.
            float pad = 16 * getResources().getDisplayMetrics().density;
            float vw = getWidth() - 2 * pad, vh = getHeight() - 2 * pad;
            // Before layout the size is 0, so the fit waits for onSizeChanged.
            if (vw <= 0 || vh <= 0) return;
            mScale = Math.min(vw / mBitmap.getWidth(), vh / mBitmap.getHeight());
            mMatrix.setScale(mScale, mScale);
            mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * mScale) / 2,
                    (getHeight() - mBitmap.getHeight() * mScale) / 2);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            fitMatrix();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(mBitmap, mMatrix, mPaint);
            // The dim bands cover only the image's on-screen rectangle, not the padding: above and
            // below the frame across the full image width, then left and right of it between the
            // frame's top and bottom.
            RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            RectF frame = new RectF();
            mMatrix.mapRect(image);
            mMatrix.mapRect(frame, mCrop);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0x99000000);
            canvas.drawRect(image.left, image.top, image.right, frame.top, mPaint);
            canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, mPaint);
            canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, mPaint);
            canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            canvas.drawRect(frame, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            float r = 6 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(frame.left, frame.top, r, mPaint);
            canvas.drawCircle(frame.right, frame.top, r, mPaint);
            canvas.drawCircle(frame.right, frame.bottom, r, mPaint);
            canvas.drawCircle(frame.left, frame.bottom, r, mPaint);
        }

        /** A touch near a corner (0 top left, 1 top right, 2 bottom right, 3 bottom left) drags
         * it; inside the frame it moves the frame. */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Undoes fitMatrix's mapping, subtracting the same centring offset and dividing by the
            // same scale, to get bitmap pixels.
            float x = (event.getX() - (getWidth() - mBitmap.getWidth() * mScale) / 2) / mScale;
            float y = (event.getY() - (getHeight() - mBitmap.getHeight() * mScale) / 2) / mScale;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // 32 dp on screen converted to bitmap pixels, so the grab area looks the same
                    // at any fit scale. When several corners are in reach, the highest index wins,
                    // and corners take priority over the inside.
                    float reach = 32 * getResources().getDisplayMetrics().density / mScale;
                    float[] cx = {mCrop.left, mCrop.right, mCrop.right, mCrop.left};
                    float[] cy = {mCrop.top, mCrop.top, mCrop.bottom, mCrop.bottom};
                    mDrag = -1;
                    for (int i = 0; i < 4; i++) {
                        if (Math.hypot(x - cx[i], y - cy[i]) < reach) {
                            mDrag = i;
                        }
                    }
                    if (mDrag < 0 && mCrop.contains(x, y)) {
                        mDrag = MOVE;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mDrag == MOVE) {
                        // The delta is clamped so the frame cannot leave the bitmap; with left at
                        // 5, a move of -20 gives dx = -5.
                        float dx = Math.max(-mCrop.left, Math.min(x - mLastX, mBitmap.getWidth() - mCrop.right));
                        float dy = Math.max(-mCrop.top, Math.min(y - mLastY, mBitmap.getHeight() - mCrop.bottom));
                        mCrop.offset(dx, dy);
                    } else if (mDrag >= 0) {
                        moveCorner(x, y);
                    }
                    invalidate();
                    break;
                // Up, cancel and any other action, including a second finger down, end the drag.
                default:
                    mDrag = -1;
            }
            // Stored for every action, so the first move after down measures from the down
            // position.
            mLastX = x;
            mLastY = y;
            return true;
        }

        /** The opposite corner stays; the frame stays inside the image and keeps its ratio
         * unless free-style. */
        private void moveCorner(float x, float y) {
            // The corner index says which edges move: corners 0 and 3 move the left edge, and
            // corners 0 and 1 move the top.
            boolean left = mDrag == 0 || mDrag == 3, top = mDrag == 0 || mDrag == 1;
            float ox = left ? mCrop.right : mCrop.left;
            float oy = top ? mCrop.bottom : mCrop.top;
            // maxW and maxH are the room from the fixed corner to the bitmap's edge on the dragged
            // side.
            float maxW = left ? ox : mBitmap.getWidth() - ox;
            float maxH = top ? oy : mBitmap.getHeight() - oy;
            // No side gets shorter than a tenth of the bitmap's smaller side, for example 100 px
            // for a 1000x2000 bitmap.
            float min = Math.min(mBitmap.getWidth(), mBitmap.getHeight()) / 10f;
            float w = Math.min(Math.max(left ? ox - x : x - ox, min), maxW);
            float h = Math.min(Math.max(top ? oy - y : y - oy, min), maxH);
            if (!mFreeStyle) {
                // The shorter side grows to match the ratio, then both sides shrink if they pass
                // the room available. At ratio 1, with the fixed corner at (100,100) and a drag to
                // (300,200), w = 200 and h = 100 become h = 200, so the frame is (100, 100, 300,
                // 300).
                if (w / h > mRatio) h = w / mRatio; else w = h * mRatio;
                if (w > maxW) { w = maxW; h = w / mRatio; }
                if (h > maxH) { h = maxH; w = h * mRatio; }
            }
            mCrop.set(left ? ox - w : ox, top ? oy - h : oy, left ? ox : ox + w, top ? oy : oy + h);
        }
    }
}
