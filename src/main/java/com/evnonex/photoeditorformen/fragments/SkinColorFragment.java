/*
 * Lets the user brush a skin tint onto a photo and save the result. The loaded photo is copied
 * into topImage, a tinted copy Colorized is made on the GPU, and two stacked zoomable views show a
 * background layer with the editable foreground bitmap above it; brush strokes make the foreground
 * transparent so the background shows through. A separate mask, dummyLayerBmp, records in red
 * where tint is applied, and switching to draw, to erase or to another swatch rebuilds the
 * foreground from topImage or Colorized plus that mask. Done flattens both views, saves them on an
 * AsyncTask and reports the path to the EffectsClickListner; cancel, back or a failed save report
 * a cancel to a set listener, and each path removes the fragment. onCreateView must run first,
 * since every later step relies on the bitmaps, canvases and paints it sets up.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrinia.android.ImageViewTouch;
import com.talrinia.android.ImageViewTouchAndDraw;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.photoeditorformen.util.CircularImageView1;
import com.evnonex.photoeditorformen.util.CircularImageView2;
import com.evnonex.photoeditorformen.util.GPUImageFilterTools;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Acts as its own click, touch and seek-bar listener; the listener set with setOnEfectClickListner
 * receives the saved path or a cancel.
 */
public class SkinColorFragment extends FileFragment implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    public static final int LAYOUT_ID = R.layout.fragment_skincolor;
    /**
     * Filled with the chosen swatch colour by toColor; it is static and public, so it outlives any
     * one fragment and each toColor call replaces it.
     */
    public static Bitmap colorBitmap;
    /**
     * Width that initFunction and touch_start give both paints; the seek bar does not change it
     * and updates brushSize instead.
     */
    private static int brushwidth = 30;
    ImageViewTouch backgroundImageView, foregroundImageView, compareImageView;
    ImageView fingerPointImageView;
    AppCompatSeekBar brushSizeSeekBar;
    private TextView skincolor_draw, skincolor_erase;
    private View skinColorView;
    private CircularImageView2 skinColorSelected;
    private CircularImageView1 skinColorGalImg;
    private Canvas myCombineCanvas = null;
    private String srcPath;
    private EffectsClickListner listner;
    private KProgressHUD progressHUD;
    private LinearLayout skinColorGallery;
    private View skinColorGalView;
    private ImageView skincolor_cancel, skincolor_done;
    /**
     * bitmap is the editable foreground layer that strokes cut through; Colorized is the full-size
     * tinted copy shown behind it in draw mode.
     */
    private Bitmap bitmap, Colorized;
    private Bitmap srcBitmap;
    /**
     * Working copy of srcBitmap that all edits are based on; srcBitmap itself is kept for the
     * compare view.
     */
    private Bitmap topImage;
    private boolean isZoomRequired;
    private Canvas pcanvas;
    private float startX, startY;
    /**
     * Mask of the tinted area: draw strokes add red to it, erase strokes clear it, and in this
     * class it is only drawn with XOR against topImage.
     */
    private Bitmap dummyLayerBmp;
    private Canvas dummyLayerCanvas;
    private Paint dummyLayerPaint, mPaint;
    private Path tmpPath;
    private float mX, mY;
    /**
     * Minimum movement in pixels along either axis before touch_move draws a new segment.
     */
    private final float TOUCH_TOLERANCE = 1;
    private RelativeLayout skinColorScrollParent;
    private Bitmap myCombinedBitmap, drawModeBitmap;
    private Canvas myDrawModeCanavs;
    /**
     * Fifteen swatch colours; each index is also the id of its swatch view and, plus 100, of its
     * tick.
     */
    private int[] skinColor = new int[]{0xFFFFF3F6, 0xFFFBCFCC, 0xFFECC19E, 0xFFDEC4B6, 0xFFD0A59B, 0xFFE1A771,
            0xFFEE8981, 0xFFDB9C82, 0xFF985D33, 0xFFBB764F, 0xFF83574A, 0xFF643116, 0xFF5F3C28, 0xFF3C1906, 0xFFE1A77F};
    /**
     * Set from topImage in onCreateView; every layer bitmap is created at this size so they all
     * line up when drawn at 0,0.
     */
    private int imageViewHeight = 0;
    private int imageViewWidth = 0;
    /**
     * True only between initFunction and its first drawMode call, which takes the reset branch and
     * clears it.
     */
    private boolean isFirstTimeLaunch = false;
    /**
     * Current stroke width; onProgressChanged sets it to the seek-bar progress plus 30.
     */
    private int brushSize = 30;

    /**
     * Only changes the highlight of the draw and erase labels; the caller does the layer switch.
     */
    private void activeDraw() {
        setCompoundDrawableColor(skincolor_draw, activeColor, activeColor);
        setCompoundDrawableColor(skincolor_erase, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeErase() {
        setCompoundDrawableColor(skincolor_draw, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(skincolor_erase, activeColor, activeColor);
    }

    /**
     * Hands every working bitmap to recycleBitmap; the views still hold some of them, so it is
     * called only on the paths that then remove the fragment.
     */
    private void clearBitmaps() {
        recycleBitmap(srcBitmap);
        recycleBitmap(topImage);
        recycleBitmap(bitmap);
        recycleBitmap(Colorized);
        recycleBitmap(myCombinedBitmap);
        recycleBitmap(drawModeBitmap);
        recycleBitmap(dummyLayerBmp);
    }

    /**
     * Makes an 80 by 80 bitmap filled with one colour for a gallery swatch.
     */
    private Bitmap createColorBtimap(int color) {
        Bitmap stamp = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        stamp.eraseColor(color);
        return stamp;
    }

    /**
     * Draws background first and foreground over it, at topImage size, and returns a copy. The
     * views keep showing their bitmaps while the copy is saved; the working bitmaps are recycled
     * when the save finishes.
     */
    private Bitmap createFinalBmp() {
        Bitmap backgroundBitmap = ((BitmapDrawable) backgroundImageView.getDrawable()).getBitmap();
        Bitmap foregroundBitmap = ((BitmapDrawable) foregroundImageView.getDrawable()).getBitmap();

        // imageViewWidth and imageViewHeight equal topImage's size, and both layers were built at
        // that size, so drawing each at 0,0 aligns them.
        Bitmap finalCompleteBitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        Canvas mycanvas = new Canvas();
        mycanvas.setBitmap(finalCompleteBitmap);
        mycanvas.drawBitmap(backgroundBitmap, 0, 0, null);
        mycanvas.drawBitmap(foregroundBitmap, 0, 0, null);
        Bitmap finalBitmap = finalCompleteBitmap.copy(Bitmap.Config.ARGB_8888, true);
        recycleBitmap(finalCompleteBitmap);
        return finalBitmap;
    }

    /**
     * Builds the finger pointer image: a white circle stroked 2 px wide with its radius shrunk by
     * 2 so the stroke stays inside the square. With brushSize 30 this is a circle of radius 13
     * centred at 15,15 in a 30 by 30 bitmap.
     */
    private Bitmap createbrush(int size, int radius, Paint.Style style) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Bitmap desBitmap = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(desBitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(style);
        paint.setStrokeWidth(2f);
        canvas.drawCircle(size / 2, size / 2, radius - 2, paint);
        return desBitmap;
    }

    private void deSelectAll() {
        setCompoundDrawableColor(skincolor_draw, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(skincolor_erase, textDeactiveColor, drawableDeactiveColor);
    }

    /**
     * Hides every tick so the caller can show only the chosen one; setSkinColor must have run,
     * since the ticks are found by the ids it assigns.
     */
    private void disableOtherImageView() {
        for (int j = 0; j < skinColor.length; j++) {
            // tick views carry the color index plus 100 as their id
            CircularImageView2 tick = skinColorView.findViewById(j + 100);
            tick.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the nine matrix entries in row-major order, read with the Matrix.MSCALE_X style
     * index constants.
     */
    public static float[] getMatrixValues(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    private void hideLoading() {
        progressHUD.dismiss();
    }

    /**
     * Looks up the views of the inflated layout and wires their listeners, so it must follow
     * inflation in onCreateView.
     */
    private void initViews() {
        backgroundImageView = skinColorView.findViewById(R.id.skincolor_imageview_background);
        foregroundImageView = skinColorView.findViewById(R.id.skincolor_imageview_foreground);
        skincolor_draw = skinColorView.findViewById(R.id.text_skin_color_draw);
        skincolor_erase = skinColorView.findViewById(R.id.text_skin_color_erase);
        skincolor_cancel = skinColorView.findViewById(R.id.img_skincolor_clear);
        skincolor_done = skinColorView.findViewById(R.id.img_skincolor_done);
        skinColorScrollParent = skinColorView.findViewById(R.id.skin_color_scroll_parent);
        skinColorGallery = skinColorView.findViewById(R.id.skin_color_gallery);
        brushSizeSeekBar = skinColorView.findViewById(R.id.skincolor_brushsize_seekbar);
        compareImageView = skinColorView.findViewById(R.id.skincolor_imageview_compare);
        skinColorScrollParent = skinColorView.findViewById(R.id.skin_color_scroll_parent);
        // Uses a touch listener, not a click, so the original shows only while the button is held;
        // returning true claims the gesture so the ACTION_UP that hides it arrives here too.
        skinColorView.findViewById(R.id.comapre_skin_color).setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    compareImageView.setVisibility(View.VISIBLE);
                    // srcBitmap is the untouched load, so this shows the photo before any tint.
                    compareImageView.setImageBitmap(srcBitmap);
                    break;
                case MotionEvent.ACTION_UP:
                    compareImageView.setVisibility(View.INVISIBLE);
                    break;
            }
            return true;
        });

        fingerPointImageView = skinColorView.findViewById(R.id.skincolor_fingerpoint);
        skincolor_draw.setOnClickListener(this);
        skincolor_erase.setOnClickListener(this);
        skincolor_cancel.setOnClickListener(this);
        skincolor_done.setOnClickListener(this);
        brushSizeSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Cancel path: frees the bitmaps, tells any listener the effect was cancelled, then removes
     * this fragment.
     */
    private void removeFragment() {
        clearBitmaps();
        if (listner != null) {
            listner.onEffectCancel();
        }
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * SRC_IN keeps each drawable's shape from its own alpha and paints it in tintColor, so label
     * text and icon can take different colours.
     */
    private void setCompoundDrawableColor(TextView view, int color, int tintColor) {
        view.setTextColor(color);
        for (Drawable drawable : view.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Swatch views are found by the ids 0 to 14 that setSkinColor gives them, and each listener
     * keeps that id, which also indexes skinColor.
     */
    private void setOnclickOfSkinColor() {
        for (int i = 0; i < skinColor.length; i++) {
            ImageView button = (ImageView) skinColorView.findViewById(i);
            button.setOnClickListener(new View.OnClickListener() {
                int buttonId = button.getId();

                @Override
                public void onClick(View v) {
                    disableOtherImageView();
                    for (int j = 0; j < skinColor.length; j++) {
                        ImageView button2 = skinColorView.findViewById(j);
                    }
                    // The tint is rebuilt from topImage, so earlier swatch choices do not stack;
                    // on a null result it returns with every tick hidden and the previous tint
                    // still shown.
                    Bitmap colored = toColor(topImage, skinColor[buttonId]);
                    if (colored == null) {
                        return;
                    }
                    Colorized = colored;
                    backgroundImageView.setImageBitmap(Colorized);
                    // Rebuilding the foreground from topImage and the mask makes already painted
                    // areas show the new tint, and clearing the xfermode returns the brush to draw
                    // mode.
                    applyDummyLayer();
                    dummyLayerPaint.setXfermode(null);
                    foregroundImageView.setImageBitmap(bitmap);
                    foregroundImageView.setOnTouchListener(SkinColorFragment.this);
                    backgroundImageView.setImageBitmapReset(Colorized, true);
                    foregroundImageView.setImageBitmapReset(bitmap, true);
                    CircularImageView2 tick = skinColorView.findViewById(buttonId + 100);
                    tick.setVisibility(View.VISIBLE);
                    System.gc();
                    activeDraw();
                }
            });
        }
    }

    /**
     * Any exception while flattening or starting the task falls back to the cancel path.
     */
    private void setResult() {
        SaveTask saveTask;
        try {
            Bitmap mainBitmap = createFinalBmp();
            saveTask = new SaveTask(mainBitmap);
            saveTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
            removeFragment();
        }
    }

    /**
     * Success path: reports the saved file path and removes the fragment; onSaveFinished freed the
     * bitmaps just before.
     */
    private void setResult(String path) {
        if (listner != null) {
            listner.onEffectApplied(path);
        }
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Inflates one gallery item per colour; the swatch takes the colour index as id and its tick
     * the index plus 100, so index 3 gives swatch id 3 and tick id 103.
     */
    private void setSkinColor() {
        for (int i = 0; i < skinColor.length; i++) {
            skinColorGalView = getLayoutInflater().inflate(R.layout.skincolor_gal_lay, null);
            skinColorGalImg = skinColorGalView.findViewById(R.id.skincolor_img);
            skinColorSelected = skinColorGalView.findViewById(R.id.skincolor_tick);
            skinColorGalImg.setId(i);
            skinColorSelected.setId(i + 100);
            skinColorGalImg.setImageBitmap(createColorBtimap(skinColor[i]));
            skinColorGalImg.setLayoutParams(new FrameLayout.LayoutParams(50, 50));
            skinColorGalImg.setBorderWidth(3);
            skinColorSelected.setLayoutParams(new FrameLayout.LayoutParams(60, 60));
            skinColorGallery.addView(skinColorGalView);
        }
    }

    /**
     * Not cancellable, so the indicator stays until SaveTask finishes and hides it.
     */
    private void showLoading() {
        progressHUD.setCancellable(false);
        progressHUD.setLabel("Please wait...");
        progressHUD.setDetailsLabel("");
        progressHUD.show();
    }

    /**
     * Smooths with a quadratic curve to the midpoint of the last and new point, draws only that
     * segment on both canvases, then restarts the path at the midpoint. From mX=10 to x=14 the
     * curve ends at 12 and the next segment starts there. Moves under one pixel on both axes are
     * skipped without updating mX, so they add up until one passes.
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            tmpPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            dummyLayerPaint.setStrokeWidth(brushSize);
            mPaint.setStrokeWidth(brushSize);
            // mPaint cuts the stroke out of the foreground, while dummyLayerPaint records it in
            // the mask so later layer rebuilds keep it.
            pcanvas.drawPath(tmpPath, mPaint);
            dummyLayerCanvas.drawPath(tmpPath, dummyLayerPaint);
            tmpPath.reset();
            tmpPath.moveTo((x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    /**
     * Starts a stroke at the touch point; nothing is drawn until touch_move, so a tap without
     * movement changes no pixels.
     */
    private void touch_start(float x, float y) {
        tmpPath.reset();
        tmpPath.moveTo(x, y);
        mX = x;
        mY = y;
        mPaint.setStrokeWidth(brushwidth);
        dummyLayerPaint.setStrokeWidth(brushwidth);
    }

    private void touch_up() {
        tmpPath.reset();
    }

    /**
     * Builds the draw-mode foreground: topImage with the mask XORed on top. Where both are opaque,
     * XOR gives zero alpha, so the pixel turns transparent and Colorized behind shows; elsewhere
     * topImage shows, and blurred mask edges give partial transparency.
     */
    protected void applyDummyLayer() {
        Paint replacePaint = new Paint();
        replacePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        // bitmap is swapped for a fresh blank one rather than redrawn in place, so no earlier
        // strokes remain, and pcanvas is rebuilt to draw into the new one.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            bitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        }
        pcanvas = new Canvas();
        pcanvas.setBitmap(bitmap);
        pcanvas.drawBitmap(topImage, 0, 0, null);
        pcanvas.drawBitmap(dummyLayerBmp, 0, 0, replacePaint);
    }

    /**
     * Flattens bgBitmap under fgBitmap and copies the result into bitmap, so later strokes act on
     * the merged image.
     */
    protected void combineLayers(Bitmap bgBitmap, Bitmap fgBitmap) {
        if (myCombinedBitmap != null) {
            myCombinedBitmap.recycle();
            myCombinedBitmap = null;
        }
        myCombinedBitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        myCombineCanvas = new Canvas();
        myCombineCanvas.setBitmap(myCombinedBitmap);
        myCombineCanvas.drawBitmap(bgBitmap, 0, 0, null);
        myCombineCanvas.drawBitmap(fgBitmap, 0, 0, null);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            bitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        }
        pcanvas = new Canvas();
        pcanvas.setBitmap(bitmap);
        pcanvas.drawBitmap(myCombinedBitmap, 0, 0, null);
    }

    /**
     * Builds the erase-mode foreground: the tinted photo as it currently looks. Erase strokes then
     * make this layer transparent, exposing topImage behind it, while the mask is cleared under
     * the same strokes.
     */
    protected void composeEraseLayers() {
        if (drawModeBitmap != null) {
            drawModeBitmap.recycle();
            drawModeBitmap = null;
        }
        Paint replacePaint = new Paint();
        replacePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        drawModeBitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        myDrawModeCanavs = new Canvas();
        myDrawModeCanavs.setBitmap(drawModeBitmap);
        myDrawModeCanavs.drawBitmap(topImage, 0, 0, null);
        myDrawModeCanavs.drawBitmap(dummyLayerBmp, 0, 0, replacePaint);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            bitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        }
        pcanvas = new Canvas();
        pcanvas.setBitmap(bitmap);
        // Order matters: drawModeBitmap over Colorized shows the original where untinted and the
        // tint through its XOR holes.
        pcanvas.drawBitmap(Colorized, 0, 0, null);
        pcanvas.drawBitmap(drawModeBitmap, 0, 0, null);
    }

    /**
     * mode 1 shows Colorized behind the foreground, and 2 shows topImage. Any other value changes
     * nothing. After the first launch, a non-zero flag first flattens both views into bitmap.
     */
    public void drawMode(int flag, int mode) {
        if (isFirstTimeLaunch) {
            isFirstTimeLaunch = false;
            switch (mode) {
                case 1:
                    backgroundImageView.setImageBitmapReset(Colorized, true, null);
                    foregroundImageView.setImageBitmapReset(bitmap, true, null);
                    break;
                case 2:
                    backgroundImageView.setImageBitmapReset(topImage, true, null);
                    foregroundImageView.setImageBitmapReset(bitmap, true, null);
                    break;
                default:
                    break;
            }
        } else {
            // A non-zero flag first flattens what both views show into bitmap, so the new
            // foreground keeps the visible result.
            if (flag != 0) {
                combineLayers(((BitmapDrawable) backgroundImageView.getDrawable()).getBitmap(),
                        ((BitmapDrawable) foregroundImageView.getDrawable()).getBitmap());
            }
            switch (mode) {
                case 1:
                    backgroundImageView.setImageBitmap(Colorized);
                    foregroundImageView.setImageBitmap(bitmap);
                    foregroundImageView.setOnTouchListener(this);
                    break;
                case 2:
                    backgroundImageView.setImageBitmap(topImage);
                    foregroundImageView.setImageBitmap(bitmap);
                    foregroundImageView.setOnTouchListener(this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates both brush paints, the mask and the foreground layer, then shows the first draw
     * state; topImage, Colorized and the image size must already be set.
     */
    public void initFunction() {
        this.dummyLayerPaint = new Paint();
        // Red only marks the mask's coverage; its colour is cancelled out by the XOR it is used
        // with.
        this.dummyLayerPaint.setColor(Color.RED);
        this.dummyLayerPaint.setAntiAlias(true);
        this.dummyLayerPaint.setStyle(Paint.Style.STROKE);
        this.dummyLayerPaint.setStrokeWidth(brushwidth);
        this.dummyLayerPaint.setStrokeJoin(Paint.Join.ROUND);
        this.dummyLayerPaint.setStrokeCap(Paint.Cap.ROUND);
        this.dummyLayerPaint.setMaskFilter(new BlurMaskFilter(15.0f, BlurMaskFilter.Blur.NORMAL));
        this.dummyLayerPaint.setFilterBitmap(false);
        this.mPaint = new Paint();
        // Alpha 0 with DST_IN scales the destination's alpha by the stroke's, so the foreground
        // turns transparent under the stroke; the blur feathers the edge so it fades rather than
        // cuts.
        this.mPaint.setAlpha(0);
        this.mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        this.mPaint.setAntiAlias(true);
        this.mPaint.setStyle(Paint.Style.STROKE);
        this.mPaint.setStrokeWidth(brushwidth);
        this.mPaint.setStrokeJoin(Paint.Join.ROUND);
        this.mPaint.setStrokeCap(Paint.Cap.ROUND);
        this.mPaint.setMaskFilter(new BlurMaskFilter(15.0f, BlurMaskFilter.Blur.NORMAL));
        this.mPaint.setFilterBitmap(false);
        this.tmpPath = new Path();
        this.dummyLayerBmp = Bitmap.createBitmap(this.imageViewWidth, this.imageViewHeight, Bitmap.Config.ARGB_8888);
        this.dummyLayerCanvas = new Canvas();
        this.dummyLayerCanvas.setBitmap(this.dummyLayerBmp);
        this.bitmap = Bitmap.createBitmap(this.imageViewWidth, this.imageViewHeight, Bitmap.Config.ARGB_8888);
        this.pcanvas = new Canvas();
        this.pcanvas.setBitmap(this.bitmap);
        this.pcanvas.drawBitmap(this.topImage, 0, 0, null);
        // Set just before drawMode so its first call takes the reset branch.
        this.isFirstTimeLaunch = true;
        drawMode(0, 1);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Draw mode: the background shows the tint and strokes on the rebuilt foreground
            // reveal more of it.
            case R.id.text_skin_color_draw:
                activeDraw();
                applyDummyLayer();
                backgroundImageView.setImageBitmap(Colorized);
                foregroundImageView.setImageBitmap(bitmap);
                foregroundImageView.setOnTouchListener(this);
                dummyLayerPaint.setXfermode(null);
                break;
            // Erase mode: the background shows the original and strokes reveal it; CLEAR makes the
            // same strokes remove the mask so draw mode later agrees.
            case R.id.text_skin_color_erase:
                activeErase();
                composeEraseLayers();
                backgroundImageView.setImageBitmap(topImage);
                foregroundImageView.setImageBitmap(bitmap);
                foregroundImageView.setOnTouchListener(this);
                dummyLayerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                break;
            case R.id.img_skincolor_clear:
                removeFragment();
                break;
            case R.id.img_skincolor_done:
                // Stays disabled until onSaveFinished, so a second tap cannot start another save.
                skincolor_done.setEnabled(false);
                setResult();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        skinColorView = inflater.inflate(LAYOUT_ID, container, false);

        initViews();

        progressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        // A missing srcPath or a failed load takes the cancel path, though the inflated view is
        // still returned.
        srcPath = getArguments().getString("srcPath");
        if (srcPath == null) {
            removeFragment();
            return skinColorView;
        }

        try {
            srcBitmap = getScaledBitamp(srcPath, width);
        } catch (Exception e) {
            e.printStackTrace();
            srcBitmap = null;
        }

        if (srcBitmap != null) {
            // Edits run on this mutable copy; its size fixes imageViewWidth and imageViewHeight
            // for every layer.
            topImage = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);

            backgroundImageView.setScaleType(ImageView.ScaleType.MATRIX);
            foregroundImageView.setScaleType(ImageView.ScaleType.MATRIX);
            compareImageView.setScaleType(ImageView.ScaleType.MATRIX);

            imageViewWidth = topImage.getWidth();
            imageViewHeight = topImage.getHeight();
            foregroundImageView.setOnTouchListener(this);

            compareImageView.setVisibility(View.INVISIBLE);

            fingerPointImageView.setImageBitmap(createbrush(brushSize, brushSize / 2, Paint.Style.STROKE));

            // The first swatch colour is the starting tint; if the GPU step fails the fragment
            // cancels.
            Colorized = toColor(topImage, skinColor[0]);
            if (Colorized == null) {
                removeFragment();
                return skinColorView;
            }
            // Order matters: initFunction needs Colorized and the size, and setOnclickOfSkinColor
            // needs the views that setSkinColor creates.
            initFunction();
            setSkinColor();
            setOnclickOfSkinColor();
        } else {
            removeFragment();
        }

        deSelectAll();
        activeDraw();

        return skinColorView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The offset keeps the smallest brush at 30 px, the same as brushwidth; progress 15 gives
        // 45 and a pointer circle of radius 20.
        brushSize = progress + 30;
        dummyLayerPaint.setStrokeWidth(brushSize);
        mPaint.setStrokeWidth(brushSize);
        fingerPointImageView.setImageBitmap(createbrush(brushSize, brushSize / 2, Paint.Style.STROKE));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The view needs focus to get key events, so the back key reaches the listener below,
        // where ACTION_UP of back reports a cancel and removes the fragment.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                if (listner != null) {
                    listner.onEffectCancel();
                }
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                return true;
            }
            return false;
        });
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageViewTouchAndDraw view = (ImageViewTouchAndDraw) v;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        boolean result = false;
        // While isZoomRequired is false, touches paint; otherwise both views switch to image mode
        // and handle the event themselves.
        if (!isZoomRequired) {
            Matrix matrixPaint = new Matrix();

            Matrix m = new Matrix(view.getImageMatrix());
            matrixPaint.reset();

            float[] mv = getMatrixValues(m);
            m.invert(m);

            float[] nv = getMatrixValues(m);

            // map touch coordinates from view space into bitmap space
            matrixPaint.postTranslate(-mv[Matrix.MTRANS_X], -mv[Matrix.MTRANS_Y]);
            // With an image matrix of scale 2 and translation 100,50 the inverse scale is 0.5, so
            // a touch at 300,250 lands at 100,100 in the bitmap. Only scale and translation are
            // used.
            matrixPaint.postScale(nv[Matrix.MSCALE_X], nv[Matrix.MSCALE_Y]);

            // Paths are built from event coordinates, and these canvas matrices turn them into
            // bitmap pixels on both the foreground and the mask.
            pcanvas.setMatrix(matrixPaint);
            dummyLayerCanvas.setMatrix(matrixPaint);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    touch_start(startX, startY);
                    // Offsets by half the brush so the pointer circle is centred on the finger;
                    // with brushSize 45 the shift is 22.
                    layoutParams.leftMargin = (int) (startX - brushSize / 2);
                    layoutParams.topMargin = (int) (startY - brushSize / 2);
                    fingerPointImageView.setLayoutParams(layoutParams);
                    // The swatch bar is hidden while a stroke is in progress and comes back on
                    // ACTION_UP.
                    skinColorScrollParent.setVisibility(View.INVISIBLE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    startX = event.getX();
                    startY = event.getY();
                    touch_move(startX, startY);
                    layoutParams.leftMargin = (int) (startX - brushSize / 2);
                    layoutParams.topMargin = (int) (startY - brushSize / 2);
                    fingerPointImageView.setLayoutParams(layoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                    touch_up();
                    skinColorScrollParent.setVisibility(View.VISIBLE);
                    break;
            }
            result = true;
            // Setting the bitmap again makes the view redraw with the new stroke.
            view.setImageBitmap(bitmap);
        } else {
            try {
                ((ImageViewTouchAndDraw) backgroundImageView).setDrawMode(ImageViewTouchAndDraw.TouchMode.IMAGE);
                ((ImageViewTouchAndDraw) foregroundImageView).setDrawMode(ImageViewTouchAndDraw.TouchMode.IMAGE);
                // The background gets the event first and then the touched view, so both layers
                // move together; the result comes from the touched view.
                backgroundImageView.onTouchEvent(event);
                result = view.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                result = false;
            }
        }
        return result;
    }

    public void setOnEfectClickListner(EffectsClickListner listner) {
        this.listner = listner;
    }

    /**
     * The color argument is used only to fill the static colorBitmap; the filter is given just a
     * context and the source bitmap. Any Exception or OutOfMemoryError returns null, which both
     * callers treat as failure.
     */
    public Bitmap toColor(Bitmap bitmap, int color) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        try {
            colorBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            colorBitmap.eraseColor(color);
            GPUImageFilterTools gpufilter = new GPUImageFilterTools();
            GPUImage gpuViewFilter = new GPUImage(getActivity());
            gpuViewFilter.setFilter(gpufilter.ApplySkinColorBlending(getActivity()));
            gpuViewFilter.setImage(bitmap);
            return gpuViewFilter.getBitmapWithFilterApplied(bitmap);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Runs the file write off the main thread; onPreExecute and onPostExecute run on the main
     * thread and show and hide the loading indicator around it.
     */
    private class SaveTask extends AsyncTask<Void, Void, String> {
        private Bitmap resultBitmap;

        public SaveTask(Bitmap resultBitmap) {
            this.resultBitmap = resultBitmap;
        }

        @Nullable
        private String saveInBackground(Void... params) {
            String path = null;
            try {
                if (this.resultBitmap != null) {
                    path = saveImageToSdcard(getActivity(), AppUtils.SKINCOLOR, 100, this.resultBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return path;
        }

        /**
         * Re-enables Done and frees the bitmaps before either the success or the cancel path
         * removes the fragment.
         */
        private void onSaveFinished(String path) {
            super.onPostExecute(path);
            hideLoading();
            clearBitmaps();
            skincolor_done.setEnabled(true);
            if (path != null) {
                setResult(path);
            } else {
                removeFragment();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            return saveInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onSaveFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }
    }

    /**
     * Callback to the host: onEffectApplied gets the saved file path, while onEffectCancel covers
     * cancel, back and a failed save.
     */
    public interface EffectsClickListner {
        void onEffectApplied(String path);

        void onEffectCancel();
    }

}
