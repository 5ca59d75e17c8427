/*
 * Loads a scaled copy of the image named by the "srcPath" argument and blurs it with a 3x3
 * convolution on a background task. The user can then keep the whole smoothed picture (auto) or
 * erase an unsmoothed top layer with a finger to reveal the smoothed one beneath (manual). Two
 * stacked image views carry the layers: the background shows Colorized and the foreground shows
 * bitmap, which pcanvas draws into. SmoothTask must finish before manual mode or the seek bar
 * work, because initFunction creates the paints, path and layer bitmaps they use. Done merges the
 * layers, SaveTask writes the chosen bitmap and reports its path through EffectsClickListner, and
 * the fragment then removes itself.
 */
package com.evnonex.photoeditorformen.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrinia.android.ImageViewTouch;
import com.talrinia.android.ImageViewTouchAndDraw;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.photoeditorformen.util.ConvolutionMatrix;

/**
 * Acts as its own click, seek-bar and touch listener; onTouch is attached to the foreground view
 * only once a drawing mode is active, so auto mode never receives strokes.
 */
public class SmoothFragment extends FileFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

    public static final int LAYOUT_ID = R.layout.fragment_smooth;

    /**
     * Stroke width applied when a stroke starts and when initFunction builds the paints;
     * touch_move switches both paints to brushSize before every drawn segment, so the seek bar
     * value is what reaches the bitmaps.
     */
    private static int brushwidth = 30;
    TextView autoSmoothLabel, manualSmoothLabel;
    //This is for storing Auto smooth Image
    private Bitmap myCombinedBitmap, bitmap, Colorized, smoothBitmap;
    private Bitmap srcBitmap;
    //This is Used for Holding path while finger moving
    private Bitmap dummyLayerBmp;
    /**
     * dummyLayerCanvas records every stroke in red on dummyLayerBmp, so prepareManualCanvas can
     * cut the same areas out again when manual mode is chosen another time.
     */
    private Canvas dummyLayerCanvas;
    private Paint dummyLayerPaint;
    /**
     * Mutable copy of srcBitmap; its size sets imageViewWidth and imageViewHeight, and
     * createFinalBmp replaces it with the merged layers before a manual save.
     */
    private Bitmap topImage; // для применения масок
    private Canvas myCombineCanvas = null;
    private Canvas pcanvas;

    private Paint mPaint;
    private Path tmpPath;
    private float mX, mY;
    private float startX, startY;
    /**
     * Minimum move on either axis, in raw view coordinates, before touch_move draws a segment.
     */
    private final float TOUCH_TOLERANCE = 1;
    /**
     * Hold the bitmap size taken from topImage, not a view size; every layer bitmap is created at
     * this size so all layers line up at (0, 0).
     */
    private int imageViewHeight = 0;
    private int imageViewWidth = 0;
    /**
     * Both start false; after a mode is chosen exactly one is true. setResult uses them to pick
     * smoothBitmap or topImage, and releasing the compare button shows the smoothed image only in
     * auto mode.
     */
    private boolean isAutoSelected;
    private boolean isManualSelected;
    /**
     * Set by initFunction so the next drawMode call uses setImageBitmapReset instead of
     * setImageBitmap; drawMode clears it.
     */
    private boolean isFirstTimeLaunch = false;
    /**
     * Brush diameter in pixels, 30 plus the seek bar progress; it sizes the finger cursor and the
     * strokes drawn in touch_move.
     */
    private int brushSize = 30;

    // сравнение до/после
    ImageViewTouch compareView;
    ImageViewTouch backgroundView;
    ImageViewTouch foregroundView;
    ImageView clearImage;
    ImageView fingerPointer;
    ImageView compareButton;
    AppCompatSeekBar intensitySeekBar;
    ImageView clearButton;
    ImageView doneButton;

    private KProgressHUD progressHUD;
    /**
     * Optional callback; each call site checks it for null, so the fragment also runs without one.
     */
    private EffectsClickListner listner;

    public SmoothFragment() {
    }

    /**
     * Returns the nine matrix entries in row-major order; onTouch reads indices 0 and 4 as the x
     * and y scale and 2 and 5 as the x and y translation.
     */
    public static float[] getMatrixValues(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        return values;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onClick(View v) {

        // Auto mode only hides the seek bar and shows the compare overlay because the smoothed
        // image already exists; the manual case rebuilds the drawing layer and turns on finger
        // painting.
        switch (v.getId()) {
            case R.id.text_smooth_auto:
                try {
                    intensitySeekBar.setVisibility(View.INVISIBLE);
                    setAutoSmooth();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.text_smooth_manual:
                try {
                    isAutoSelected = false;
                    isManualSelected = true;
                    activeManualSmooth();
                    fingerPointer.setVisibility(View.VISIBLE);
                    // убираю визуальное сравнение
                    compareView.setVisibility(View.INVISIBLE);
                    intensitySeekBar.setVisibility(View.VISIBLE);
                    // Must run before the foreground view is handed bitmap, because
                    // prepareManualCanvas recycles the old bitmap and creates a new one holding
                    // the top image with earlier strokes cut out again.
                    prepareManualCanvas();
                    backgroundView.setImageBitmap(Colorized);
                    foregroundView.setImageBitmap(bitmap);
                    foregroundView.setOnTouchListener(this);
                    // Keeps the red record paint in the default mode so strokes stored on the
                    // record layer stay opaque for the next XOR pass.
                    dummyLayerPaint.setXfermode(null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;
            case R.id.img_smooth_clear:
                deactiveAll();
                removeFragment();
                break;
            case R.id.img_smooth_done:
                // Stays disabled until SaveTask finishes, so a second tap cannot start another
                // merge and save; onSaveFinished turns it back on.
                doneButton.setEnabled(false);
                try {
                    deactiveAll();
                    setResult();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(LAYOUT_ID, container, false);

        autoSmoothLabel = rootView.findViewById(R.id.text_smooth_auto);
        manualSmoothLabel = rootView.findViewById(R.id.text_smooth_manual);
        clearButton = rootView.findViewById(R.id.img_smooth_clear);
        doneButton = rootView.findViewById(R.id.img_smooth_done);
        clearImage = rootView.findViewById(R.id.img_clear);
        fingerPointer = rootView.findViewById(R.id.smooth_fingerpoint);
        compareButton = rootView.findViewById(R.id.compare_smooth);
        backgroundView = rootView.findViewById(R.id.smooth_imageview_background);
        foregroundView = rootView.findViewById(R.id.smooth_imageview_foreground);
        compareView = rootView.findViewById(R.id.smooth_imageview_compare);
        intensitySeekBar = rootView.findViewById(R.id.smooth_intensity_seekbar);


        progressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        // Any failure leaves srcBitmap null, which closes the fragment at once through
        // removeFragment below.
        try {
            srcBitmap = getScaledBitamp(getArguments().getString("srcPath"), width);
        } catch (Exception e) {
            e.printStackTrace();
            srcBitmap = null;
        }

        if (srcBitmap == null) {
            removeFragment();
            return rootView;
        }

        autoSmoothLabel.setOnClickListener(this);
        manualSmoothLabel.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        clearImage.setOnClickListener(this);
        intensitySeekBar.setOnSeekBarChangeListener(this);
        // Holding the button shows the original; releasing shows the smoothed image again in auto
        // mode, or hides the overlay in manual mode where the stacked layers already show the
        // result.
        compareButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    compareView.setVisibility(View.VISIBLE);
                    compareView.setImageBitmap(srcBitmap);
                    return true;
                case MotionEvent.ACTION_UP:
                    if (isAutoSelected) {
                        compareView.setVisibility(View.VISIBLE);
                        compareView.setImageBitmap(smoothBitmap);
                    } else {
                        compareView.setVisibility(View.INVISIBLE);
                    }
                    return true;
            }
            return true;
        });

        if (srcBitmap != null) {
            // это оригинал
            topImage = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // MATRIX scale type lets onTouch read each view's image matrix and map touch points
            // back into bitmap pixels.
            backgroundView.setScaleType(ImageView.ScaleType.MATRIX);
            foregroundView.setScaleType(ImageView.ScaleType.MATRIX);
            compareView.setScaleType(ImageView.ScaleType.MATRIX);
            compareView.setImageBitmap(srcBitmap);
            imageViewWidth = topImage.getWidth();
            imageViewHeight = topImage.getHeight();
            // No drawing input until manual mode is chosen.
            foregroundView.setOnTouchListener(null);
            // Cursor outline matches the current brush size; it stays hidden until manual mode
            // shows it.
            fingerPointer.setImageBitmap(createbrush(brushSize, brushSize / 2, Paint.Style.STROKE));
            fingerPointer.setVisibility(View.GONE);
        } else {
            removeFragment();
        }


        // Smoothing runs off the UI thread, and its completion creates the paints and layers that
        // manual mode and the seek bar rely on.
        new SmoothTask().execute(new Void[0]);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events; a released back key
        // cancels the effect and removes the fragment, consuming the key, while other keys fall
        // through.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {

            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                if (listner != null) {
                    listner.onEffectCancel();
                }
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .remove(SmoothFragment.this)
                        .commit();
                return true;
            }
            return false;
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Progress 0 gives the minimum 30-pixel brush; for example progress 20 gives a 50-pixel
        // stroke and a cursor circle of radius 23 (50 / 2 minus 2).
        brushSize = progress + 30;
        dummyLayerPaint.setStrokeWidth(brushSize);
        mPaint.setStrokeWidth(brushSize);
        fingerPointer.setImageBitmap(createbrush(brushSize, brushSize / 2, Paint.Style.STROKE));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Makes the compare view visible with srcBitmap; after the compare button is pressed and
     * released once, it shows smoothBitmap instead.
     */
    private void setAutoSmooth() {
        isAutoSelected = true;
        isManualSelected = false;
        activeAutoSmooth();
        // убираю курсор кисти
        fingerPointer.setVisibility(View.GONE);
        // покажу до
        compareView.setVisibility(View.VISIBLE);
        compareView.setImageBitmap(srcBitmap);
    }


    /**
     * createFinalBmp runs in both modes, but only a manual save uses the merged topImage; auto
     * saves smoothBitmap. Any exception closes the fragment without a result.
     */
    private void setResult() {
        try {
            createFinalBmp();
            if (isAutoSelected) {
                new SaveTask(smoothBitmap).execute(new Void[0]);
            } else if (isManualSelected) {
                new SaveTask(topImage).execute(new Void[0]);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            removeFragment();
        }

    }


    /**
     * Recycles the layer bitmaps before reporting onEffectCancel, so nothing in this fragment may
     * draw with them afterwards.
     */
    private void removeFragment() {
        clearBitmaps();
        if (listner != null) {
            listner.onEffectCancel();
        }
        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .remove(SmoothFragment.this)
                .commit();
    }

    /**
     * Reports the saved file path and removes the fragment; onSaveFinished has already recycled
     * the bitmaps by this point.
     */
    private void setResult(String path) {
        if (listner != null) {
            listner.onEffectApplied(path);
        }
        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .remove(SmoothFragment.this)
                .commit();
    }

    /**
     * The kernel weights the centre pixel 5 and each of the eight neighbours 1, so the weights sum
     * to 13, the same value set as Factor.
     */
    private Bitmap smooth(final Bitmap src, double radius) {
        ConvolutionMatrix convMatrix = new ConvolutionMatrix(3);
        double[][] matrix = {{1, 1, 1},
                {1, 5, 1},
                {1, 1, 1}};
        convMatrix.applyConfig(matrix);
        convMatrix.Factor = 13;
        convMatrix.Offset = 1;
        return ConvolutionMatrix.computeConvolution3x3(src, convMatrix);
    }

    /**
     * Draws a circle outline centred in a brushSize square; radius brushRadius minus 2 keeps the
     * 2-pixel white stroke inside the bitmap, e.g. size 30 gives centre 15 and radius 13.
     */
    private Bitmap createbrush(int brushSize, int brushRadius, Paint.Style style) {
        Bitmap bmp = Bitmap.createBitmap(brushSize, brushSize, Bitmap.Config.ARGB_8888);
        Bitmap returnbmp = bmp.copy(bmp.getConfig(), true);
        Canvas cs = new Canvas(returnbmp);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(Color.WHITE);
        p.setStyle(style);
        p.setStrokeWidth(2);
        cs.drawCircle(brushSize / 2, brushSize / 2, brushRadius - 2, p);
        return returnbmp;
    }

    /**
     * Starts a new stroke at the touch point; nothing is drawn until touch_move, so a tap without
     * movement leaves the layers unchanged.
     */
    private void touch_start(float x, float y) {
        tmpPath.reset();
        tmpPath.moveTo(x, y);
        this.mX = x;
        this.mY = y;
        mPaint.setStrokeWidth(brushwidth);
        dummyLayerPaint.setStrokeWidth(brushwidth);
    }

    /**
     * Draws only the newest piece: a quadratic curve through the previous point ending at the
     * midpoint to the new point, then restarts the path there. With mX = 10 and x = 14 the curve
     * ends at 12 and the next one starts at 12, so strokes stay smooth and the path never grows.
     */
    private void touch_move(float x, float y) {

        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            tmpPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            dummyLayerPaint.setStrokeWidth(brushSize);
            mPaint.setStrokeWidth(brushSize);
            // mPaint erases the foreground bitmap along the blurred stroke, revealing the smoothed
            // background, and the same segment is recorded in red on the record layer.
            pcanvas.drawPath(tmpPath, mPaint);
            dummyLayerCanvas.drawPath(tmpPath, dummyLayerPaint);
            tmpPath.reset();
            tmpPath.moveTo((x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    /**
     * Only discards the path; every segment was already drawn during the moves.
     */
    private void touch_up() {
        tmpPath.reset();

    }

    /**
     * Draws the background bitmap and then the foreground onto a new bitmap at the top image size,
     * so the erased foreground areas show smoothed pixels, and keeps a mutable copy as topImage.
     * The casts need both views to hold BitmapDrawables.
     */
    private void createFinalBmp() {
        Bitmap backBitmap = ((BitmapDrawable) backgroundView.getDrawable()).getBitmap();
        Bitmap frontBitmap = ((BitmapDrawable) foregroundView.getDrawable()).getBitmap();
        Bitmap newBmp = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas();
        tempCanvas.setBitmap(newBmp);
        tempCanvas.drawBitmap(backBitmap, 0, 0, null);
        tempCanvas.drawBitmap(frontBitmap, 0, 0, null);
        topImage = newBmp.copy(Bitmap.Config.ARGB_8888, true);
        // The views keep showing their bitmaps while the result is saved; clearBitmaps recycles
        // them when the save finishes.
        recycleBitmap(newBmp);
    }

    /**
     * Rebuilds the drawing canvas from the top image with the painted layer XOR-ed over it
     */
    protected void prepareManualCanvas() {

        Paint p = new Paint();
        // With XOR, pixels where both the top image and a recorded stroke are opaque come out
        // transparent, so areas erased in an earlier manual session open up again, while untouched
        // areas keep the top image.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

        //bitmap is shown in the foreground view
        if (bitmap != null) {
            // Recreated blank at the layer size; the caller must give the new bitmap to the
            // foreground view because the old one is recycled here.
            bitmap.recycle();
            bitmap = null;
            bitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        }

        // pcanvas is re-bound to the new bitmap, so later strokes from onTouch land on it.
        pcanvas = new Canvas();
        pcanvas.setBitmap(bitmap);
        pcanvas.drawBitmap(topImage, 0, 0, null);
        pcanvas.drawBitmap(dummyLayerBmp, 0, 0, p);

    }

    /**
     * Draw the two images on top of each other
     *
     * @param colorizedImage Colorized image
     */
    protected void combineLayers(Bitmap colorizedImage, Bitmap overlapImage) {

        // Drops the previous merge before building a new one from the two given bitmaps, drawn in
        // order so overlapImage lies on top.
        if (myCombinedBitmap != null) {
            myCombinedBitmap.recycle();
            myCombinedBitmap = null;
        }

        myCombinedBitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        myCombineCanvas = new Canvas();
        myCombineCanvas.setBitmap(myCombinedBitmap);
        myCombineCanvas.drawBitmap(colorizedImage, 0, 0, null);
        myCombineCanvas.drawBitmap(overlapImage, 0, 0, null);

        // bitmap is then recreated blank and filled with the merge, so the merged picture becomes
        // the drawing layer that pcanvas paints on.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            bitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        }

        pcanvas = new Canvas();
        pcanvas.setBitmap(bitmap);
        pcanvas.drawBitmap(myCombinedBitmap, 0, 0, null);

    }

    public void drawMode(int effectId, int modeId) {

        // initFunction sets isFirstTimeLaunch right before calling drawMode(0, 1), so that call
        // takes this branch, shows Colorized under bitmap and clears the flag; this branch
        // attaches no touch listener.
        if (isFirstTimeLaunch) {
            isFirstTimeLaunch = false;
            switch (modeId) {
                case 1://mode 1 is the smoothed image
                    backgroundView.setImageBitmapReset(Colorized, true, null);
                    foregroundView.setImageBitmapReset(bitmap, true, null);
                    break;
                case 2: //mode 2 is Original
                    backgroundView.setImageBitmapReset(topImage, true, null);
                    foregroundView.setImageBitmapReset(bitmap, true, null);
                    break;
                default:
                    break;
            }
        } else {
            // A non-zero effectId first flattens the layers now shown into bitmap through
            // combineLayers, so earlier erasing is kept when the background is switched.
            if (effectId != 0) {
                Bitmap bit = ((BitmapDrawable) backgroundView.getDrawable()).getBitmap();
                Bitmap bit1 = ((BitmapDrawable) foregroundView.getDrawable()).getBitmap();
                combineLayers(bit, bit1);
            }
            switch (modeId) {
                case 1://mode 1 is the smoothed image
                    backgroundView.setImageBitmap(Colorized);
                    foregroundView.setImageBitmap(bitmap);

                    foregroundView.setOnTouchListener(this);
                    break;
                case 2: //mode 2 is Original
                    backgroundView.setImageBitmap(topImage);
                    foregroundView.setImageBitmap(bitmap);
                    foregroundView.setOnTouchListener(this);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Builds two stroke paints with round joins and caps and a 15-pixel normal blur for soft
     * edges, the empty stroke record layer, and the foreground bitmap holding the top image. It
     * reads topImage and Colorized, so SmoothTask calls it only after the convolution.
     */
    public void initFunction() {

        dummyLayerPaint = new Paint();
        dummyLayerPaint.setColor(Color.RED);
        dummyLayerPaint.setAntiAlias(true);
        dummyLayerPaint.setStyle(Paint.Style.STROKE);
        dummyLayerPaint.setStrokeWidth(brushwidth);
        dummyLayerPaint.setStrokeJoin(Paint.Join.ROUND);
        dummyLayerPaint.setStrokeCap(Paint.Cap.ROUND);
        dummyLayerPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
        dummyLayerPaint.setFilterBitmap(false);

        mPaint = new Paint();
        // Alpha 0 with DST_IN keeps the destination only where the source is opaque, so this paint
        // clears whatever it strokes.
        mPaint.setAlpha(0);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(brushwidth);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
        mPaint.setFilterBitmap(false);

        tmpPath = new Path(); //Path used to draw finger path
        // The record layer starts fully transparent, so the first XOR in prepareManualCanvas
        // leaves the top image whole.
        dummyLayerBmp = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        dummyLayerCanvas = new Canvas();
        dummyLayerCanvas.setBitmap(dummyLayerBmp);

        //bitmap is shown in the foreground view
        bitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        pcanvas = new Canvas();
        pcanvas.setBitmap(bitmap);
        pcanvas.drawBitmap(topImage, 0, 0, null);
        isFirstTimeLaunch = true;

        // mode 1 shows the smoothed image under the drawing layer
        drawMode(0, 1);

    }

    /**
     * Maps touches from view coordinates to bitmap pixels by giving both canvases the inverse of
     * the view's image matrix: subtract the image offset, then scale by one over the zoom. With
     * zoom 2 and x offset 100, a touch at x = 300 draws at (300 - 100) × 0.5 = 100. Only scale and
     * translation are taken from the matrix.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // The cast requires the touched view to be an ImageViewTouchAndDraw.
        ImageViewTouchAndDraw view = (ImageViewTouchAndDraw) v;
        RelativeLayout.LayoutParams tempRelativeLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        Matrix oimgM = new Matrix();

        //image fits on screen, now user can scale it or move it across the axis.
        oimgM.set(view.getImageMatrix());
        Matrix ovalues = new Matrix(oimgM);
        oimgM.reset();

        float values[] = getMatrixValues(ovalues);

        ovalues.invert(ovalues);//making reverse matrix.
        float values_reverse[] = getMatrixValues(ovalues);

        //BrushTransform matrix with new PosX,Y and Scale. For Bitmap drawing
        oimgM.postTranslate(-values[2], -values[5]);
        oimgM.postScale(values_reverse[0], values_reverse[4]);

        //Apply transform matrix on Dummy and actual paint canvas
        pcanvas.setMatrix(oimgM);
        dummyLayerCanvas.setMatrix(oimgM);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                touch_start(startX, startY);
                // Centres the cursor image on the finger; the margins use view coordinates, unlike
                // the canvas drawing.
                tempRelativeLayoutParam.leftMargin = (int) (startX - brushSize / 2);
                tempRelativeLayoutParam.topMargin = (int) (startY - brushSize / 2);
                fingerPointer.setLayoutParams(tempRelativeLayoutParam);
                break;
            case MotionEvent.ACTION_MOVE:
                startX = event.getX();
                startY = event.getY();
                touch_move(startX, startY);
                tempRelativeLayoutParam.leftMargin = (int) (startX - brushSize / 2);
                tempRelativeLayoutParam.topMargin = (int) (startY - brushSize / 2);
                fingerPointer.setLayoutParams(tempRelativeLayoutParam);
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                break;
        }
        // Setting the bitmap again makes the view show the strokes just drawn; returning true
        // keeps the gesture's later events coming here.
        view.setImageBitmap(bitmap);
        return true;
    }

    private void showLoading() {
        // Not cancellable, so the user cannot dismiss it while a task is still running.
        progressHUD.setCancellable(false);
        progressHUD.setLabel("Please wait...");
        progressHUD.setDetailsLabel("");
        progressHUD.show();
    }

    private void hideLoading() {
        progressHUD.dismiss();
    }

    private void activeAutoSmooth() {
        setCompoundDrawableColor(autoSmoothLabel, activeColor, activeColor);
        setCompoundDrawableColor(manualSmoothLabel, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeManualSmooth() {
        setCompoundDrawableColor(autoSmoothLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(manualSmoothLabel, activeColor, activeColor);
    }


    private void deactiveAll() {
        setCompoundDrawableColor(autoSmoothLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(manualSmoothLabel, textDeactiveColor, drawableDeactiveColor);
    }

    /**
     * SRC_IN recolours each compound drawable with drawableColor while keeping its own alpha
     * shape; null slots for absent drawables are skipped.
     */
    private void setCompoundDrawableColor(TextView textView, int textColor, int drawableColor) {
        textView.setTextColor(textColor);
        for (Drawable d : textView.getCompoundDrawables()) {
            if (d != null) {
                d.setColorFilter(new PorterDuffColorFilter(drawableColor, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Recycles the listed layer bitmaps but not smoothBitmap; no view may draw them afterwards, so
     * it is called only on paths that then close the fragment.
     */
    private void clearBitmaps() {
        recycleBitmap(srcBitmap);
        recycleBitmap(topImage);
        recycleBitmap(bitmap);
        recycleBitmap(Colorized);
        recycleBitmap(myCombinedBitmap);
        recycleBitmap(dummyLayerBmp);

    }

    // callback

    public void setOnEfectClickListner(EffectsClickListner listner) {
        this.listner = listner;
    }

    /**
     * onEffectApplied receives the saved file path; onEffectCancel is sent for the clear button,
     * the back key, a failed load and a failed save.
     */
    public interface EffectsClickListner {
        void onEffectApplied(String path);

        void onEffectCancel();
    }

    /**
     * Raw AsyncTask whose overrides forward to the typed helpers: the bitmap is written off the UI
     * thread, then on the UI thread the loading view is hidden, bitmaps are recycled and either
     * the path or a cancel is reported.
     */
    private class SaveTask extends AsyncTask {
        private Bitmap resultBitmap;

        public SaveTask(Bitmap result) {
            this.resultBitmap = result;
        }

        protected String saveBitmap(Void... voids) {
            try {

                // Returns the path from saveImageToSdcard, or null when there is no bitmap or
                // saving throws, which onSaveFinished treats as a cancel.
                if (resultBitmap != null) {
                    return saveImageToSdcard(getActivity(), AppUtils.SMOOTH, 100, resultBitmap);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;

        }

        protected void onSaveFinished(String fileName) {
            super.onPostExecute(fileName);
            hideLoading();
            // Bitmaps are recycled whether or not the save worked, since both outcomes close the
            // fragment.
            clearBitmaps();
            doneButton.setEnabled(true);
            if (fileName != null) {
                setResult(fileName);
            } else {
                removeFragment();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            deactiveAll();
            showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveBitmap((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onSaveFinished((String) o);
        }
    }

    /**
     * Computes Colorized from topImage in the background and keeps a mutable copy in smoothBitmap
     * for the auto save, then on the UI thread builds the drawing state and enters auto mode.
     */
    private class SmoothTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        protected Bitmap computeSmooth(Void... voids) {
            // Recycles a previous result first, so a repeated run does not keep two smoothed
            // images.
            if (Colorized != null) {
                Colorized.recycle();
                Colorized = null;
            }
            Colorized = smooth(topImage, 5);
            smoothBitmap = Colorized.copy(Bitmap.Config.ARGB_8888, true);
            return null;

        }

        protected void applySmoothResult(Bitmap result) {
            super.onPostExecute(result);
            hideLoading();
            activeAutoSmooth();
            // Must come before setAutoSmooth, since it creates the layers and paints that later
            // mode switches and touches use.
            initFunction();
            setAutoSmooth();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return computeSmooth((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            applySmoothResult((Bitmap) o);
        }
    }
}
