/*
 * Lets the user recolour hair in a photo by brushing a pre-tinted copy of the image into place,
 * then saves the flattened result. Two stacked zoomable views are used: the back one shows either
 * the tinted image (draw mode) or the untouched image (erase mode). The front one shows a working
 * bitmap in which brush strokes punch soft transparent holes, so the back view shows through.
 * Every stroke is also recorded in a separate mask bitmap, which lets the front layer be rebuilt
 * when the user switches mode or picks another swatch. onCreateView loads the image and builds
 * everything in a fixed order, and Done flattens both views, saves in the background and reports
 * the path, or a cancel, to the registered listener.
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
 * Acts as its own click, touch and seek bar listener; onClick dispatches on view id and onTouch
 * serves the front image view.
 */
public class HairColorFragment extends FileFragment implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    public static final int LAYOUT_ID = R.layout.fragment_haircolor;
    /**
     * Solid fill of the chosen swatch colour at source size, rewritten by every toColor call;
     * being public and static, it is shared by every instance.
     */
    public static Bitmap colorBitmap;
    private LinearLayout hairColorGallery;
    ImageViewTouch backgroundImageView, foregroundImageView;
    /**
     * dummyLayerPaint records strokes into the mask, in red or with CLEAR while erasing; mPaint,
     * with alpha 0 under DST_IN, cuts blur-edged transparent trails into the working bitmap.
     */
    private Paint dummyLayerPaint, mPaint;
    /**
     * pcanvas draws into bitmap and dummyLayerCanvas into dummyLayerBmp; pcanvas is replaced
     * whenever a compose method rebuilds bitmap, and onTouch sets the view-to-bitmap matrix on
     * both before each event.
     */
    private Canvas pcanvas, dummyLayerCanvas, myDrawModeCanavs;
    private String srcPath;
    private String[] hairColor;
    private View hairColorGalView;
    private CircularImageView1 hairColorGalImg;
    private CircularImageView2 hairColorSelected;
    private Canvas myCombineCanvas = null;
    /**
     * Every working layer has the source size held in imageViewWidth and imageViewHeight: topImage
     * is the untouched image, Colorized the tinted one, bitmap the front layer being painted,
     * dummyLayerBmp the stroke mask, and drawModeBitmap and myCombinedBitmap are intermediates.
     */
    private Bitmap myCombinedBitmap, topImage, bitmap, Colorized, drawModeBitmap, dummyLayerBmp;

    private float startX, startY, mX, mY;
    /**
     * Minimum movement in view pixels on either axis before touch_move adds a segment; smaller
     * jitter is ignored.
     */
    private final float TOUCH_TOLERANCE = 1;
    private Path tmpPath;
    private View hairColorView;
    private TextView haircolor_erase, haircolor_draw;
    private ImageView haircolor_cancel, haircolor_done;
    private RelativeLayout hairColorScrollParent;
    private ImageViewTouch hairColorImgCompare;
    /**
     * Base brush width; the seek bar adds its progress to this, so it is also the smallest brush,
     * and touch_start resets the paints to it.
     */
    private int brushwidth = 30;
    ImageView fingerPointView;
    AppCompatSeekBar brushSizeSeekBar;
    private int brushSize;
    private KProgressHUD progressHUD;
    private int imageViewHeight = 0, imageViewWidth = 0;
    private Bitmap srcBitmap;
    /**
     * True only between initFunction and the next drawMode call, which then resets the zoom of
     * both views instead of keeping it.
     */
    private boolean isFirstTimeLaunch = false;
    private EffectsClickListner listner;
    /**
     * When true, onTouch forwards events for pan and zoom instead of painting.
     */
    private boolean isZoomRequired;


    {
        // Swatch colours indexed by swatch view id; setHairColor gives swatch i the id i and its
        // tick i + 100, so the palette must stay under 100 entries for those ids to remain
        // distinct.
        hairColor = new String[]{"#4254b9", "#3b91c3", "#0180ba", "#018ece", "#019db1", "#23818e", "#014448",
                "#9c507c", "#d25967", "#870116", "#7c1711", "#b34a20", "#c14016", "#854158", "#4b4aa4", "#751b82",
                "#8e3089", "#4c2f73", "#87638d", "#015d62", "#077c11", "#01984e", "#59a970", "#457d10", "#85bb00",
                "#7b7b2c", "#887711", "#c8961f", "#cd8d14", "#ca8630", "#6e6773", "#648290", "#3b5562", "#597281",
                "#50614f", "#606556", "#352a2a"};
        // brushSize equals the base width until the seek bar first moves.
        brushSize = brushwidth;
    }

    /**
     * Only the button tints change here; the actual mode is set by the caller's compose call and
     * xfermode.
     */
    private void activeDraw() {
        setCompoundDrawableColor(haircolor_draw, activeColor, activeColor);
        setCompoundDrawableColor(haircolor_erase, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeErase() {
        setCompoundDrawableColor(haircolor_draw, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(haircolor_erase, activeColor, activeColor);
    }

    /**
     * Called on both exit paths; it releases every working layer, so nothing may draw with them
     * afterwards.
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
     * Builds the 80 by 80 solid swatch image that setHairColor shows at 50 by 50 pixels.
     */
    private Bitmap createColorBtimap(int color) {
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap bmp1 = Bitmap.createBitmap(80, 80, conf);
        bmp1.eraseColor(color);
        return bmp1;
    }

    /**
     * Flattens background and foreground at image size and returns a copy. The views keep showing
     * their bitmaps while the copy is saved; the working layers are recycled when the save
     * finishes.
     */
    private Bitmap createFinalBmp() {
        // The casts assume both views hold BitmapDrawables; a failure throws, and setResult then
        // closes the fragment.
        Bitmap backgroungBmp = ((BitmapDrawable) backgroundImageView.getDrawable()).getBitmap();
        Bitmap foregroundBmp = ((BitmapDrawable) foregroundImageView.getDrawable()).getBitmap();
        // Drawing at source size with no matrix makes the output independent of the current zoom,
        // and drawing the front over the back means the tint shows only where strokes left it.
        Bitmap finalBmp = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        Canvas tempcanvas = new Canvas();
        tempcanvas.setBitmap(finalBmp);
        tempcanvas.drawBitmap(backgroungBmp, 0, 0, null);
        tempcanvas.drawBitmap(foregroundBmp, 0, 0, null);
        Bitmap bmp = finalBmp.copy(Bitmap.Config.ARGB_8888, true);
        recycleBitmap(finalBmp);
        return bmp;
    }

    private Bitmap createbrush(int width, int _radius, Paint.Style style) {

        Bitmap mBitmapr = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        // The mutable copy is the one drawn on and returned; both are width by width pixels.
        Bitmap mBitmap1 = mBitmapr.copy(mBitmapr.getConfig(), true);
        Canvas mCanvas = new Canvas(mBitmap1);

        Paint transparentPaint;
        transparentPaint = new Paint();
        transparentPaint.setAntiAlias(true);
        transparentPaint.setColor(Color.WHITE);
        transparentPaint.setStyle(style);
        transparentPaint.setStrokeWidth(2);

        int con = (width / 2);

        // Drawn 2 pixels inside the radius so the 2-pixel outline is not clipped at the edge; with
        // width 50 and radius 25 the circle sits at (25, 25) with radius 23.
        mCanvas.drawCircle(con, con, _radius - 2, transparentPaint);

        return mBitmap1;

    }

    private void deSelectAll() {
        setCompoundDrawableColor(haircolor_draw, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(haircolor_erase, textDeactiveColor, drawableDeactiveColor);
    }

    /**
     * Hides every selection tick by the i + 100 ids set in setHairColor.
     */
    private void disableOtherImageView() {
        for (int i = 0; i < hairColor.length; i++) {
            CircularImageView2 subImage = (CircularImageView2) hairColorView.findViewById(i + 100);
            subImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the nine entries in row-major order; callers read indices 0 and 4 as scale and 2 and
     * 5 as translation.
     */
    public static float[] getMatrixValues(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    private void hideLoading() {
        progressHUD.dismiss();
    }

    private void initViews() {
        backgroundImageView = (ImageViewTouch) hairColorView.findViewById(R.id.haircolor_imageview_background);
        foregroundImageView = (ImageViewTouch) hairColorView.findViewById(R.id.haircolor_imageview_foreground);
        haircolor_draw = (TextView) hairColorView.findViewById(R.id.text_hair_draw);
        haircolor_erase = (TextView) hairColorView.findViewById(R.id.text_hair_erase);
        haircolor_cancel = (ImageView) hairColorView.findViewById(R.id.img_haircolor_clear);
        haircolor_done = (ImageView) hairColorView.findViewById(R.id.img_haircolor_done);

        hairColorScrollParent = (RelativeLayout) hairColorView.findViewById(R.id.hair_color_scroll_parent);
        hairColorGallery = (LinearLayout) hairColorView.findViewById(R.id.hair_color_gallery);

        brushSizeSeekBar = (AppCompatSeekBar) hairColorView.findViewById(R.id.haircolor_brushsize_seekbar);
        fingerPointView = (ImageView) hairColorView.findViewById(R.id.haircolor_fingerpoint);


        hairColorImgCompare = (ImageViewTouch) hairColorView.findViewById(R.id.haircolor_imageview_compare);

        hairColorScrollParent = (RelativeLayout) hairColorView.findViewById(R.id.hair_color_scroll_parent);

        // Returning true claims the gesture so the ACTION_UP that hides the comparison is
        // delivered; while pressed, the untouched source covers the edit.
        hairColorView.findViewById(R.id.comapre_hair_color).setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    hairColorImgCompare.setVisibility(View.VISIBLE);
                    hairColorImgCompare.setImageBitmap(srcBitmap);
                    break;
                case MotionEvent.ACTION_UP:
                    hairColorImgCompare.setVisibility(View.INVISIBLE);
                    break;
            }
            return true;
        });
        haircolor_draw.setOnClickListener(this);
        haircolor_erase.setOnClickListener(this);
        haircolor_cancel.setOnClickListener(this);
        haircolor_done.setOnClickListener(this);
        brushSizeSeekBar.setOnSeekBarChangeListener(this);

    }

    /**
     * Cancel path: releases bitmaps, tells the listener, then removes the fragment.
     */
    private void removeFragment() {
        clearBitmaps();
        if (listner != null) {
            listner.onEffectCancel();
        }
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    private void setCompoundDrawableColor(TextView tv, int textColor, int drawabledColor) {
        tv.setTextColor(textColor);
        // For the text on left, top, right, bottom
        Drawable[] drawables = tv.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                // SRC_IN keeps each drawable's shape and alpha but replaces its colour;
                // getCompoundDrawables holds null for sides without a drawable, hence the check.
                drawable.setColorFilter(new PorterDuffColorFilter(drawabledColor, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    private void setHairColor() {
        for (int i = 0; i < hairColor.length; i++) {

            // Each swatch is a freshly inflated item; its two views get small integer ids by which
            // setOnclickOfHairColor and disableOtherImageView find them, so this must run before
            // both.
            hairColorGalView = getLayoutInflater().inflate(R.layout.haircolor_gal_lay, null);

            hairColorGalImg = (CircularImageView1) hairColorGalView.findViewById(R.id.haircolor_img);
            hairColorSelected = (CircularImageView2) hairColorGalView.findViewById(R.id.haircolor_tick);

            hairColorGalImg.setId(i);
            hairColorSelected.setId(i + 100);

            hairColorGalImg.setImageBitmap(createColorBtimap(Color.parseColor(hairColor[i])));
            FrameLayout.LayoutParams valuesimg = new FrameLayout.LayoutParams(50, 50);
            hairColorGalImg.setLayoutParams(valuesimg);
            hairColorGalImg.setBorderWidth(3);

            FrameLayout.LayoutParams valuesTik = new FrameLayout.LayoutParams(60, 60);
            hairColorSelected.setLayoutParams(valuesTik);

            hairColorGallery.addView(hairColorGalView);
        }
    }


    private void setOnclickOfHairColor() {
        for (int i = 0; i < hairColor.length; i++) {
            final ImageView colorButton = (ImageView) hairColorView.findViewById(i);
            colorButton.setOnClickListener(new View.OnClickListener() {
                // A swatch's id equals its palette index, so buttonId selects the colour.
                int buttonId = colorButton.getId();

                @Override
                public void onClick(View v) {
                    disableOtherImageView();

                    for (int i = 0; i < hairColor.length; i++) {
                        ImageView subImage = (ImageView) hairColorView.findViewById(i);
                    }
                    // The whole source is tinted again in the new colour; if that fails, the
                    // previous tint and layers stay in place.
                    Bitmap colored = toColor(topImage, Color.parseColor(hairColor[buttonId]));
                    if (colored == null) {
                        return;
                    }
                    Colorized = colored;
                    backgroundImageView.setImageBitmap(Colorized);
                    // Rebuilding the front layer from the mask keeps every stroke made so far, now
                    // over the new tint, and clearing the xfermode returns strokes to draw mode.
                    composeDrawLayer();
                    dummyLayerPaint.setXfermode(null);
                    foregroundImageView.setImageBitmap(bitmap);
                    foregroundImageView.setOnTouchListener(HairColorFragment.this);

                    // Resetting both views together resets their zoom alike, keeping the front
                    // layer aligned over the back.
                    backgroundImageView.setImageBitmapReset(Colorized, true);
                    foregroundImageView.setImageBitmapReset(bitmap, true);
                    CircularImageView2 subImage = (CircularImageView2) hairColorView.findViewById(buttonId + 100);
                    subImage.setVisibility(View.VISIBLE);

                    activeDraw();
                    System.gc();
                }
            });
        }
    }

    private void setResult() {
        try {
            // The flattened copy is saved in the background; any exception while flattening closes
            // the fragment as a cancel.
            Bitmap bitmap = createFinalBmp();
            new SaveTask(bitmap).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
            removeFragment();
        }
    }

    /**
     * Success path: reports the saved file path and removes the fragment; bitmaps were already
     * released in onPostExecute.
     */
    private void setResult(String path) {
        if (listner != null) {
            listner.onEffectApplied(path);
        }
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    private void showLoading() {
        progressHUD.setCancellable(false);
        progressHUD.setLabel("Please wait...");
        progressHUD.setDetailsLabel("");
        progressHUD.show();
    }

    /**
     * Smooths the stroke with quadratic curves: the last touch point is the control point and the
     * midpoint to the new point is the end, where the next segment starts. With the last point at
     * (10, 10) and a move to (14, 10), the curve ends at (12, 10). Each segment goes to both the
     * front layer and the mask at the current brushSize, then the path is cleared so nothing is
     * drawn twice.
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            tmpPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mPaint.setStrokeWidth(brushSize);
            dummyLayerPaint.setStrokeWidth(brushSize);
            pcanvas.drawPath(tmpPath, mPaint);
            dummyLayerCanvas.drawPath(tmpPath, dummyLayerPaint);
            tmpPath.reset();

            tmpPath.moveTo((x + mX) / 2, (y + mY) / 2);

            mX = x;
            mY = y;
        }
    }

    /**
     * Only starts the path; nothing is drawn, so a tap without movement leaves no mark. The widths
     * set here are replaced by brushSize in touch_move before any drawing.
     */
    private void touch_start(float x, float y) {


        tmpPath.reset();
        tmpPath.moveTo(x, y);
        mX = x;
        mY = y;

        mPaint.setStrokeWidth(brushwidth);
        dummyLayerPaint.setStrokeWidth(brushwidth);
    }

    /**
     * Segments were already drawn while moving, so only the path is cleared.
     */
    private void touch_up() {
        tmpPath.reset();
    }

    /**
     * Rebuilds the draw-mode front layer from the untouched image and the mask. Under XOR over an
     * opaque pixel the result alpha is one minus the mask alpha, so every recorded stroke becomes
     * a hole again and blurred stroke edges give partial holes.
     */
    protected void composeDrawLayer() {

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            bitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        }

        // A new canvas drops the old matrix; onTouch sets it again before the next stroke.
        pcanvas = new Canvas();
        pcanvas.setBitmap(bitmap);
        pcanvas.drawBitmap(topImage, 0, 0, null);
        pcanvas.drawBitmap(dummyLayerBmp, 0, 0, paint);
    }

    /**
     * Flattens the given back and front bitmaps into myCombinedBitmap and copies that into a fresh
     * front layer, so painting continues on the merged image.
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
     * Prepares erase mode: the draw-mode front layer, the untouched image with holes from the
     * mask, is laid over the tint to give the current result as one opaque front layer while the
     * back view shows the untouched image. Strokes then cut holes in this merged layer, revealing
     * the original and so removing tint, and CLEAR on the mask removes them from the record too.
     */
    protected void composeEraseLayer() {

        if (drawModeBitmap != null) {
            drawModeBitmap.recycle();
            drawModeBitmap = null;
        }

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

        drawModeBitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        myDrawModeCanavs = new Canvas();
        myDrawModeCanavs.setBitmap(drawModeBitmap);
        myDrawModeCanavs.drawBitmap(topImage, 0, 0, null);
        myDrawModeCanavs.drawBitmap(dummyLayerBmp, 0, 0, paint);

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            bitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        }

        pcanvas = new Canvas();
        pcanvas.setBitmap(bitmap);
        pcanvas.drawBitmap(Colorized, 0, 0, null);
        pcanvas.drawBitmap(drawModeBitmap, 0, 0, null);
    }

    /**
     * Mode 1 puts the tint behind the front layer and mode 2 the untouched image; any other mode
     * does nothing. A non-zero flag first merges what both views show into the front layer.
     */
    public void drawMode(int flag, int mode) {
        if (isFirstTimeLaunch) {
            isFirstTimeLaunch = false;
            switch (mode) {
                case 1:
                    backgroundImageView.setImageBitmapReset(Colorized, true, null);
                    break;

                case 2:
                    backgroundImageView.setImageBitmapReset(topImage, true, null);
                    break;
                default:
                    return;
            }
            foregroundImageView.setImageBitmapReset(bitmap, true, null);
            return;
        }
        if (flag != 0) {
            combineLayers(((BitmapDrawable) backgroundImageView.getDrawable()).getBitmap(),
                    ((BitmapDrawable) foregroundImageView.getDrawable()).getBitmap());
        }
        switch (mode) {
            case 1:
                backgroundImageView.setImageBitmap(Colorized);
                break;
            case 2:
                backgroundImageView.setImageBitmap(topImage);
                break;
            default:
                return;
        }
        foregroundImageView.setImageBitmap(bitmap);
        foregroundImageView.setOnTouchListener(this);
    }

    /**
     * Needs topImage and the image size set first. Both paints share cap, join, width and a
     * 15-pixel blur so the mask matches the holes cut in the front layer.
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
        // Alpha 0 under DST_IN multiplies the destination alpha by zero beneath the stroke,
        // leaving it transparent.
        mPaint.setAlpha(0);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(brushwidth);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
        mPaint.setFilterBitmap(false);

        tmpPath = new Path();


        // The mask starts empty and the front layer starts as the untouched image, so nothing is
        // tinted until the user paints.
        dummyLayerBmp = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);

        dummyLayerCanvas = new Canvas();
        dummyLayerCanvas.setBitmap(dummyLayerBmp);
        bitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        pcanvas = new Canvas();
        pcanvas.setBitmap(bitmap);
        pcanvas.drawBitmap(topImage, 0, 0, null);

        isFirstTimeLaunch = true;
        // Shows the tint behind the front layer and resets both views' zoom.
        drawMode(0, 1);
    }

    // View Events
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.text_hair_draw:
                // The compose call must come before setImageBitmap because it replaces bitmap with
                // a new object.
                composeDrawLayer();
                activeDraw();
                backgroundImageView.setImageBitmap(Colorized);
                foregroundImageView.setImageBitmap(bitmap);
                foregroundImageView.setOnTouchListener(this);
                dummyLayerPaint.setXfermode(null);
                break;

            case R.id.text_hair_erase:
                activeErase();
                composeEraseLayer();
                backgroundImageView.setImageBitmap(topImage);
                foregroundImageView.setImageBitmap(bitmap);
                foregroundImageView.setOnTouchListener(this);
                // Erase strokes clear the mask instead of adding to it, so later rebuilds leave
                // the erased area untinted.
                dummyLayerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                break;

            case R.id.img_haircolor_clear:
                removeFragment();
                break;

            case R.id.img_haircolor_done:
                // Disabled so a second tap cannot start another save; onPostExecute enables it
                // again.
                haircolor_done.setEnabled(false);
                setResult();
                break;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        hairColorView = inflater.inflate(LAYOUT_ID, container, false);

        initViews();

        progressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        Bundle args = getArguments();

        srcPath = args.getString("srcPath");
        // Without a source path there is nothing to edit, so the fragment closes as a cancel.
        if (srcPath == null) {
            removeFragment();
            return hairColorView;
        }

        try {
            // A load exception is treated like a missing path.
            srcBitmap = getScaledBitamp(srcPath, width);
        } catch (Exception ex) {
            ex.printStackTrace();
            srcBitmap = null;
        }

        if (srcBitmap != null) {

            // A mutable copy serves as the untouched layer; srcBitmap itself is shown only by the
            // compare button.
            topImage = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // MATRIX scale type places the image by each view's image matrix, which onTouch
            // inverts to map touches.
            backgroundImageView.setScaleType(ImageView.ScaleType.MATRIX);
            foregroundImageView.setScaleType(ImageView.ScaleType.MATRIX);
            hairColorImgCompare.setScaleType(ImageView.ScaleType.MATRIX);
            // The source size fixes the size of every working layer, so it must be set before
            // initFunction.
            imageViewWidth = topImage.getWidth();
            imageViewHeight = topImage.getHeight();
            foregroundImageView.setOnTouchListener(this);
            hairColorImgCompare.setVisibility(View.INVISIBLE);
            fingerPointView.setImageBitmap(createbrush(brushSize, brushSize / 2, Paint.Style.STROKE));
            // Starts with the first palette colour; tinting must succeed before initFunction,
            // which shows Colorized.
            Colorized = toColor(topImage, Color.parseColor(hairColor[0]));
            if (Colorized == null) {
                removeFragment();
                return hairColorView;
            }

            initFunction();
            // Swatches must exist before their click handlers are attached by id.
            setHairColor();
            setOnclickOfHairColor();
        } else {
            removeFragment();
        }
        // Runs on every path, leaving Draw highlighted.
        deSelectAll();
        activeDraw();

        return hairColorView;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress adds to the base width: progress 20 gives a 50-pixel brush and a 50 by 50
        // preview circle.
        brushSize = progress + brushwidth;
        dummyLayerPaint.setStrokeWidth(brushSize);
        mPaint.setStrokeWidth(brushSize);
        fingerPointView.setImageBitmap(createbrush(brushSize, brushSize / 2, Paint.Style.STROKE));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            // Handled on key-up only so one press acts once; returning true keeps the activity
            // from also handling it.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                if (listner != null) {
                    listner.onEffectCancel();
                }
                getActivity().getSupportFragmentManager().beginTransaction().remove(HairColorFragment.this).commit();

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
    public boolean onTouch(View view, MotionEvent event) {
        // The front view is expected to be the drawing subclass of ImageViewTouch, as set by the
        // layout.
        ImageViewTouchAndDraw cview = (ImageViewTouchAndDraw) view;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (!isZoomRequired) {
            // Map touch coordinates from the view into bitmap space
            Matrix invert = new Matrix();
            // Builds a view-to-bitmap matrix: translate by minus the image offset, then scale by
            // the inverse's scale entries, which are 1/scale without rotation or skew. With offset
            // 40 and scale 2, a touch at x 140 maps to bitmap x 50. Because the canvas matrix also
            // scales stroke width, brushSize stays the same on screen at any zoom.
            Matrix m = new Matrix(cview.getImageMatrix());
            invert.reset();
            float[] values = getMatrixValues(m);
            m.invert(m);
            float[] v = getMatrixValues(m);
            invert.postTranslate(-values[2], -values[5]);
            invert.postScale(v[0], v[4]);
            pcanvas.setMatrix(invert);
            dummyLayerCanvas.setMatrix(invert);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    touch_start(startX, startY);
                    // Centres the preview circle on the finger; brushSize / 2 uses integer
                    // division.
                    params.leftMargin = (int) (startX - brushSize / 2);
                    params.topMargin = (int) (startY - brushSize / 2);
                    fingerPointView.setLayoutParams(params);
                    // The swatch strip is hidden while painting and shown again on ACTION_UP.
                    hairColorScrollParent.setVisibility(View.INVISIBLE);
                    break;

                case MotionEvent.ACTION_MOVE:
                    startX = event.getX();
                    startY = event.getY();
                    touch_move(startX, startY);
                    params.leftMargin = (int) (startX - brushSize / 2);
                    params.topMargin = (int) (startY - brushSize / 2);
                    fingerPointView.setLayoutParams(params);
                    break;

                case MotionEvent.ACTION_UP:
                    touch_up();
                    hairColorScrollParent.setVisibility(View.VISIBLE);
                    break;
            }

            // Setting the bitmap again makes the view show the strokes just drawn.
            cview.setImageBitmap(bitmap);
            return true;
        } else {
            // Both views switch to image mode and get the same event so they pan and zoom together
            // and stay aligned; an IllegalArgumentException during that is reported as not
            // handled.
            try {
                ImageViewTouchAndDraw imageViewTouch1 = (ImageViewTouchAndDraw) backgroundImageView;
                ImageViewTouchAndDraw imageViewTouch2 = (ImageViewTouchAndDraw) foregroundImageView;
                imageViewTouch1.setDrawMode(ImageViewTouchAndDraw.TouchMode.IMAGE);
                imageViewTouch2.setDrawMode(ImageViewTouchAndDraw.TouchMode.IMAGE);
                imageViewTouch1.onTouchEvent(event);
                return cview.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
    }

    public void setOnEfectClickListner(EffectsClickListner listner) {
        this.listner = listner;
    }

    /**
     * Returns a tinted copy of src at the same size, or null on any exception or out-of-memory
     * error, which every caller treats as failure. value only fills colorBitmap; it is not
     * otherwise handed to the filter.
     */
    public Bitmap toColor(Bitmap src, int value) {

        int width, height;
        height = src.getHeight();
        width = src.getWidth();

        try {
            colorBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            colorBitmap.eraseColor(value);
            GPUImageFilterTools gpuImageFilterTools = new GPUImageFilterTools();

            // A new GPUImage is built on every call, with the activity as context.
            GPUImage mGPUImage = new GPUImage(getActivity());
            mGPUImage.setFilter(gpuImageFilterTools.ApplyHairColorBlending(getActivity()));
            mGPUImage.setImage(src);
            return mGPUImage.getBitmapWithFilterApplied(src);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Receives the saved file path on Done, or a cancel from the clear button, back key or a
     * failed load or save.
     */
    public interface EffectsClickListner {
        void onEffectApplied(String path);

        void onEffectCancel();
    }

    private class SaveTask extends AsyncTask<Void, Void, String> {
        /**
         * The flattened bitmap is passed in on the UI thread; onPreExecute shows the loading
         * indicator and doInBackground writes the file.
         */
        private Bitmap resultBitmap;

        public SaveTask(Bitmap bmp) {
            resultBitmap = bmp;
        }

        @Override
        protected String doInBackground(Void... params) {

            // A null path, from a missing bitmap or any exception, makes onPostExecute close the
            // fragment as a cancel.
            String path = null;

            try {
                if (resultBitmap != null) {
                    path = saveImageToSdcard(getActivity(), AppUtils.HAIRCOLOR, 100, resultBitmap);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return path;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);

            // Bitmaps are released only after the save, since the views keep drawing them until
            // then.
            hideLoading();
            clearBitmaps();
            haircolor_done.setEnabled(true);

            if (path != null) {
                setResult(path);
            } else {
                removeFragment();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoading();
        }
    }
}
