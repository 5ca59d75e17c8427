/*
 * Lets the user trace a closed outline over a bitmap with a finger and cut out the enclosed
 * region. While flgPathDraw is true, touch events append points to the shared points list. Once
 * the trace returns near its first point with enough points, drawing stops and a confirm dialog
 * appears. Choosing Cut masks the bitmap with the traced polygon, writes the result as a PNG and
 * opens EraserActivity on that file; choosing Reset clears the list so tracing starts again.
 * onDraw repaints the bitmap and the outline on every invalidate.
 */
package com.evnonex.bgeraser;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SomeView extends View implements View.OnTouchListener {
    /**
     * Offset at which onDraw places the bitmap; cropimage uses touch points directly as bitmap
     * coordinates and does not apply this offset.
     */
    int startX;
    int startY;
    int imagebitmapwidth;
    int imagebitmapheight;
    /**
     * Static, so it is shared by every instance; while true, onTouch consumes events without
     * recording points.
     */
    public static boolean IsNativeAdVisible;
    Point mfirstpoint = null;
    Point mlastpoint = null;
    /**
     * Traced outline in view coordinates, in touch order; closing the outline appends the first
     * point again.
     */
    public List<Point> points;
    Bitmap mybitmap;
    private Paint paint;
    Context mContext;
    /**
     * True once mfirstpoint holds the start of the current trace; the dialog handlers clear it so
     * the next touch anchors a new trace.
     */
    boolean bfirstpoint = false;

    /**
     * True while a trace is in progress; cleared when the outline closes and set again only by
     * resetView.
     */
    boolean flgPathDraw = true;

    /**
     * Used with a bitmap; the outline is drawn as a dashed white 4 px stroke.
     */
    public SomeView(Context c, Bitmap myrect) {
        super(c);
        mContext = c;
        mybitmap = myrect;
        setFocusable(true);
        setFocusableInTouchMode(true);

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setPathEffect(new DashPathEffect(new float[] { 6, 6 }, 0));
        this.paint.setStrokeWidth(4);
        this.paint.setColor(Color.WHITE);
        setOnTouchListener(this);
        points = new ArrayList<Point>();
        bfirstpoint = false;
        setFocusable(true);
        setFocusableInTouchMode(true);

    }

    /**
     * Layout constructor: no bitmap is set, and the outline is a solid 2 px white stroke with
     * rounded ends.
     */
    public SomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(2);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setColor(Color.WHITE);
        setOnTouchListener(this);
        points = new ArrayList<Point>();
        bfirstpoint = false;
    }

    /**
     * Records each down, move and up event as one point while tracing. A point within 5 px of the
     * first one closes the outline only when more than 30 points exist. With exactly 30 points
     * such a point is dropped, and with fewer it is simply added. For example, after 40 moves, a
     * touch at the first point plus (3, -2) appends the first point, stops tracing and asks for
     * confirmation.
     */
    public boolean onTouch(View v, MotionEvent event) {

        if (IsNativeAdVisible) {
            return true;
        }

        Point mpoint = new Point();

        mpoint.x = (int) event.getX();
        mpoint.y = (int) event.getY();

        if (flgPathDraw) {

            if (bfirstpoint && comparepoint(mfirstpoint, mpoint)) {
                if (points.size() > 30) {
                    points.add(mfirstpoint);
                    flgPathDraw = false;

                    ConfirmDialog("Do you want to cut the selected part?");

                }
            } else {
                points.add(mpoint);
            }
            // The first recorded touch becomes the anchor that comparepoint measures against.
            if (!bfirstpoint) {
                mfirstpoint = mpoint;
                bfirstpoint = true;
            }
        }
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mlastpoint = mpoint;
            if (flgPathDraw) {
                if (points.size() > 30) {
                    if (comparepoint(mfirstpoint, mlastpoint)) {
                        flgPathDraw = false;
                        points.add(mfirstpoint);

                        ConfirmDialog("Do you want to cut the selected part?");

                    }
                }
            }
        }
        // Always consumes the event, so the view keeps receiving the move and up events of the
        // gesture.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Inflated from a layout there is no bitmap, and the view keeps the size measured above.
        if (this.mybitmap == null) return;
        // Sizes the view to the bitmap's pixel size regardless of the parent's specs, so touch
        // coordinates match bitmap pixels as cropimage expects.
        imagebitmapwidth = this.mybitmap.getWidth();
        imagebitmapheight = this.mybitmap.getHeight();

        setMeasuredDimension(imagebitmapwidth, imagebitmapheight);

    }

    /**
     * True when plast lies strictly inside a 12 px square centred on pfirst, at most 5 px off on
     * each axis, and the list already holds at least 30 points. For example, with the first point
     * at (100,100), (105,95) passes and (106,100) fails.
     */
    private boolean comparepoint(Point pfirst, Point plast) {
        int margin = 6;
        int top = pfirst.y - margin, left = pfirst.x - margin, right = pfirst.x + margin, bottom = pfirst.y + margin;
        if (left < plast.x && plast.x < right && top < plast.y && plast.y < bottom) {
            if (points.size() >= 30) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Closes the outline by appending a copy of the first point; throws if the list is empty.
     */
    public void fillinPartofPath() {

        Point object = new Point();
        object.x = points.get(0).x;
        object.y = points.get(0).y;
        points.add(object);

    }

    /**
     * Clears the trace and re-enables drawing; mfirstpoint and bfirstpoint are left for the dialog
     * handlers to reset.
     */
    public void resetView() {
        points.clear();
        this.paint.setColor(Color.WHITE);
        this.paint.setStyle(Paint.Style.STROKE);
        flgPathDraw = true;

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (this.mybitmap != null) canvas.drawBitmap(this.mybitmap, startX, startY, null);
        boolean first = true;
        Path path = new Path();
        // Walks even indices only. Index 0 starts the path. Each later even index that has a
        // successor adds a quadratic curve, with that point as control and the successor as end. A
        // trailing even index adds a straight line. With five points this gives moveTo p0,
        // quadTo(p2, p3), lineTo p4.
        for (int i = 0; i < points.size(); i += 2) {
            Point point = points.get(i);
            if (first) {
                first = false;
                path.moveTo(point.x, point.y);
            } else if (i < points.size() - 1) {
                Point next = points.get(i + 1);
                path.quadTo(point.x, point.y, next.x, next.y);
            } else {
                // Reached only when the list has an odd length of at least 3.
                mlastpoint = points.get(i);
                path.lineTo(point.x, point.y);
            }
        }
        canvas.drawPath(path, paint);

    }

    /**
     * Crops without the closing gesture. It needs tracing still active and more than 12 points; it
     * then closes the outline, stops tracing and returns the masked bitmap. Otherwise it returns
     * null.
     */
    public Bitmap getcropedimage() {
        if (flgPathDraw && points.size() > 12) {
            fillinPartofPath();
            flgPathDraw = false;
            return cropimage();
        }
        return null;
    }

    public Bitmap cropimage() {
        Bitmap myBitmap2 = null;
        try {
            // The ARGB_8888 copy supplies the config, so the output has an alpha channel for a
            // transparent background; allocation failures, including OutOfMemoryError, yield null.
            Bitmap mutableBitmap = mybitmap.copy(Bitmap.Config.ARGB_8888, true);
            myBitmap2 = Bitmap.createBitmap(mybitmap.getWidth(), mybitmap.getHeight(), mutableBitmap.getConfig());
        } catch (OutOfMemoryError oom) {
            myBitmap2 = null;
        } catch (Exception e) {
            myBitmap2 = null;
        }

        if (myBitmap2 != null && mybitmap != null) {

            Canvas mCanvas = new Canvas(myBitmap2);
            // Both offsets are 0 because the canvas was created at the bitmap's own size.
            int xPos = (mCanvas.getWidth() - mybitmap.getWidth()) / 2;
            int yPos = (mCanvas.getHeight() - mybitmap.getHeight()) / 2;
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // A default Paint fills in opaque black, so the path paints a solid mask of the traced
            // area.
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            Path mPath = new Path();
            for (int p = 0; p < points.size(); p++) {
                mPath.lineTo(points.get(p).x, points.get(p).y);
            }
            mCanvas.drawPath(mPath, mPaint);
            // SRC_IN keeps source pixels only where the mask is opaque, leaving everything outside
            // the outline transparent.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            mCanvas.drawBitmap(mybitmap, xPos, yPos, mPaint);
            return myBitmap2;

        } else {
            return null;
        }

    }

    /**
     * Shows a dialog that cannot be cancelled, so the user must choose Cut or Reset; both choices
     * clear bfirstpoint before acting.
     */
    public void ConfirmDialog(String infoMsg) {

        final Dialog exit_dialog = new Dialog(mContext);

        exit_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        exit_dialog.setContentView(R.layout.custom_dialog);
        exit_dialog.setCancelable(false);
        TextView msg = (TextView) exit_dialog.findViewById(R.id.pic_reset_txt);
        msg.setText(infoMsg);
        TextView btnNo = (TextView) exit_dialog.findViewById(R.id.pic_dialog_no);
        TextView btnYes = (TextView) exit_dialog.findViewById(R.id.pic_dialog_yes);
        btnYes.setText("Cut");
        btnNo.setText("Reset");
        // if button is clicked, close the custom dialog
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_dialog.dismiss();
                bfirstpoint = false;
                // The output always uses the same file name, so each cut replaces the previous
                // file.
                Bitmap bitmap = cropimage();
                String path = StoreByteImage("CropedImage", 100, bitmap);
                if (path != null) {
                    File imageFile = new File(path);
                    // StoreByteImage returns null when writing failed; the file is checked here
                    // as well.
                    if (imageFile.exists()) {
                        Uri mUri = Uri.fromFile(imageFile);
                        Intent intent = new Intent(mContext, EraserActivity.class);
                        intent.setData(mUri);
                        mContext.startActivity(intent);
                        resetView();
                    }

                }

            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_dialog.dismiss();
                bfirstpoint = false;
                resetView();

            }
        });
        exit_dialog.show();
    }

    /**
     * Writes image as PNG under BackgroundRemover and returns its path, or null when the write
     * failed. PNG is lossless, so quality has no effect.
     */
    public String StoreByteImage(String imageName, int quality, Bitmap image) {
        String fname = null;
        // The same BackgroundRemover folder on external storage that UtilsMainModule.APP_FOLDER
        // names.
        String path = Environment.getExternalStorageDirectory().toString() + "/BackgroundRemover/";
        fname = path + imageName + ".png";
        File myDir = new File(path);
        myDir.mkdirs();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;

            File file = new File(fname);
            // Any earlier file of the same name is deleted and recreated, so each call overwrites
            // it. Creation errors are only printed; a real failure surfaces as
            // FileNotFoundException when the stream is opened below.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } else {
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileOutputStream out = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(out);
            try {
                // A null image throws here, leaving an empty file, so no path is returned.
                image.compress(Bitmap.CompressFormat.PNG, quality, bos);
                bos.flush();
            } catch (NullPointerException e) {
                fname = null;
            } finally {
                bos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            fname = null;
        } catch (IOException e) {
            e.printStackTrace();
            fname = null;
        }
        return fname;
    }

    /**
     * Sets the static flag, so the value applies to every SomeView at once.
     */
    public void checkAdVisibility(boolean isVisible) {
        IsNativeAdVisible = isVisible;
    }
}
