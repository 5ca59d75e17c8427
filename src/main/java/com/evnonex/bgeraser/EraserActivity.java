/*
 * Runs a full-screen background eraser. An image file named by the launching intent is decoded
 * into original and copied into erasedbitmap, and finger strokes then clear pixels from that copy
 * (erase), uncover original pixels again through a mask (repair), or flood-fill a tapped colour
 * region to transparent (magic). Mode buttons, handled both by ButtonClick tags and by listeners
 * set in onCreate, move between the three modes through currentmode and previousmode, and leaving
 * repair or magic folds that mode's result into erasedbitmap. After each gesture an UndoImage task
 * pushes a snapshot onto a six-entry history, and done writes the flattened image as a PNG before
 * opening ImageMerseActivity.
 */
package com.evnonex.bgeraser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrinia.android.ImageViewTouch;
import com.talrinia.android.ImageViewTouchAndDraw;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Stack;

/**
 * Activity that is also the touch listener for front_iv and the change listener for the cursor,
 * brush and threshold seek bars.
 */
public class EraserActivity extends Activity implements
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    private static final String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    private NativeAppInstallAd adviewNative;
    private NativeContentAd adviewNativeContent;
    private boolean isNativeInstall;
    private FrameLayout frameLayout;
    /**
     * front_iv shows erasedbitmap and receives the touches. In repair mode back_iv holds the
     * restored original pixels and trans_iv a faint copy of original, and createFinalImage and
     * UndoImage composite back_iv under front_iv.
     */
    private ImageViewTouch back_iv, front_iv, trans_iv;
    private LinearLayout seekbar_layout, threshold_layout, layoutContainer;
    private SeekBar brush_seek, cursor_seek, threshold_seek;
    private ImageView cursorpoint, fingerpoint;
    private TextView repair, erase, zoom, magic, reset, adjust, undo, done;
    private RelativeLayout brush_layout, magic_layout;
    private int currentapiVersion;

    /**
     * Source image Uri; its path is opened directly as a file, and it is saved under the
     * "originaluri" key in the instance state.
     */
    private Uri uri = null;
    /**
     * Decoded source image, only ever copied from. Its size fixes imageViewWidth and
     * imageViewHeight, and null means nothing loaded, which the reset, repair and save paths test
     * before using it.
     */
    private Bitmap original = null;
    /**
     * Current cut-out: a mutable, image-sized copy of original with cleared pixels. Mode switches,
     * reset and undo replace it with a new bitmap rather than editing it, so pcanvas has to be
     * rebound each time it changes.
     */
    private Bitmap erasedbitmap = null;
    /**
     * Repair mask. It starts opaque everywhere (black, with original drawn over it), and repair
     * strokes clear it; repairbitmap turns the cleared areas into visible original pixels.
     */
    private Bitmap repair_bitmap = null;
    /**
     * Bitmap the MagicTool view draws and fills. The tool is built on erasedbitmap, so the two
     * fields usually name the same object, which is why each recycle site checks isRecycled first.
     */
    private Bitmap magictoolbitmap = null;

    /**
     * Snapshot history with the oldest at index 0, capped at six entries by bitmapStack; after
     * undo the restored state stays on top.
     */
    private Stack<Bitmap> undoBitmap = new Stack<Bitmap>();
    /**
     * Index of the top snapshot, kept at size minus one by bitmapStack; -1 means empty. After
     * initFunction pushes the first snapshot it is 0, which undo treats as nothing left to undo.
     */
    private int globalBitmapValue = -1;

    /**
     * Canvas that strokes are drawn onto with mPaint. It is bound to erasedbitmap in erase mode
     * and to repair_bitmap in repair mode, is rebuilt whenever that bitmap is replaced, and gets a
     * new matrix from onTouch on each single-finger event.
     */
    Canvas pcanvas;
    private Paint mPaint;
    /**
     * Width and height of original, copied once in onCreate. Every working bitmap and snapshot is
     * allocated at this size, and both stay 0 if loading fails.
     */
    int imageViewWidth = 0;
    int imageViewHeight = 0;
    /**
     * Stroke width and marker size in pixels. It starts at 40, and the brush bar sets it to
     * progress + 5, so once the bar moves it is at least 5.
     */
    int brushsize = 40;
    /**
     * Vertical distance in pixels between the finger and the point actually drawn, so the drawn
     * spot stays visible above the finger. It is set straight from the cursor bar.
     */
    int cursoroffset = 150;
    /**
     * Colour tolerance given to the flood filler; the threshold bar sets it to progress + 5.
     */
    int threshold_val = 20;
    /**
     * Modes are 1 erase, 2 repair and 3 magic. currentmode is the mode just chosen and
     * previousmode the one whose layers are currently set up; the switch code compares the two to
     * decide what to merge or build. Both start at 1.
     */
    int currentmode = 1;
    int previousmode = 1;
    /**
     * Last accepted stroke point in view coordinates; touch_move measures the tolerance from here.
     */
    protected float mX, mY;
    /**
     * Latest raw touch position. The cursor bar also uses it to re-place the markers after the
     * finger has lifted.
     */
    private float startX, startY;
    protected final float TOUCH_TOLERANCE = 2;
    /**
     * Holds only the current curve segment, because touch_move draws the path and resets it each
     * time.
     */
    private Path tmpPath;
    /**
     * Set by the zoom button. While it is true, onTouch passes events to the image views for
     * panning and zooming instead of drawing, and each mode button clears it again.
     */
    private boolean zoomenabled = false;
    /**
     * While this is true, the button handlers and onTouch return at once. onBackPressed clears it
     * when it closes the ad container.
     */
    private boolean IsNativeAdVisible = false;
    private Display display;
    /**
     * Current flood-fill view. It is null until magic mode is first entered and is recreated each
     * time magic mode is entered.
     */
    private MagicTool magictool;
    /**
     * Path of the last saved PNG. It is null until a save runs, and onBackPressed reads it to
     * delete that file.
     */
    String image_path = null;
    /**
     * Display size in pixels, read in onCreate; it sets the seek bar limits and is used to centre
     * the markers.
     */
    int screenwidth, screenheight;

    /**
     * Returns an image-sized copy of bitmap drawn with the given alpha (0–255), used as the faint
     * repair guide. For example, opacity 40 keeps about 40/255 ≈ 16% of each pixel's alpha. The
     * size comes from imageViewWidth and imageViewHeight, not from bitmap, so it is called with
     * original.
     */
    private Bitmap adjustOpacity(Bitmap bitmap, int opacity) {
        Bitmap mutableBitmap = Bitmap.createBitmap(imageViewWidth,
                imageViewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        paint.setAlpha(opacity);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return mutableBitmap;
    }

    /**
     * Draws a white circle into a new square bitmap bitmapsize pixels wide, for the finger and
     * cursor markers. The circle's radius is radius - 2, so the 2-pixel stroke stays inside. For
     * example, bitmapsize 40 and radius 20 give a circle of radius 18 centred at (20, 20).
     */
    private Bitmap createbrush(int bitmapsize, int radius, Paint.Style style) {
        Bitmap bitmap = Bitmap.createBitmap(bitmapsize, bitmapsize,
                Bitmap.Config.ARGB_8888);
        Bitmap mutableBitmap = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(style);
        paint.setStrokeWidth(2);
        canvas.drawCircle(bitmapsize / 2, bitmapsize / 2, radius - 2, paint);
        return mutableBitmap;
    }

    /**
     * Returns the matrix's nine entries in row-major order, so entries 0 and 4 are the x and y
     * scale and entries 2 and 5 the x and y translation.
     */
    public static float[] getMatrixValues(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    /**
     * Decodes the file in two passes: one reading only the bounds into options, then a full
     * ARGB_8888 decode without density scaling or dithering, returning a mutable copy. A missing
     * or unreadable file returns null. A file that opens but does not decode makes decodeStream
     * return null, so the copy throws and the catch in onCreate leaves original null.
     */
    private Bitmap getResizedOriginalBitmap(String medium_image_path) {
        Bitmap bitmap_original;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (FileInputStream stream = new FileInputStream(medium_image_path)) {
            BitmapFactory.decodeStream(stream, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            return null;
        }
        options.inJustDecodeBounds = false;

        options.inDither = false;
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        try (FileInputStream stream = new FileInputStream(medium_image_path)) {
            bitmap_original = BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap_original.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Asks for confirmation before a reset. Yes rebuilds the editor exactly as the Reset button of
     * ConfirmDialog does, and does nothing while the ad container is showing or when no image is
     * loaded.
     */
    private void launchExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.MyDialogTheme);
        final AlertDialog OptionDialog = builder.create();
        builder.setTitle("Confirm");
        builder.setMessage("Do you really want to reset?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (IsNativeAdVisible)
                    return;

                if (seekbar_layout.getVisibility() == View.VISIBLE)
                    seekbar_layout.setVisibility(View.GONE);
                // Reset needs original because erasedbitmap is rebuilt from it.
                if (original != null) {
                    cursoroffset = 0;
                    brushsize = 30;
                    threshold_val = 20;
                    magic_layout.removeAllViews();
                    magic_layout.setVisibility(View.GONE);
                    // These calls run onProgressChanged whenever a bar actually moves, and that
                    // handler adds 5. The bars then sit at 30 and 20, but brushsize becomes 35
                    // (and mPaint's width with it) and threshold_val becomes 25, while
                    // cursoroffset stays 0.
                    threshold_seek.setProgress(threshold_val);
                    cursor_seek.setProgress(cursoroffset);
                    brush_seek.setProgress(brushsize);
                    if (seekbar_layout.getVisibility() == View.VISIBLE)
                        seekbar_layout.setVisibility(View.GONE);
                    if (threshold_layout.getVisibility() == View.VISIBLE)
                        threshold_layout.setVisibility(View.GONE);
                    brush_layout.setVisibility(View.VISIBLE);
                    // The history is restarted with a single snapshot of the fresh copy, so
                    // globalBitmapValue returns to 0 and undo cannot go back past the reset.
                    globalBitmapValue = -1;
                    undoBitmap.clear();
                    // Each bitmap is recycled only if it isn't already, because magictoolbitmap
                    // can be the same object as erasedbitmap.
                    if (erasedbitmap != null && !erasedbitmap.isRecycled()) {
                        erasedbitmap.recycle();
                        erasedbitmap = null;
                    }

                    if (repair_bitmap != null && !repair_bitmap.isRecycled()) {
                        repair_bitmap.recycle();
                        repair_bitmap = null;
                    }

                    if (magictoolbitmap != null && !magictoolbitmap.isRecycled()) {
                        magictoolbitmap.recycle();
                        magictoolbitmap = null;
                    }
                    // A new full-size copy of original becomes the working image, and pcanvas is
                    // rebound to it so later strokes land on it.
                    erasedbitmap = Bitmap.createBitmap(imageViewWidth,
                            imageViewHeight, Bitmap.Config.ARGB_8888);
                    pcanvas = new Canvas();
                    pcanvas.setBitmap(erasedbitmap);
                    pcanvas.drawBitmap(original, 0, 0, null);
                    bitmapStack(Bitmap.createBitmap(erasedbitmap));
                    zoomenabled = false;
                    currentmode = 1;
                    previousmode = 1;
                    front_iv.setImageBitmap(erasedbitmap);
                    front_iv.setImageBitmapReset(erasedbitmap, true, null);
                    back_iv.setImageBitmap(null);
                    back_iv.setImageBitmapReset(null, true, null);
                    trans_iv.setImageBitmap(null);
                    trans_iv.setImageBitmapReset(null, true, null);
                    // The markers go back to fixed 30-pixel images, replacing those
                    // onProgressChanged drew for the new brush size. Both are placed at the screen
                    // centre with no cursor offset, since the offset is now 0.
                    cursorpoint.setImageBitmap(createbrush(30, 15,
                            Paint.Style.STROKE));
                    fingerpoint.setImageBitmap(createbrush(30, 10,
                            Paint.Style.FILL_AND_STROKE));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    int left = screenwidth / 2;
                    int top = screenheight / 2;
                    params.leftMargin = left;
                    params.topMargin = top;
                    fingerpoint.setLayoutParams(params);

                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    int left1 = screenwidth / 2;
                    int top1 = screenheight / 2;
                    params1.leftMargin = left1;
                    params1.topMargin = top1;
                    cursorpoint.setLayoutParams(params1);
                }
                OptionDialog.dismiss();

            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                OptionDialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Builds the visible repair layer. It draws original, then draws repair_image with DST_OUT,
     * which scales each pixel by (1 - mask alpha). Where the mask is still opaque (alpha 255) the
     * result is transparent, and where a stroke cleared it (alpha 0) the original pixel shows in
     * full. Returns null if the image-sized allocation runs out of memory.
     */
    private Bitmap repairbitmap(Bitmap original, Bitmap repair_image) {

        try {
            int targetWidth = imageViewWidth;
            int targetHeight = imageViewHeight;
            Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(false);
            paint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.DST_OUT));

            canvas.drawBitmap(original, 0, 0, null);
            canvas.drawBitmap(repair_image, 0, 0, paint);
            paint.setXfermode(null);
            return result;
        } catch (OutOfMemoryError e) {

        }
        return null;
    }

    /**
     * Extends the stroke with a quadratic curve whose control point is the previous point and
     * whose end is the midpoint to the new one, drawing each segment on pcanvas at once. For
     * example, from (100, 200) to (110, 204) it curves to (105, 202) and restarts the path there.
     * Moves under TOUCH_TOLERANCE on both axes leave mX/mY unchanged, so slow movement builds up
     * until one axis reaches 2 pixels.
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            tmpPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);

            pcanvas.drawPath(tmpPath, mPaint);
            tmpPath.reset();
            tmpPath.moveTo((x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    /**
     * Starts a new stroke at the given point. Nothing is drawn until the first accepted move, so a
     * tap alone changes no pixels.
     */
    private void touch_start(float x, float y) {
        tmpPath.reset();
        tmpPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    /**
     * Drops the unfinished segment, so the last half-segment between the final midpoint and the
     * lift point is not drawn.
     */
    private void touch_up() {
        tmpPath.reset();
    }

    /**
     * Click handler that switches on the view's tag, parsed as an integer: 2 toggles the size
     * bars, 3 undoes, 4 saves, 5 zooms, 6 selects erase, 7 repair and 8 magic. A missing or
     * non-numeric tag becomes 0 and does nothing. Cases 5 to 8 repeat the listeners set in
     * onCreate for the zoom, erase, repair and magic buttons, so a change to one set of
     * transitions has to be made in both.
     */
    public void ButtonClick(View view) {

        if (IsNativeAdVisible)
            return;

        int _tag = 0;
        try {
            _tag = Integer.parseInt(view.getTag().toString());
        } catch (Exception e) {
            _tag = 0;
        }

        switch (_tag) {
            // The size bars don't apply in magic mode.
            case 2:
                if (currentmode == 3)
                    return;
                if (seekbar_layout.getVisibility() == View.GONE)
                    seekbar_layout.setVisibility(View.VISIBLE);
                else
                    seekbar_layout.setVisibility(View.GONE);
                break;

            case 3:

                if (seekbar_layout.getVisibility() == View.VISIBLE)
                    seekbar_layout.setVisibility(View.GONE);
                undo();
                break;
            case 4:

                if (seekbar_layout.getVisibility() == View.VISIBLE)
                    seekbar_layout.setVisibility(View.GONE);
                CreateFinalimageasyc createfinalimageasyc = new CreateFinalimageasyc();
                createfinalimageasyc.execute();
                break;
            case 5:

                if (seekbar_layout.getVisibility() == View.VISIBLE)
                    seekbar_layout.setVisibility(View.GONE);
                // Zoom only turns zoom state on; a mode button turns it off again by clearing
                // zoomenabled.
                if (zoomenabled)
                    return;
                switch (currentmode) {
                    // Erase falls through to repair: in both modes the layers are already in the
                    // image views, so only the flag changes.
                    case 1:

                    case 2:
                        zoomenabled = true;
                        break;
                    // In magic mode the fill result lives in the MagicTool view, so it is copied
                    // back into erasedbitmap and front_iv and the tool view is removed before
                    // zooming. The magic button later rebuilds the tool from erasedbitmap.
                    case 3:
                        if (magictool == null)
                            break;
                        erasedbitmap = magictool.getimage();
                        pcanvas = new Canvas();
                        pcanvas.setBitmap(erasedbitmap);
                        pcanvas.drawBitmap(erasedbitmap, 0, 0, null);
                        threshold_layout.setVisibility(View.GONE);
                        front_iv.setImageBitmap(erasedbitmap);
                        front_iv.setImageBitmapReset(erasedbitmap, true, null);
                        magic_layout.removeAllViews();
                        magic_layout.setVisibility(View.GONE);
                        zoomenabled = true;
                        break;
                }
                break;
            case 6:

                if (seekbar_layout.getVisibility() == View.VISIBLE)
                    seekbar_layout.setVisibility(View.GONE);
                brush_layout.setVisibility(View.VISIBLE);
                // currentmode is set before the comparison, so the test asks whether the erase
                // layers are already set up; if they are, the click only leaves zoom.
                currentmode = 1;

                if (currentmode == previousmode) {
                    zoomenabled = false;
                    return;
                }
                // Leaving repair: back_iv's restored pixels and erasedbitmap's cut-out are
                // flattened into one bitmap, restored pixels underneath, and that bitmap becomes
                // the new erasedbitmap, so repair strokes become permanent. A missing drawable
                // throws inside the try, leaving back_image with whatever had been drawn so far.
                if (previousmode == 2) {
                    trans_iv.setImageBitmap(null);
                    Bitmap back_image = Bitmap.createBitmap(imageViewWidth,
                            imageViewHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas();
                    canvas.setBitmap(back_image);
                    try {
                        Bitmap bitmap = ((BitmapDrawable) back_iv.getDrawable())
                                .getBitmap();
                        if (bitmap != null) {
                            canvas.drawBitmap(bitmap, 0, 0, null);
                        }
                        if (erasedbitmap != null) {
                            canvas.drawBitmap(erasedbitmap, 0, 0, null);
                        }
                    } catch (NullPointerException e) {

                    } catch (OutOfMemoryError e) {

                    }
                    previousmode = 1;
                    erasedbitmap = Bitmap.createBitmap(imageViewWidth,
                            imageViewHeight, Bitmap.Config.ARGB_8888);
                    pcanvas = new Canvas();
                    pcanvas.setBitmap(erasedbitmap);
                    pcanvas.drawBitmap(back_image, 0, 0, null);
                    front_iv.setImageBitmap(erasedbitmap);
                    back_iv.setImageBitmap(null);
                } else if (previousmode == 3) {
                    // Leaving magic without zoom: the fill result is still in the tool, so it
                    // becomes the new erasedbitmap. After a zoom the zoom button already copied it
                    // back, so only the threshold bar is hidden.
                    if (!zoomenabled) {
                        threshold_layout.setVisibility(View.GONE);
                        previousmode = 1;
                        erasedbitmap = magictool.getimage();
                        magic_layout.removeAllViews();
                        magic_layout.setVisibility(View.GONE);
                        pcanvas = new Canvas();
                        pcanvas.setBitmap(erasedbitmap);
                        pcanvas.drawBitmap(erasedbitmap, 0, 0, null);
                        front_iv.setImageBitmap(erasedbitmap);
                        front_iv.setImageBitmapReset(erasedbitmap, true, null);
                    } else {
                        threshold_layout.setVisibility(View.GONE);
                        previousmode = 1;
                    }
                }
                zoomenabled = false;
                break;

            case 7:

                if (seekbar_layout.getVisibility() == View.VISIBLE)
                    seekbar_layout.setVisibility(View.GONE);
                currentmode = 2;
                brush_layout.setVisibility(View.VISIBLE);

                if (currentmode == previousmode) {
                    zoomenabled = false;
                    return;
                }
                // Entering repair from erase. The mask starts opaque, trans_iv shows original at
                // alpha 40 as a guide, and back_iv shows repairbitmap's output, which stays
                // transparent until strokes clear the mask. Both views take front_iv's display
                // matrix so they line up with the current zoom.
                if (previousmode == 1 && original != null) {
                    repair_bitmap = Bitmap.createBitmap(imageViewWidth,
                            imageViewHeight, Bitmap.Config.ARGB_8888);
                    pcanvas = new Canvas();
                    pcanvas.setBitmap(repair_bitmap);
                    pcanvas.drawColor(Color.BLACK);
                    pcanvas.drawBitmap(original, 0, 0, null);
                    previousmode = 2;
                    Bitmap transparentimage = adjustOpacity(original, 40);
                    trans_iv.setImageBitmap(transparentimage);
                    trans_iv.setScaleType(ImageView.ScaleType.MATRIX);
                    trans_iv.setImageBitmapReset(transparentimage, true,
                            front_iv.getDisplayMatrix());
                    back_iv.setImageBitmap(repairbitmap(original, repair_bitmap));
                    back_iv.setImageBitmapReset(
                            repairbitmap(original, repair_bitmap), true,
                            front_iv.getDisplayMatrix());

                } else if (previousmode == 3) {
                    // From magic without zoom, the tool's bitmap becomes erasedbitmap and the
                    // repair layers are built as above, but with guide alpha 50 and no matrix
                    // passed to the views.
                    if (!zoomenabled) {
                        threshold_layout.setVisibility(View.GONE);
                        previousmode = 2;
                        erasedbitmap = magictool.getimage();
                        magic_layout.removeAllViews();
                        magic_layout.setVisibility(View.GONE);
                        repair_bitmap = Bitmap.createBitmap(imageViewWidth,
                                imageViewHeight, Bitmap.Config.ARGB_8888);
                        pcanvas = new Canvas();
                        pcanvas.setBitmap(repair_bitmap);
                        pcanvas.drawColor(Color.BLACK);
                        pcanvas.drawBitmap(original, 0, 0, null);
                        Bitmap transparentimage = adjustOpacity(original, 50);
                        trans_iv.setImageBitmap(transparentimage);
                        trans_iv.setImageBitmapReset(transparentimage, true,
                                null);
                        back_iv.setImageBitmap(repairbitmap(original,
                                repair_bitmap));
                        back_iv.setImageBitmapReset(
                                repairbitmap(original, repair_bitmap), true,
                                null);
                        front_iv.setImageBitmap(erasedbitmap);
                        front_iv.setImageBitmapReset(erasedbitmap, true, null);
                        magic_layout.removeAllViews();
                        magic_layout.setVisibility(View.GONE);
                    } else {
                        // From magic after a zoom, erasedbitmap is already current, so only the
                        // repair layers are built, aligned with front_iv's matrix.
                        threshold_layout.setVisibility(View.GONE);
                        Bitmap transparentimage = adjustOpacity(original, 50);
                        trans_iv.setImageBitmap(transparentimage);
                        trans_iv.setImageBitmapReset(transparentimage, true,
                                front_iv.getDisplayMatrix());
                        repair_bitmap = Bitmap.createBitmap(imageViewWidth,
                                imageViewHeight, Bitmap.Config.ARGB_8888);
                        pcanvas = new Canvas();
                        pcanvas.setBitmap(repair_bitmap);
                        pcanvas.drawColor(Color.BLACK);
                        pcanvas.drawBitmap(original, 0, 0, null);
                        back_iv.setImageBitmap(repairbitmap(original,
                                repair_bitmap));
                        back_iv.setImageBitmapReset(
                                repairbitmap(original, repair_bitmap), true,
                                front_iv.getDisplayMatrix());
                        previousmode = 2;
                    }
                }
                zoomenabled = false;
                break;

            case 8:

                if (seekbar_layout.getVisibility() == View.VISIBLE)
                    seekbar_layout.setVisibility(View.GONE);
                // Magic mode hides the brush bars and shows the threshold bar.
                currentmode = 3;
                threshold_layout.setVisibility(View.VISIBLE);
                brush_layout.setVisibility(View.GONE);
                // Coming back to magic after a zoom rebuilds the tool on erasedbitmap, which the
                // zoom button set from the earlier tool's result. Without a zoom the tool is
                // already up, so nothing changes.
                if (currentmode == previousmode && zoomenabled) {
                    front_iv.setImageBitmap(null);
                    magic_layout.setVisibility(View.VISIBLE);
                    magictool = new MagicTool(EraserActivity.this,
                            erasedbitmap);
                    magic_layout.addView(magictool);
                } else if (currentmode == previousmode && !zoomenabled) {
                    zoomenabled = false;
                    return;
                } else if (previousmode == 2) {
                    trans_iv.setImageBitmap(null);
                    Bitmap back_image = Bitmap.createBitmap(imageViewWidth,
                            imageViewHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas();
                    canvas.setBitmap(back_image);
                    try {
                        Bitmap bitmap = ((BitmapDrawable) back_iv.getDrawable())
                                .getBitmap();
                        if (bitmap != null) {
                            canvas.drawBitmap(bitmap, 0, 0, null);
                        }
                        if (erasedbitmap != null) {
                            canvas.drawBitmap(erasedbitmap, 0, 0, null);
                        }
                    } catch (NullPointerException e) {

                    } catch (OutOfMemoryError e) {

                    }

                    previousmode = 3;
                    erasedbitmap = Bitmap.createBitmap(imageViewWidth,
                            imageViewHeight, Bitmap.Config.ARGB_8888);
                    pcanvas = new Canvas();
                    pcanvas.setBitmap(erasedbitmap);
                    pcanvas.drawBitmap(back_image, 0, 0, null);
                    front_iv.setImageBitmap(null);
                    back_iv.setImageBitmap(null);
                    magic_layout.setVisibility(View.VISIBLE);
                    magictool = new MagicTool(EraserActivity.this,
                            erasedbitmap);
                    magic_layout.addView(magictool);
                } else if (previousmode == 1 && erasedbitmap != null) {
                    previousmode = 3;
                    front_iv.setImageBitmap(null);
                    magic_layout.removeAllViews();
                    magic_layout.setVisibility(View.VISIBLE);
                    magictool = new MagicTool(EraserActivity.this,
                            erasedbitmap);
                    magic_layout.addView(magictool);
                }

                zoomenabled = false;
                break;
        }
    }

    /**
     * Reset confirmation with a custom layout. Reset runs the same rebuild as the Yes button in
     * launchExitDialog, and Cancel just closes the dialog. Back and outside touches can't dismiss
     * it, and both buttons do nothing while the ad container is visible.
     */
    public void ConfirmDialog(String msg) {
        final Dialog exit_dialog = new Dialog(EraserActivity.this);
        exit_dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        exit_dialog.setContentView(R.layout.custom_dialog);

        exit_dialog.setCancelable(false);

        TextView text = (TextView) exit_dialog
                .findViewById(R.id.pic_reset_txt);
        text.setText(msg);

        TextView dialogButton = (TextView) exit_dialog
                .findViewById(R.id.pic_dialog_yes);
        TextView nobutton = (TextView) exit_dialog
                .findViewById(R.id.pic_dialog_no);
        dialogButton.setText("Reset");
        nobutton.setText("Cancel");
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (IsNativeAdVisible)
                    return;

                if (seekbar_layout.getVisibility() == View.VISIBLE)
                    seekbar_layout.setVisibility(View.GONE);
                if (original != null) {
                    cursoroffset = 0;
                    brushsize = 30;
                    threshold_val = 20;
                    magic_layout.removeAllViews();
                    magic_layout.setVisibility(View.GONE);
                    threshold_seek.setProgress(threshold_val);
                    cursor_seek.setProgress(cursoroffset);
                    brush_seek.setProgress(brushsize);
                    if (seekbar_layout.getVisibility() == View.VISIBLE)
                        seekbar_layout.setVisibility(View.GONE);
                    if (threshold_layout.getVisibility() == View.VISIBLE)
                        threshold_layout.setVisibility(View.GONE);
                    brush_layout.setVisibility(View.VISIBLE);
                    globalBitmapValue = -1;
                    undoBitmap.clear();
                    if (erasedbitmap != null && !erasedbitmap.isRecycled()) {
                        erasedbitmap.recycle();
                        erasedbitmap = null;
                    }

                    if (repair_bitmap != null && !repair_bitmap.isRecycled()) {
                        repair_bitmap.recycle();
                        repair_bitmap = null;
                    }

                    if (magictoolbitmap != null && !magictoolbitmap.isRecycled()) {
                        magictoolbitmap.recycle();
                        magictoolbitmap = null;
                    }
                    erasedbitmap = Bitmap.createBitmap(imageViewWidth,
                            imageViewHeight, Bitmap.Config.ARGB_8888);
                    pcanvas = new Canvas();
                    pcanvas.setBitmap(erasedbitmap);
                    pcanvas.drawBitmap(original, 0, 0, null);
                    bitmapStack(Bitmap.createBitmap(erasedbitmap));
                    zoomenabled = false;
                    currentmode = 1;
                    previousmode = 1;
                    front_iv.setImageBitmap(erasedbitmap);
                    front_iv.setImageBitmapReset(erasedbitmap, true, null);
                    back_iv.setImageBitmap(null);
                    back_iv.setImageBitmapReset(null, true, null);
                    trans_iv.setImageBitmap(null);
                    trans_iv.setImageBitmapReset(null, true, null);
                    cursorpoint.setImageBitmap(createbrush(30, 15,
                            Paint.Style.STROKE));
                    fingerpoint.setImageBitmap(createbrush(30, 10,
                            Paint.Style.FILL_AND_STROKE));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    int left = screenwidth / 2;
                    int top = screenheight / 2;
                    params.leftMargin = left;
                    params.topMargin = top;
                    fingerpoint.setLayoutParams(params);

                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    int left1 = screenwidth / 2;
                    int top1 = screenheight / 2;
                    params1.leftMargin = left1;
                    params1.topMargin = top1;
                    cursorpoint.setLayoutParams(params1);
                }
                exit_dialog.dismiss();
            }
        });
        nobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (IsNativeAdVisible)
                    return;

                exit_dialog.dismiss();
            }
        });
        exit_dialog.show();
    }

    /**
     * Frees each working bitmap and empties the history. The isRecycled checks mean that aliased
     * fields, such as magictoolbitmap sharing erasedbitmap's bitmap, are recycled only once.
     * Bitmaps still in undoBitmap are removed from the stack but not recycled here.
     */
    @Override
    protected void onDestroy() {
        if (original != null && !original.isRecycled()) {
            original.recycle();
            original = null;
            System.gc();
        }

        if (erasedbitmap != null && !erasedbitmap.isRecycled()) {
            erasedbitmap.recycle();
            erasedbitmap = null;
            System.gc();
        }

        if (repair_bitmap != null && !repair_bitmap.isRecycled()) {
            repair_bitmap.recycle();
            repair_bitmap = null;
            System.gc();
        }

        if (magictoolbitmap != null && !magictoolbitmap.isRecycled()) {
            magictoolbitmap.recycle();
            magictoolbitmap = null;
            System.gc();
        }

        undoBitmap.clear();
        globalBitmapValue = -1;
        super.onDestroy();
    }

    /**
     * Writes finalBitmap as a PNG to BackgroundRemover/<fname>.png under external storage,
     * creating the folder and replacing any existing file, and returns that path. The path is
     * returned even if writing failed, and the caller checks that the file exists. PNG is
     * lossless, so quality has no effect on the output.
     */
    public String StoreByteImage(String fname, int quality,
                                 Bitmap finalBitmap) {
        String store_path = Environment.getExternalStorageDirectory().toString()
                + "/BackgroundRemover/";
        String cache_path = Environment.getExternalStorageDirectory().toString()
                + "/BackgroundRemover/" + fname + ".png";
        File myDir = new File(store_path);
        myDir.mkdirs();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;
            File f2 = new File(cache_path);

            if (!f2.exists()) {
                try {
                    f2.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                f2.delete();
                try {
                    f2.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            FileOutputStream out = new FileOutputStream(f2);
            BufferedOutputStream bos = new BufferedOutputStream(out);
            try {
                finalBitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);
                bos.flush();

            } catch (NullPointerException e) {

            }
            bos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cache_path;
    }

    /**
     * Pushes a snapshot and moves globalBitmapValue to its index. For example, with six entries
     * (index 5) a seventh push makes the index 6; the oldest entry is then recycled and removed,
     * leaving six entries at index 5. On OutOfMemoryError the user is told, and the history is cut
     * to just this snapshot at index 0.
     */
    public void bitmapStack(Bitmap image) {
        try {
            globalBitmapValue++;

            undoBitmap.push(image);
            // keep at most six undo states, dropping the oldest
            if (undoBitmap.size() > 6) {
                undoBitmap.elementAt(0).recycle();
                undoBitmap.removeElementAt(0);
                globalBitmapValue--;
            }
        } catch (java.lang.OutOfMemoryError e) {
            Toast.makeText(getApplicationContext(),
                    "Insufficient memory, please free some memory space",
                    Toast.LENGTH_SHORT).show();
            undoBitmap.clear();
            globalBitmapValue = -1;
            undoBitmap.push(image);
            globalBitmapValue++;

            Runtime.getRuntime().gc();
            System.gc();
        }
    }

    /**
     * Flattens what the current mode shows into a new image-sized bitmap. Erase uses front_iv's
     * bitmap, repair draws back_iv under front_iv so restored pixels are included, and magic uses
     * erasedbitmap after a zoom and otherwise the tool's bitmap. Returns null when no image is
     * loaded; a missing drawable or running out of memory leaves the result partly or fully
     * transparent instead of failing.
     */
    public Bitmap createFinalImage() {
        Bitmap image = null;
        if (original == null)
            return null;
        image = Bitmap.createBitmap(imageViewWidth, imageViewHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(image);
        switch (currentmode) {
            case 1:
                try {

                    Bitmap front = ((BitmapDrawable) front_iv
                            .getDrawable()).getBitmap();
                    if (front != null) {
                        canvas.drawBitmap(front, 0, 0, null);
                    }
                } catch (OutOfMemoryError e) {

                } catch (Exception e) {

                }
                break;
            case 2:
                try {
                    Bitmap back = null, front = null;
                    back = ((BitmapDrawable) back_iv.getDrawable())
                            .getBitmap();
                    front = ((BitmapDrawable) front_iv.getDrawable())
                            .getBitmap();
                    if (back != null) {
                        canvas.drawBitmap(back, 0, 0, null);
                    }
                    if (front != null) {
                        canvas.drawBitmap(front, 0, 0, null);
                    }
                } catch (NullPointerException e) {

                } catch (OutOfMemoryError e) {

                }
                break;
            case 3:
                try {
                    Bitmap front = null;

                    if (zoomenabled) {
                        if (erasedbitmap != null) {
                            front = erasedbitmap;
                        } else {
                            break;
                        }
                    } else {
                        front = magictool.getimage();
                        if (front == null) {
                            break;
                        }
                    }
                    canvas.drawBitmap(front, 0, 0, null);
                } catch (NullPointerException e) {

                } catch (Exception e) {

                }
                break;
        }
        return image;
    }

    /**
     * View for magic mode. It draws magictoolbitmap at the origin and sizes itself to that bitmap;
     * a tap starts a TheTask flood fill from the tapped pixel, and lifting queues an UndoImage
     * snapshot. It reads and writes the activity's magictoolbitmap and threshold_val directly, and
     * the activity's undo, zoom and mode code reach its result through getimage.
     */
    public class MagicTool extends View {
        private Paint paint = new Paint();
        private Path path;
        Canvas canvas;
        ProgressDialog pd;
        EraserActivity eraser;
        final Point p1 = new Point();

        /**
         * Runs one flood fill off the UI thread on the bitmap it is given, which is the view's own
         * bitmap, not a copy. The constructor shows the progress dialog, and onPostExecute hides
         * it, clears the path and redraws.
         */
        class TheTask extends AsyncTask<Void, Integer, Void> {
            Bitmap bmp;
            Point pt;
            int replacementColor, targetColor;

            public TheTask(Bitmap bm, Point p, int sc, int rc) {
                bmp = bm;
                pt = p;
                replacementColor = rc;
                targetColor = sc;
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                QueueLinearFloodFiller filler = null;

                filler = new QueueLinearFloodFiller(bmp, targetColor,
                        replacementColor);

                // Tolerance is read when the task runs, so the threshold bar's latest value
                // applies.
                filler.setTolerance(threshold_val);
                filler.floodFill(pt.x, pt.y);
                return null;

            }

            @Override
            protected void onPostExecute(Void result) {
                pd.dismiss();
                clear();
                invalidate();
            }

            @Override
            protected void onPreExecute() {
                pd.show();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {

            }

        }

        /**
         * Repeats the constructor's setup with a new Paint, Path and progress dialog, and points
         * the tool at bitmap.
         */
        public void setbitmapinview(Context c, Bitmap bitmap) {
            paint = new Paint();
            paint.setAntiAlias(true);
            magictoolbitmap = bitmap;
            pd = new ProgressDialog(c);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(5f);
            path = new Path();
        }

        /**
         * Points the activity-wide magictoolbitmap at bitmap. Callers pass erasedbitmap, so both
         * fields then name the same bitmap.
         */
        public MagicTool(Context c, Bitmap bitmap) {
            super(c);
            paint.setAntiAlias(true);
            magictoolbitmap = bitmap;
            pd = new ProgressDialog(c);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(5f);
            path = new Path();
            eraser = new EraserActivity();
        }

        public void clear() {
            path.reset();
        }

        public int getCurrentPaintColor() {
            return paint.getColor();
        }

        public void setimage(Bitmap bitmap) {
            magictoolbitmap = bitmap;
        }

        public Bitmap getimage() {
            return magictoolbitmap;
        }

        /**
         * Writes the activity's threshold_val, which the next TheTask reads.
         */
        public void update_threshold(int threshold) {
            threshold_val = threshold;
        }

        /**
         * Draws the bitmap at the origin without scaling, so view pixels and bitmap pixels match
         * one to one and touch coordinates index the bitmap directly.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            this.canvas = canvas;
            canvas.drawBitmap(magictoolbitmap, 0, 0, null);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The view takes the bitmap's exact pixel size, whatever the parent's measure specs
            // ask for.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(magictoolbitmap.getWidth(),
                    magictoolbitmap.getHeight());
        }

        /**
         * Truncates the touch to whole pixels, reads that pixel's colour and starts a fill.
         * AsyncTask.execute runs tasks one at a time in order by default, so the UndoImage queued
         * on lift runs after the fill's background work, and its snapshot includes the fill. Every
         * event is consumed.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    p1.x = (int) x;
                    p1.y = (int) y;
                    // flood-fill the region matching the touched pixel's color
                    int repColor = magictoolbitmap.getPixel(p1.x, p1.y);
                    // The touched pixel's colour is the target. The replacement is the ARGB
                    // value with alpha 0, i.e. fully transparent.
                    TheTask theTask = new TheTask(magictoolbitmap, p1, repColor,
                            Color.TRANSPARENT);
                    theTask.execute();
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    UndoImage task = new UndoImage();
                    task.execute();
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Touch handler for front_iv. With one finger and zoom off it draws: pcanvas gets the
     * view-to-bitmap matrix, the stroke point is taken cursoroffset pixels above the finger, and
     * the markers follow. With zoom on or more than one finger the event goes to the image views'
     * own handling, and in repair mode back_iv and trans_iv get the same event so all three layers
     * move together.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (IsNativeAdVisible)
            return true;

        ImageViewTouchAndDraw imageViewTouch = (ImageViewTouchAndDraw) v;

        if (seekbar_layout.getVisibility() == View.VISIBLE)
            seekbar_layout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params, params1;
        imageViewTouch.setScaleType(ImageView.ScaleType.MATRIX);
        front_iv.setScaleType(ImageView.ScaleType.MATRIX);
        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (!zoomenabled && event.getPointerCount() == 1) {
            fingerpoint.setVisibility(View.VISIBLE);
            if (currentmode != 3) {
                // map view coordinates onto the bitmap being drawn
                Matrix inverse = new Matrix();
                Matrix currentmatrix = new Matrix(
                        imageViewTouch.getImageMatrix());
                inverse.reset();
                float[] f = getMatrixValues(currentmatrix);
                currentmatrix.invert(currentmatrix);
                float[] v1 = getMatrixValues(currentmatrix);

                // Only the translation and scale entries are used: the canvas translates by the
                // negated view translation, then scales by the inverted scale. For example, with x
                // translation 50 and scale 2, a touch at x = 250 maps to (250 - 50) × 0.5 = 100 in
                // the bitmap.
                inverse.postTranslate(-f[2], -f[5]);
                inverse.postScale(v1[0], v1[4]);
                pcanvas.setMatrix(inverse);
            }
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    // In magic mode no stroke is drawn here.
                    if (currentmode != 3)
                        touch_start(startX, startY - cursoroffset);
                    break;

                case MotionEvent.ACTION_MOVE:
                    startX = event.getX();
                    startY = event.getY();
                    if (currentmode != 3)
                        touch_move(startX, startY - cursoroffset);
                    break;
                case MotionEvent.ACTION_UP:
                    if (currentmode != 3)
                        touch_up();
                    // Every lift queues a snapshot for undo, whatever the mode.
                    UndoImage Undo = new UndoImage();
                    Undo.execute();
                    break;
            }

            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                // Markers are placed by their top-left corner, hence the brushsize / 2 shift to
                // centre them. For example, with brushsize 40, a touch at (300, 500) and an offset
                // of 150, fingerpoint sits at (280, 480) and cursorpoint at (280, 330), centred on
                // the point being drawn.
                params.leftMargin = (int) (startX - brushsize / 2);
                params.topMargin = (int) (startY - brushsize / 2);
                fingerpoint.setLayoutParams(params);
                params1.leftMargin = (int) (startX - brushsize / 2);
                params1.topMargin = (int) (startY - brushsize / 2
                        - cursoroffset);
                cursorpoint.setLayoutParams(params1);
            }
            // Re-sets the views' bitmaps so the new stroke shows. In repair mode this builds a new
            // back_iv composite on every event.
            if (currentmode != 3)
                drawmode();
            return true;
        }
        try {
            // Pan and zoom branch: draw mode is switched to image handling before the event is
            // passed on.
            if (currentmode == 1 || currentmode == 3)
                ((ImageViewTouchAndDraw) front_iv)
                        .setDrawMode(ImageViewTouchAndDraw.TouchMode.IMAGE);
            else if (currentmode == 2) {
                ((ImageViewTouchAndDraw) back_iv)
                        .setDrawMode(ImageViewTouchAndDraw.TouchMode.IMAGE);
                ((ImageViewTouchAndDraw) front_iv)
                        .setDrawMode(ImageViewTouchAndDraw.TouchMode.IMAGE);
                ((ImageViewTouchAndDraw) trans_iv)
                        .setDrawMode(ImageViewTouchAndDraw.TouchMode.IMAGE);
                back_iv.onTouchEvent(event);
                trans_iv.onTouchEvent(event);
            }
            return imageViewTouch.onTouchEvent(event);
        } catch (java.lang.IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Save-and-continue task. It shows a non-cancellable progress dialog, composes and writes the
     * final image as finalimage2.png off the UI thread, then opens ImageMerseActivity with a file
     * Uri if the file exists. Each run overwrites the same file. image_path is the activity's
     * field, so a run that makes no image leaves the previous path in place.
     */
    class CreateFinalimageasyc extends
            AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;
        Uri imageuri = null;
        Bitmap image = null;

        public CreateFinalimageasyc() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            image = createFinalImage();
            if (image != null) {
                String fname = "finalimage2";
                image_path = StoreByteImage(fname, 100, image);
            }

            System.gc();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dialog.dismiss();
            if (image_path != null) {

                File file = new File(image_path);
                if (file.exists()) {
                    imageuri = Uri.fromFile(file);

                    Intent mydata = new Intent(EraserActivity.this,
                            ImageMerseActivity.class);
                    mydata.setData(imageuri);
                    startActivity(mydata);

                }

            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(EraserActivity.this);
            dialog.setMessage("Please wait, loading image..");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Snapshots what the current mode shows and pushes it with bitmapStack. The canvas is created
     * in onPreExecute on the UI thread, the composite is drawn in the background, and the push
     * happens in onPostExecute, back on the UI thread.
     */
    class UndoImage extends AsyncTask<Void, Void, Void> {
        Canvas canvas;
        Bitmap undoimg = null;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                undoimg = Bitmap.createBitmap(imageViewWidth, imageViewHeight,
                        Bitmap.Config.ARGB_8888);
                canvas.setBitmap(undoimg);
                switch (currentmode) {
                    case 1:
                        canvas.drawBitmap(erasedbitmap, 0, 0, null);
                        break;
                    // Repair mode records back_iv's restored pixels under erasedbitmap, the same
                    // merge a switch out of repair does, so a repair-mode snapshot is already
                    // flattened.
                    case 2:
                        Bitmap back_image = ((BitmapDrawable) back_iv
                                .getDrawable()).getBitmap();
                        canvas.drawBitmap(back_image, 0, 0, null);
                        canvas.drawBitmap(erasedbitmap, 0, 0, null);
                        break;
                    case 3:
                        canvas.drawBitmap(magictool.getimage(), 0, 0, null);
                        break;
                }
                return null;
            } catch (java.lang.OutOfMemoryError e) {
                e.printStackTrace();
                // The history is the UI thread's: it is cleared there, before onPostExecute runs.
                runOnUiThread(new Runnable() {
                    public void run() {
                        undoBitmap.clear();
                        globalBitmapValue = -1;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            Runtime.getRuntime().gc();
            System.gc();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (undoimg != null) {

                // The stack gets its own copy of the snapshot.
                bitmapStack(Bitmap.createBitmap(undoimg));
                Runtime.getRuntime().gc();
                System.gc();
            }
        }

        @Override
        protected void onPreExecute() {
            System.gc();
            canvas = new Canvas();
            super.onPreExecute();
        }
    }

    /**
     * Deletes MediaStore external-files rows whose DATA column equals the file's canonical path.
     * If nothing matched and the absolute path differs, as when a symlink resolves elsewhere, it
     * retries with the absolute path. If the canonical path can't be read, the absolute path is
     * used from the start.
     */
    @SuppressLint("NewApi")
    public void deleteFileFromMediaStore(final ContentResolver contentResolver,
                                         final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (final IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?",
                new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?",
                        new String[]{absolutePath});
            }
        }
    }

    /**
     * Pushes the edited bitmap back into its view after a stroke. Erase re-sets erasedbitmap on
     * front_iv, and repair rebuilds back_iv's image from the mask, allocating a new image-sized
     * bitmap on each call. Magic mode is left alone.
     */
    public void drawmode() {
        switch (currentmode) {
            case 1:
                front_iv.setImageBitmap(erasedbitmap);
                break;
            case 2:
                back_iv.setImageBitmap(repairbitmap(original, repair_bitmap));
                break;
        }
    }

    /**
     * Sets up the full-screen editor: it reads the screen size, binds views and seek bars, and
     * loads the image named by the intent's Uri. If loading worked, it builds the working bitmap
     * and history and attaches the touch listener, then wires the tool buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_eraser);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenheight = displayMetrics.heightPixels;
        screenwidth = displayMetrics.widthPixels;
        magic_layout = (RelativeLayout) findViewById(R.id.magictool_layout);
        magic_layout.setVisibility(View.GONE);
        back_iv = (ImageViewTouchAndDraw) findViewById(R.id.back_iv);
        front_iv = (ImageViewTouchAndDraw) findViewById(R.id.front_iv);
        trans_iv = (ImageViewTouchAndDraw) findViewById(R.id.trans_iv);
        front_iv.setBackgroundColor(Color.TRANSPARENT);
        fingerpoint = (ImageView) findViewById(R.id.fingerpoint);
        cursorpoint = (ImageView) findViewById(R.id.cursorpoint);
        cursor_seek = (SeekBar) findViewById(R.id.cursor_seek);
        brush_seek = (SeekBar) findViewById(R.id.brush_size);
        // Bar ranges scale with the screen. On a 1080-pixel-wide screen the brush bar runs to 180
        // (brush 5–185 after the +5) and the cursor bar to 216 pixels of offset.
        brush_seek.setMax(screenwidth / 6);
        cursor_seek.setMax(screenwidth / 5);
        seekbar_layout = (LinearLayout) findViewById(R.id.seek_bars);
        repair = (TextView) findViewById(R.id.repair);
        erase = (TextView) findViewById(R.id.erase);
        zoom = (TextView) findViewById(R.id.zoom);
        magic = (TextView) findViewById(R.id.magic);
        reset = (TextView) findViewById(R.id.reset);
        adjust = (TextView) findViewById(R.id.adjust);
        undo = (TextView) findViewById(R.id.undoimage);
        done = (TextView) findViewById(R.id.done);
        seekbar_layout.setVisibility(View.GONE);
        cursor_seek.setOnSeekBarChangeListener(this);
        brush_seek.setOnSeekBarChangeListener(this);
        threshold_layout = (LinearLayout) findViewById(R.id.threshold_layout);
        threshold_layout.setVisibility(View.GONE);
        threshold_seek = (SeekBar) findViewById(R.id.threshold_seek);
        brush_layout = (RelativeLayout) findViewById(R.id.brush_layout);
        brush_layout.setVisibility(View.VISIBLE);

        threshold_seek.setOnSeekBarChangeListener(this);
        currentapiVersion = Build.VERSION.SDK_INT;
        try {
            if (uri == null) {
                uri = getIntent().getData();
            }
            if (uri != null) {
                // The Uri's path is opened as a file path, so a Uri whose path is not a readable
                // file leaves original null.
                String path = uri.getPath();
                if (path != null) {
                    original = getResizedOriginalBitmap(path);
                }
            }
        } catch (Exception e) {
        }


        // If loading failed, no working bitmaps exist and front_iv gets no touch listener. The
        // reset, repair and done paths check original for this reason.
        if (original != null) {
            imageViewWidth = original.getWidth();
            imageViewHeight = original.getHeight();
            // initFunction has to run before the touch listener is attached, because it creates
            // the mPaint, tmpPath and pcanvas that onTouch draws with.
            initFunction();
            front_iv.setImageBitmap(erasedbitmap);
            front_iv.setImageBitmapReset(erasedbitmap, true, null);
            front_iv.setOnTouchListener(this);
            // The cursor marker is brushsize wide with half that radius, and the finger marker the
            // same size with a fixed radius-10 dot. The cursor starts cursoroffset (150) pixels
            // above the screen centre, where strokes will be drawn.
            cursorpoint.setImageBitmap(createbrush(brushsize, brushsize / 2,
                    Paint.Style.STROKE));
            fingerpoint.setImageBitmap(createbrush(brushsize, 10,
                    Paint.Style.FILL_AND_STROKE));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            int left = screenwidth / 2;
            int top = screenheight / 2;
            params.leftMargin = left;
            params.topMargin = top;
            fingerpoint.setLayoutParams(params);

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            int left1 = screenwidth / 2;
            int top1 = screenheight / 2;
            top1 = top1 - cursoroffset;
            params1.leftMargin = left1;
            params1.topMargin = top1;
            cursorpoint.setLayoutParams(params1);
        }
        display = getWindowManager().getDefaultDisplay();
        MobileAds.initialize(this, ADMOB_APP_ID);

        // Each button listener ignores clicks while the ad container is up, then resets the other
        // buttons' backgrounds and gives the chosen tool button_active. Reset and undo reset all
        // eight.
        findViewById(R.id.reset).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (IsNativeAdVisible)
                            return;

                        undo.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        adjust.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        erase.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        magic.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        reset.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        repair.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        zoom.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        done.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        launchExitDialog();
                    }
                });

        // Same as tag 2 in ButtonClick: toggles the size bars, except in magic mode.
        findViewById(R.id.adjust).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (IsNativeAdVisible)
                            return;

                        adjust.setBackgroundColor(getResources().getColor(R.color.button_active));
                        erase.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        magic.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        reset.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        repair.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        zoom.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        undo.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        done.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        if (currentmode == 3) {
                            return;
                        }
                        seekbar_layout
                                .setVisibility(seekbar_layout.getVisibility() == View.GONE ? View.VISIBLE
                                        : View.GONE);
                    }
                });

        // Same as tag 3 in ButtonClick.
        findViewById(R.id.undoimage).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (IsNativeAdVisible)
                            return;

                        undo.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        adjust.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        erase.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        magic.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        reset.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        repair.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        zoom.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        done.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        if (seekbar_layout.getVisibility() == View.VISIBLE)
                            seekbar_layout.setVisibility(View.GONE);
                        undo();
                    }
                });

        // Same as tag 4 in ButtonClick: saves and opens the next screen.
        findViewById(R.id.done).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (IsNativeAdVisible)
                            return;

                        undo.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        adjust.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        erase.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        magic.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        reset.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        repair.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        zoom.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        done.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        if (seekbar_layout.getVisibility() == View.VISIBLE)
                            seekbar_layout.setVisibility(View.GONE);
                        CreateFinalimageasyc createfinalimageasyc = new CreateFinalimageasyc();
                        createfinalimageasyc.execute();
                    }
                });
        // Same transitions as tag 7 in ButtonClick.
        findViewById(R.id.repair).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (IsNativeAdVisible)
                            return;

                        repair.setBackgroundColor(getResources().getColor(R.color.button_active));
                        undo.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        adjust.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        erase.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        magic.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        reset.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        zoom.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        done.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        if (seekbar_layout.getVisibility() == View.VISIBLE)
                            seekbar_layout.setVisibility(View.GONE);
                        currentmode = 2;
                        brush_layout.setVisibility(View.VISIBLE);

                        if (currentmode == previousmode) {
                            zoomenabled = false;
                            return;
                        }
                        if (previousmode == 1 && original != null) {
                            repair_bitmap = Bitmap.createBitmap(imageViewWidth,
                                    imageViewHeight, Bitmap.Config.ARGB_8888);
                            pcanvas = new Canvas();
                            pcanvas.setBitmap(repair_bitmap);
                            pcanvas.drawColor(Color.BLACK);
                            pcanvas.drawBitmap(original, 0, 0, null);
                            previousmode = 2;
                            Bitmap transparentimage = adjustOpacity(original, 40);
                            trans_iv.setImageBitmap(transparentimage);
                            trans_iv.setScaleType(ImageView.ScaleType.MATRIX);
                            trans_iv.setImageBitmapReset(transparentimage, true,
                                    front_iv.getDisplayMatrix());
                            back_iv.setImageBitmap(repairbitmap(original,
                                    repair_bitmap));
                            back_iv.setImageBitmapReset(
                                    repairbitmap(original, repair_bitmap), true,
                                    front_iv.getDisplayMatrix());

                        } else if (previousmode == 3) {
                            if (!zoomenabled) {
                                threshold_layout.setVisibility(View.GONE);
                                previousmode = 2;
                                erasedbitmap = magictool.getimage();
                                magic_layout.removeAllViews();
                                magic_layout.setVisibility(View.GONE);
                                repair_bitmap = Bitmap.createBitmap(
                                        imageViewWidth, imageViewHeight,
                                        Bitmap.Config.ARGB_8888);
                                pcanvas = new Canvas();
                                pcanvas.setBitmap(repair_bitmap);
                                pcanvas.drawColor(Color.BLACK);
                                pcanvas.drawBitmap(original, 0, 0, null);
                                Bitmap transparentimage = adjustOpacity(original,
                                        50);
                                trans_iv.setImageBitmap(transparentimage);
                                trans_iv.setImageBitmapReset(transparentimage,
                                        true, null);
                                back_iv.setImageBitmap(repairbitmap(original,
                                        repair_bitmap));
                                back_iv.setImageBitmapReset(
                                        repairbitmap(original, repair_bitmap),
                                        true, null);
                                front_iv.setImageBitmap(erasedbitmap);
                                front_iv.setImageBitmapReset(erasedbitmap, true,
                                        null);
                                magic_layout.removeAllViews();
                                magic_layout.setVisibility(View.GONE);
                            } else {
                                threshold_layout.setVisibility(View.GONE);
                                Bitmap transparentimage = adjustOpacity(original,
                                        50);
                                trans_iv.setImageBitmap(transparentimage);
                                trans_iv.setImageBitmapReset(transparentimage,
                                        true, front_iv.getDisplayMatrix());
                                repair_bitmap = Bitmap.createBitmap(
                                        imageViewWidth, imageViewHeight,
                                        Bitmap.Config.ARGB_8888);
                                pcanvas = new Canvas();
                                pcanvas.setBitmap(repair_bitmap);
                                pcanvas.drawColor(Color.BLACK);
                                pcanvas.drawBitmap(original, 0, 0, null);
                                back_iv.setImageBitmap(repairbitmap(original,
                                        repair_bitmap));
                                back_iv.setImageBitmapReset(
                                        repairbitmap(original, repair_bitmap),
                                        true, front_iv.getDisplayMatrix());
                                previousmode = 2;
                            }
                        }
                        zoomenabled = false;
                    }
                });
        // Same transitions as tag 6 in ButtonClick.
        findViewById(R.id.erase).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (IsNativeAdVisible)
                            return;

                        erase.setBackgroundColor(getResources().getColor(R.color.button_active));
                        repair.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        undo.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        adjust.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        magic.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        reset.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        zoom.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        done.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        if (seekbar_layout.getVisibility() == View.VISIBLE)
                            seekbar_layout.setVisibility(View.GONE);
                        brush_layout.setVisibility(View.VISIBLE);
                        currentmode = 1;

                        if (currentmode == previousmode) {
                            zoomenabled = false;
                            return;
                        }
                        if (previousmode == 2) {
                            trans_iv.setImageBitmap(null);
                            Bitmap back_image = Bitmap.createBitmap(
                                    imageViewWidth, imageViewHeight,
                                    Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas();
                            canvas.setBitmap(back_image);
                            try {
                                Bitmap bitmap = ((BitmapDrawable) back_iv
                                        .getDrawable()).getBitmap();
                                if (bitmap != null) {
                                    canvas.drawBitmap(bitmap, 0, 0, null);
                                }
                                if (erasedbitmap != null) {
                                    canvas.drawBitmap(erasedbitmap, 0, 0, null);
                                }
                            } catch (NullPointerException e) {

                            } catch (OutOfMemoryError e) {

                            }
                            previousmode = 1;
                            erasedbitmap = Bitmap.createBitmap(imageViewWidth,
                                    imageViewHeight, Bitmap.Config.ARGB_8888);
                            pcanvas = new Canvas();
                            pcanvas.setBitmap(erasedbitmap);
                            pcanvas.drawBitmap(back_image, 0, 0, null);
                            front_iv.setImageBitmap(erasedbitmap);
                            back_iv.setImageBitmap(null);
                        } else if (previousmode == 3) {
                            if (!zoomenabled) {
                                threshold_layout.setVisibility(View.GONE);
                                previousmode = 1;
                                erasedbitmap = magictool.getimage();
                                magic_layout.removeAllViews();
                                magic_layout.setVisibility(View.GONE);
                                pcanvas = new Canvas();
                                pcanvas.setBitmap(erasedbitmap);
                                pcanvas.drawBitmap(erasedbitmap, 0, 0, null);
                                front_iv.setImageBitmap(erasedbitmap);
                                front_iv.setImageBitmapReset(erasedbitmap, true,
                                        null);
                            } else {
                                threshold_layout.setVisibility(View.GONE);
                                previousmode = 1;
                            }
                        }
                        zoomenabled = false;
                    }
                });
        // Same as tag 5 in ButtonClick.
        findViewById(R.id.zoom).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (IsNativeAdVisible)
                            return;

                        zoom.setBackgroundColor(getResources().getColor(R.color.button_active));
                        erase.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        repair.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        undo.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        adjust.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        magic.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        reset.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        done.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        if (seekbar_layout.getVisibility() == View.VISIBLE)
                            seekbar_layout.setVisibility(View.GONE);
                        if (zoomenabled)
                            return;
                        switch (currentmode) {
                            case 1:

                            case 2:
                                zoomenabled = true;
                                break;
                            case 3:
                                if (magictool == null)
                                    break;
                                erasedbitmap = magictool.getimage();
                                pcanvas = new Canvas();
                                pcanvas.setBitmap(erasedbitmap);
                                pcanvas.drawBitmap(erasedbitmap, 0, 0, null);
                                threshold_layout.setVisibility(View.GONE);
                                front_iv.setImageBitmap(erasedbitmap);
                                front_iv.setImageBitmapReset(erasedbitmap, true,
                                        null);
                                magic_layout.removeAllViews();
                                magic_layout.setVisibility(View.GONE);
                                zoomenabled = true;
                                break;
                        }
                    }
                });
        // Same transitions as tag 8 in ButtonClick.
        findViewById(R.id.magic).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (IsNativeAdVisible)
                            return;

                        magic.setBackgroundColor(getResources().getColor(R.color.button_active));
                        zoom.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        erase.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        repair.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        undo.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        adjust.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        reset.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                        done.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));

                        if (seekbar_layout.getVisibility() == View.VISIBLE)
                            seekbar_layout.setVisibility(View.GONE);
                        currentmode = 3;
                        threshold_layout.setVisibility(View.VISIBLE);
                        brush_layout.setVisibility(View.GONE);
                        if (currentmode == previousmode && zoomenabled) {
                            front_iv.setImageBitmap(null);
                            magic_layout.setVisibility(View.VISIBLE);
                            magictool = new MagicTool(EraserActivity.this,
                                    erasedbitmap);
                            magic_layout.addView(magictool);

                        } else if (currentmode == previousmode && !zoomenabled) {
                            zoomenabled = false;
                            return;

                        } else if (previousmode == 2) {
                            trans_iv.setImageBitmap(null);
                            Bitmap back_image = Bitmap.createBitmap(
                                    imageViewWidth, imageViewHeight,
                                    Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas();
                            canvas.setBitmap(back_image);
                            try {
                                Bitmap bitmap = ((BitmapDrawable) back_iv
                                        .getDrawable()).getBitmap();
                                if (bitmap != null) {
                                    canvas.drawBitmap(bitmap, 0, 0, null);
                                }
                                if (erasedbitmap != null) {
                                    canvas.drawBitmap(erasedbitmap, 0, 0, null);
                                }
                            } catch (NullPointerException e) {

                            } catch (OutOfMemoryError e) {

                            }

                            previousmode = 3;
                            erasedbitmap = Bitmap.createBitmap(imageViewWidth,
                                    imageViewHeight, Bitmap.Config.ARGB_8888);
                            pcanvas = new Canvas();
                            pcanvas.setBitmap(erasedbitmap);
                            pcanvas.drawBitmap(back_image, 0, 0, null);
                            front_iv.setImageBitmap(null);
                            back_iv.setImageBitmap(null);
                            magic_layout.setVisibility(View.VISIBLE);
                            magictool = new MagicTool(EraserActivity.this,
                                    erasedbitmap);
                            magic_layout.addView(magictool);

                        } else if (previousmode == 1 && erasedbitmap != null) {
                            previousmode = 3;
                            front_iv.setImageBitmap(null);
                            magic_layout.removeAllViews();
                            magic_layout.setVisibility(View.VISIBLE);
                            magictool = new MagicTool(EraserActivity.this,
                                    erasedbitmap);
                            magic_layout.addView(magictool);
                        }

                        zoomenabled = false;
                    }
                });

        frameLayout = (FrameLayout) findViewById(R.id.popup_adplaceholder);
        layoutContainer = (LinearLayout) findViewById(R.id.layoutContainer);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.cropreset);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.width = bitmap.getWidth();
        params.height = bitmap.getWidth();
        // The ad container starts hidden, and onBackPressed treats it being visible as the overlay
        // being open.
        layoutContainer.setVisibility(View.INVISIBLE);

    }

    /**
     * Sets up drawing. mPaint is a round-capped stroke of width brushsize with alpha 0 and DST_IN,
     * which multiplies each destination pixel by the source alpha of 0, so pixels along a stroke
     * become transparent. It then makes erasedbitmap a copy of original, binds pcanvas to it and
     * pushes it as the first snapshot, leaving globalBitmapValue at 0. original and the image size
     * must already be set.
     */
    public void initFunction() {
        mPaint = new Paint();
        mPaint.setAlpha(0);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(brushsize);
        mPaint.setFilterBitmap(false);
        tmpPath = new Path();
        erasedbitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight,
                Bitmap.Config.ARGB_8888);
        pcanvas = new Canvas();
        pcanvas.setBitmap(erasedbitmap);
        pcanvas.drawBitmap(original, 0, 0, null);
        bitmapStack(Bitmap.createBitmap(erasedbitmap));
    }

    /**
     * Restores the previous snapshot into the current mode. An index below 0 with a non-empty
     * stack is set to 0 without restoring anything, and index 0 means only the starting state is
     * left. For example, [A, B, C] at index 2 pops C and B, restores B and pushes B back, leaving
     * [A, B] at index 1.
     */
    public void undo() {
        if (!undoBitmap.isEmpty()) {
            if (globalBitmapValue < 0) {
                globalBitmapValue = 0;
                return;
            }

            if (globalBitmapValue == 0) {

                Toast.makeText(getApplicationContext(),
                        "Can't undo more.", Toast.LENGTH_SHORT).show();
                return;
            }

            // drop the current state, restore the previous one and keep it on the stack
            undoBitmap.pop();
            Bitmap image = null;

            try {

                image = undoBitmap.pop();
                globalBitmapValue--;
                // In magic mode without zoom, erasedbitmap stays null after this; leaving magic
                // later takes the tool's bitmap instead.
                if (erasedbitmap != null && !erasedbitmap.isRecycled()) {
                    erasedbitmap.recycle();
                    erasedbitmap = null;
                    System.gc();
                }

                switch (currentmode) {
                    case 1:
                        erasedbitmap = Bitmap.createBitmap(imageViewWidth,
                                imageViewHeight, Bitmap.Config.ARGB_8888);
                        pcanvas = new Canvas();
                        pcanvas.setBitmap(erasedbitmap);
                        pcanvas.drawBitmap(image, 0, 0, null);
                        front_iv.setImageBitmap(erasedbitmap);
                        break;
                    // Repair undo: the snapshot, already flattened with restored pixels, becomes
                    // erasedbitmap. The mask is rebuilt fully opaque so back_iv shows nothing
                    // restored, and pcanvas is bound to the new mask so further repair strokes
                    // work.
                    case 2:
                        erasedbitmap = image.copy(image.getConfig(), true);
                        front_iv.setImageBitmap(erasedbitmap);
                        repair_bitmap = Bitmap.createBitmap(imageViewWidth,
                                imageViewHeight, Bitmap.Config.ARGB_8888);
                        pcanvas = new Canvas();
                        pcanvas.setBitmap(repair_bitmap);
                        pcanvas.drawColor(Color.BLACK);
                        pcanvas.drawBitmap(original, 0, 0, null);
                        back_iv.setImageBitmap(repairbitmap(original,
                                repair_bitmap));
                        break;
                    case 3:
                        // Without zoom the snapshot goes to the tool view and is redrawn there.
                        // After a zoom it goes to front_iv as erasedbitmap.
                        if (!zoomenabled) {
                            magictool.setimage(Bitmap.createBitmap(image));
                            magictool.invalidate();
                            magic_layout.invalidate();
                        } else {
                            erasedbitmap = Bitmap.createBitmap(imageViewWidth,
                                    imageViewHeight, Bitmap.Config.ARGB_8888);
                            pcanvas = new Canvas();
                            pcanvas.setBitmap(erasedbitmap);
                            pcanvas.drawBitmap(image, 0, 0, null);
                            front_iv.setImageBitmap(erasedbitmap);
                        }
                        break;
                }

            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
                // After this the finally block pushes the popped snapshot, so the history holds
                // that single image at index -1, which the next undo corrects to 0.
                undoBitmap.clear();
                globalBitmapValue = -1;
            } finally {
                if (image != null) {

                    undoBitmap.push(image);

                }
            }
        }
    }

    /**
     * Releasing the threshold bar clears the tool's path and redraws the magic layer. The new
     * tolerance is already in threshold_val and applies from the next tap.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.threshold_seek:
                if (magictool == null)
                    break;
                magictool.clear();
                magic_layout.invalidate();
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.cursor_seek:
                // Moving the cursor bar re-places both markers around the last touch point, with
                // the cursor now cursoroffset above it.
                cursoroffset = progress;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = (int) (startX - brushsize / 2);
                params.topMargin = (int) (startY - brushsize / 2 - cursoroffset);
                cursorpoint.setLayoutParams(params);
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params1.leftMargin = (int) (startX - brushsize / 2);
                params1.topMargin = (int) (startY - brushsize / 2);
                fingerpoint.setLayoutParams(params1);
                break;
            case R.id.brush_size:
                // For example, progress 35 gives brushsize 40, a 40-pixel cursor ring of drawn
                // radius 18 and a 40-pixel-wide stroke.
                brushsize = progress + 5;
                cursorpoint.setImageBitmap(createbrush(brushsize, brushsize / 2,
                        Paint.Style.STROKE));
                fingerpoint.setImageBitmap(createbrush(brushsize, 10,
                        Paint.Style.FILL_AND_STROKE));
                // mPaint exists only once an image has loaded.
                if (mPaint != null)
                    mPaint.setStrokeWidth(brushsize);
                break;
            case R.id.threshold_seek:
                threshold_val = progress + 5;
                break;
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the source Uri saved by onSaveInstanceState.
        uri = savedInstanceState.getParcelable("originaluri");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("originaluri", uri);
    }

    /**
     * Back first closes the ad container if it is visible, re-enabling the bars and clearing
     * IsNativeAdVisible. Otherwise it removes the saved output, through MediaStore from Jelly Bean
     * on and by direct delete before, and then leaves as usual. Before any save image_path is
     * null, so new File throws and the empty catch goes straight on to leaving.
     */
    @Override
    public void onBackPressed() {
        if (layoutContainer.getVisibility() == View.VISIBLE) {
            cursor_seek.setEnabled(true);
            brush_seek.setEnabled(true);
            threshold_seek.setEnabled(true);

            frameLayout.removeAllViews();
            layoutContainer.setVisibility(View.GONE);
            IsNativeAdVisible = false;

        } else {
            try {
                File imgFile = new File(image_path);
                if (imgFile.exists()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        deleteFileFromMediaStore(
                                getApplicationContext().getContentResolver(),
                                imgFile);
                    else
                        imgFile.delete();
                }
            } catch (Exception e) {
            }
            super.onBackPressed();
        }
    }

}
