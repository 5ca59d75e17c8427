/*
 * Removes blemishes by copying small circular patches of the photo where the user taps and handing
 * them to an ImageViewSpotSingleTap to redraw. The bitmap comes from the "srcPath" argument in
 * onCreateView. Each tap arrives in onTap and goes through applyBlemish, which appends one entry
 * to four parallel lists; undo trims the newest entry from all four. The seek bar sets the patch
 * size, and holding the compare button toggles a before/after view. Done freezes the view,
 * captures the container's drawing cache and saves it in a SaveTask, then reports the saved path
 * to the listener and removes the fragment, while clear or back reports a cancel instead.
 */
package com.evnonex.photoeditorformen.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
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

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.photoeditorformen.view.ImageViewSpotSingleTap;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

public class BlemishFragment extends FileFragment implements View.OnClickListener, View.OnTouchListener, ImageViewSpotSingleTap.OnTapListener, SeekBar.OnSeekBarChangeListener  {

    Bitmap compareBitmap = null;
    RelativeLayout blemishContainer;
    ImageView blemishClearView;
    ImageView blemishDoneView;
    ImageView doneView;
    ImageView clearView;
    ImageView compareView;
    ImageView undoView;
    AppCompatSeekBar intensitySeekBar;
    ImageViewSpotSingleTap blemishRemovalView;

    private Path path;
    /**
     * paths, coPoints, blemishSpots and brushSizes are parallel: entry i of each describes the
     * same tap. Every add in applyBlemish and every remove in undo touches all four together, so
     * their sizes stay equal.
     */
    private ArrayList<Path> paths = new ArrayList<>();
    private ArrayList<Point> coPoints = new ArrayList<>();
    private ArrayList<Bitmap> blemishSpots = new ArrayList<>();
    private ArrayList<Integer> brushSizes = new ArrayList<>();

    private Bitmap srcBitmap;
    private Bitmap scaledBitmap = null;
    /**
     * Patch edge length in bitmap pixels. It starts at 10, the same value onProgressChanged gives
     * for seek bar progress 0.
     */
    private int brushSize = 10;
    private Uri srcUri;
    /**
     * Passed to every removeBlemish call, and set to true only in getResultBitmap, just before the
     * final capture.
     */
    private boolean IsDone = false;
    private Point point;
    private KProgressHUD progressHUD;
    private EffectsClickListner listner;
    public static final int LAYOUT_ID = R.layout.fragment_blemish;

    /**
     * Coordinates are checked against srcBitmap's size, so they must be in bitmap pixels, not
     * screen pixels. Taps whose brushSize patch would pass the bitmap's right or bottom edge are
     * dropped.
     */
    private void applyBlemish(float[] coordinates) {
        int xi = (int) coordinates[0];
        int yi = (int) coordinates[1];

        // Because xi + brushSize must fit, the later crop at x0 = xi - 4 also fits, since x0 is
        // never larger than xi. With a 400 px wide bitmap and brushSize 10, a tap at x 391 gives
        // 401 and is dropped, while a tap at x 390 gives exactly 400 and is kept.
        if (xi < 0 || yi < 0 || xi + brushSize > srcBitmap.getWidth() || yi + brushSize > srcBitmap.getHeight()) {
            return;
        }

        int x0 = 0, y0 = 0;  // 获取起始点坐标
        // The patch starts 4 pixels up and left of the tap, clamped at 0. A tap at (3, 20) gives a
        // start of (0, 16).
        if (xi > 4) x0 = xi - 4;
        if (yi > 4) y0 = yi - 4;

        path = new Path();  //把点击的坐标加入点击点集合，同时创建一个该坐标的Path
        path.reset();
        point = new Point();
        point.x = x0;
        point.y = y0;
        path.moveTo(x0, y0); // 移动画笔指定位置
        // Copies a brushSize square of srcBitmap starting at (x0, y0). getCroppedBitmap then
        // recycles this intermediate copy and returns a circular one in its place.
        scaledBitmap = Bitmap.createBitmap(srcBitmap, x0, y0, brushSize, brushSize);
        scaledBitmap = getCroppedBitmap(scaledBitmap);
        coPoints.add(point);  // 点击点集合
        paths.add(path);  // 路径集合
        brushSizes.add(brushSize);
        blemishSpots.add(scaledBitmap);

        //重新绘制blemish
        blemishRemovalView.removeBlemish(this.IsDone, this.paths, this.coPoints, this.blemishSpots, this.brushSizes);
    }

    /**
     * 将图片裁剪为圆形，并返回裁剪后的图片
     */
    private Bitmap getCroppedBitmap(Bitmap bitmap) {
        Bitmap sbmp;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        //构建一个bitmap
        Bitmap backgroundBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(backgroundBmp);
        Paint paint = new Paint();

        //new一个Rect出来，存放图片的范围
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0); //填充底色
        paint.setColor(Color.WHITE);
        // Integer halves plus small offsets set the circle. For a 10 px patch it is centred at
        // (5.7, 5.7) with radius 5.1, and for 11 px at (5.7, 5.7) with radius 5.6.
        canvas.drawCircle(bitmap.getWidth() / 2 + 0.7f, bitmap.getHeight() / 2 + 0.7f,
                bitmap.getWidth() / 2 + 0.1f, paint);
        // With SRC_IN, the bitmap drawn next keeps only the pixels lying over the opaque white
        // circle, and the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setAntiAlias(true); // 设置画笔的锯齿效果
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(10);
        paint.setFilterBitmap(false);
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The mutable copy is taken before both the input and the scratch bitmap are recycled, so
        // callers must not touch the bitmap they passed in.
        sbmp = backgroundBmp.copy(Bitmap.Config.ARGB_8888, true);
        recycleBitmap(bitmap);
        recycleBitmap(backgroundBmp);
        return sbmp;
    }

    /**
     * Redraws with IsDone true, resets the view's matrix, then returns the container's drawing
     * cache. The saved image is therefore what the container shows, at view size rather than
     * srcBitmap's size.
     */
    private Bitmap getResultBitmap() {
        this.IsDone = true;
        blemishRemovalView.removeBlemish(this.IsDone, this.paths, this.coPoints, this.blemishSpots, this.brushSizes);
        blemishRemovalView.resetMatrix();
        blemishContainer.setDrawingCacheEnabled(true);
        return blemishContainer.getDrawingCache();
    }

    private void hideLoading() {
        progressHUD.dismiss();
    }

    private void initBlemishView() {
        blemishRemovalView.setBrushSize(brushSize);
        blemishRemovalView.setOnTapListener(this);
        blemishRemovalView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        blemishRemovalView.setImageBitmap(srcBitmap);
    }

    private void removeFragment() {
        if (listner != null) {
            listner.onEffectCancel();
        }
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    private void setResult() {
        try {
            // If capturing or starting the task throws, the fragment takes the cancel path rather
            // than staying open with its done button disabled.
            Bitmap bitmap = getResultBitmap();
            SaveTask task = new SaveTask(bitmap);
            task.execute(new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
            removeFragment();
        }
    }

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

    private void undo() {
        // Does nothing when no taps are stored. Otherwise the newest entry leaves all four lists
        // and the view redraws from what remains.
        if (paths.size() > 0) {
            paths.remove(paths.size() - 1);
            coPoints.remove(coPoints.size() - 1);
            blemishSpots.remove(blemishSpots.size() - 1);
            brushSizes.remove(brushSizes.size() - 1);
            blemishRemovalView.removeBlemish(IsDone, paths, coPoints, blemishSpots, brushSizes);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both ids get this listener in onCreateView but have no action here.
            case R.id.img_clear:
            case R.id.img_done:
                break;
            case R.id.img_blemish_clear:
                removeFragment();
                break;
            case R.id.img_blemish_done:
                // Disabled so a second tap cannot start another save; onSaveFinished enables it
                // again.
                blemishDoneView.setEnabled(false);
                setResult();
                break;
            case R.id.undo_blemish:
                undo();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LAYOUT_ID, container, false);

        blemishContainer = (RelativeLayout) view.findViewById(R.id.blemish_container);
        blemishClearView = (ImageView) view.findViewById(R.id.img_blemish_clear);
        blemishDoneView = (ImageView) view.findViewById(R.id.img_blemish_done);
        doneView = (ImageView) view.findViewById(R.id.img_done);
        clearView = (ImageView) view.findViewById(R.id.img_clear);
        compareView = (ImageView) view.findViewById(R.id.compare_blemish);
        undoView = (ImageView) view.findViewById(R.id.undo_blemish);
        intensitySeekBar = (AppCompatSeekBar) view.findViewById(R.id.blemish_intensity_seekbar);
        blemishRemovalView = (ImageViewSpotSingleTap) view.findViewById(R.id.blemish_removal_view);

        progressHUD = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        try {
            srcUri = Uri.parse(getArguments().getString("srcUri"));
            // A missing argument bundle or any load failure leaves srcBitmap null, which sends the
            // fragment to removeFragment below.
            srcBitmap = getScaledBitamp(getArguments().getString("srcPath"),width);
        } catch (Exception e) {
            e.printStackTrace();
            srcBitmap = null;
        }

        if (srcBitmap != null) {
            initBlemishView();
        } else {
            removeFragment();
        }

        // Listeners are attached even after removeFragment has been called above, because the
        // inflated view is still returned.
        intensitySeekBar.setOnSeekBarChangeListener(this);
        blemishClearView.setOnClickListener(this);
        blemishDoneView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        doneView.setOnClickListener(this);
        compareView.setOnTouchListener(this);
        undoView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress p gives a patch of p + 10 pixels: progress 0 gives 10 and progress 40 gives 50.
        // Only later taps use the new size, since each stored patch keeps its own entry in
        // brushSizes.
        this.brushSize = progress + 10;
        blemishRemovalView.setBrushSize(this.brushSize);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events, which is how the back
        // press is caught here.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            // Only the key-up of back is handled. Returning true consumes it after the cancel is
            // reported and the fragment is removed.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                if (listner != null) {
                    listner.onEffectCancel();
                }
                getActivity().getSupportFragmentManager().beginTransaction().remove(BlemishFragment.this).commit();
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

    @Override
    public void onTap(float[] coordinate, float scale) {
        try {
            // Exceptions from applyBlemish, such as from bitmap creation, are printed and that tap
            // is ignored. The scale argument is not used.
            applyBlemish(coordinate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Press and drag show the before view, and release restores the edited one. Returning true
        // keeps this button receiving the rest of the gesture, including ACTION_UP.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                blemishRemovalView.isBeforeAndAfter(true, compareBitmap);

                break;
            case MotionEvent.ACTION_UP:
                blemishRemovalView.isBeforeAndAfter(false, compareBitmap);

                break;
        }

        return true;
    }

    public void setOnEfectClickListner(EffectsClickListner listner) {
        this.listner = listner;
    }

    public interface EffectsClickListner {
        void onEffectApplied(String path);

        void onEffectCancel();
    }

    /**
     * Raw AsyncTask. doInBackground casts its argument array to Void[], which holds because
     * setResult passes a Void[].
     */
    private class SaveTask extends AsyncTask {
        private Bitmap resultBitmap;

        public SaveTask(Bitmap bitmap) {
            this.resultBitmap = bitmap;
        }

        /**
         * Runs on the background thread. It returns null when there is no bitmap or saving throws,
         * and onSaveFinished treats null as a cancel.
         */
        protected String saveResult(Void... param) {
            try {
                if (resultBitmap != null) {
                    return saveImageToSdcard(getActivity(), AppUtils.ACNE, 100, resultBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onSaveFinished(String path) {
            super.onPostExecute(path);
            hideLoading();
            // srcBitmap is recycled whether or not the save worked, because the fragment is
            // removed on both paths below.
            recycleBitmap(srcBitmap);
            blemishDoneView.setEnabled(true);
            if (path != null) {
                setResult(path);
            } else {
                removeFragment();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveResult((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onSaveFinished((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }
    }
}
