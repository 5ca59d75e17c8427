/*
 * Shows a source image in a GPU-rendered view with a horizontal gallery of filter thumbnails, and
 * tapping a thumbnail swaps the view's filter and redraws it. onCreateView reads the "srcPath" and
 * "srcUri" arguments and uses the decoded bitmap only for its aspect ratio. It then shows a
 * spinner and posts a countdown runnable that later loads the image into the view. The done button
 * runs SaveTask, which renders the filtered bitmap off the main thread, saves it and reports the
 * path through EffectsClickListner before removing the fragment; clear, back and failed saves
 * report a cancel instead.
 */
package com.evnonex.photoeditorformen.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.adapters.FiltersAdapter;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.photoeditorformen.util.GPUImageFilterTools;
import com.evnonex.newlaunchscreen.utils.RecyclerItemClickListener;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class LiveFiltersFragment extends FileFragment implements View.OnClickListener {

	public static final int LAYOUT_ID = R.layout.fragment_livefilters;
	ImageView clearButton;
	ImageView doneButton;
	private KProgressHUD progressHUD;

	private EffectsClickListner listner;
	RecyclerView filtersGallery;
	private Bitmap srcBitmap;
	private String srcPath;
	private Uri srcUri;
	GPUImageView gpuImageView;
	GPUImageFilter currentFilter;
	/**
	 * Seconds left before the image loads; starting at 1, the first run, one second after
	 * onCreateView, drops it to 0 and loads at once.
	 */
	private int DELAY_TIME = 1;
	private Handler handler = new Handler();
	/**
	 * Returns a same-size copy with 12-pixel rounded corners: the canvas is cleared to transparent
	 * and an opaque rounded rectangle is drawn. The source is then drawn in SRC_IN mode, so it
	 * keeps only the pixels inside that shape and the corners stay transparent.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 12;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
	// Counts down DELAY_TIME seconds, then loads the source image into the GPU view
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			DELAY_TIME--;
			if (DELAY_TIME == 0) {
				hideLoading();
				gpuImageView.setImage(srcUri);
				handler.removeCallbacks(runnable);
			} else {
				handler.postDelayed(runnable, 1000);
			}
		}
	};
	/**
	 * Thumbnail drawables handed to the gallery adapter; a tapped item's position in this array is
	 * the number applyEffect passes on.
	 */
	private int[] image_effects = {
			R.drawable.old, R.drawable.amaro,
			R.drawable.brannan, R.drawable.earlybird,
			R.drawable.hefe, R.drawable.hudson,
			R.drawable.inkwell, R.drawable.lomo,
			R.drawable.lord_kelvin, R.drawable.nashville,
			R.drawable.rise, R.drawable.sierra,
			R.drawable.sutro, R.drawable.toaster,
			R.drawable.valencial, R.drawable.xproll};

	/**
	 * Reports a cancel to the listener if one is set; the fragment is removed even when there is
	 * no listener.
	 */
	private void removeFragment() {

		if (listner != null)
			listner.onEffectCancel();
		getActivity().getSupportFragmentManager()
				.beginTransaction()
				.remove(this)
				.commit();
	}

	private void setResult(String path){
		if (listner != null) {
			listner.onEffectApplied(path);
		}
		getActivity().getSupportFragmentManager()
				.beginTransaction()
				.remove(this)
				.commit();
	}
	private void showLoading() {
		// Not cancellable, so the user cannot dismiss the spinner while the image loads or a save
		// runs.
		progressHUD.setCancellable(false);
		progressHUD.setLabel("Please wait...");
		progressHUD.setDetailsLabel("");
		progressHUD.show();
	}

	private void hideLoading() {
		progressHUD.dismiss();
	}

    /**
     * Wires both buttons to onClick and fills the gallery; the item touch listener turns a tap on
     * any item into applyEffect with that item's adapter position.
     */
    private void initViews(){
        clearButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getActivity(),LinearLayoutManager.HORIZONTAL,false);
        filtersGallery.setLayoutManager(linearLayoutManager);
        FiltersAdapter filtersAdapter = new FiltersAdapter(this.getActivity(), image_effects);
        filtersGallery.setAdapter(filtersAdapter);

        filtersGallery.addOnItemTouchListener(new RecyclerItemClickListener(this.getActivity(), (view, position) -> applyEffect(position)));
    }
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(LAYOUT_ID, container, false);
		gpuImageView = (GPUImageView) contentView.findViewById(R.id.gpu_livefilter);
        clearButton=(ImageView) contentView.findViewById(R.id.img_livefilters_clear);
        doneButton=(ImageView) contentView.findViewById(R.id.img_livefilters_done);
        filtersGallery=(RecyclerView) contentView.findViewById(R.id.live_filters_gallery);

        initViews();

		this.progressHUD = KProgressHUD.create(getActivity())
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setAnimationSpeed(2)
				.setDimAmount(0.5f);

		srcPath = getArguments().getString("srcPath");
		srcUri = Uri.parse(getArguments().getString("srcUri"));
		// The decoded bitmap is needed only to learn the aspect ratio; on any decode error it
		// becomes null and the fragment closes as a cancel.
		try {
			srcBitmap = getScaledBitamp(srcPath, width);
		} catch (Exception e) {
			e.printStackTrace();
			srcBitmap = null;
		}
		if(srcUri==null||srcBitmap==null){
			removeFragment();
			return contentView;
		}else{
			// Example: a 1200x800 decode gives 1.5. The bitmap is recycled right after, because
			// the GPU view loads the image from srcUri instead.
			float ratio=srcBitmap.getWidth()/ (float)srcBitmap.getHeight();
			recycleBitmap(srcBitmap);

			gpuImageView.setRatio(ratio);//set the Image width/height ratio
		}

		showLoading();
		handler.postDelayed(runnable,1000);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Focus in touch mode lets the root view receive key events, so the back key reaches the
		// listener below; only the key release is acted on and consumed.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener((view, keyCode, keyEvent) -> {
			if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
				if (listner != null)
					listner.onEffectCancel();
				getActivity().getSupportFragmentManager()
						.beginTransaction()
						.remove(LiveFiltersFragment.this)
						.commit();
				return true;
			}
			return false;
		});
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.img_livefilters_clear:
				removeFragment();
				break;
			case R.id.img_livefilters_done:
				// Disabled so repeated taps cannot start a second SaveTask while one runs;
				// onSaveFinished enables it again.
				doneButton.setEnabled(false);
				new SaveTask().execute();
				break;
			default:
				break;
		}
	}

	protected void applyEffect(int position) {
		// The tools class gets the tapped position and calls back with a filter, which is
		// installed before the view is asked to redraw.
		new GPUImageFilterTools().Applyeffects( position, getActivity().getApplicationContext(), filter -> {
			switchFilterTo(filter);
			gpuImageView.requestRender();
		});
	}

	private void switchFilterTo(final GPUImageFilter filter) {
		// A filter is installed only when none is set yet or when its class differs from the
		// current one's; a new filter of the same class is ignored and the current instance stays.
		if (currentFilter == null || (filter != null && !currentFilter.getClass().equals(filter.getClass()))) {
			currentFilter = filter;
			gpuImageView.setFilter(currentFilter);
		}
	}
	/**
	 * The host must set this before the fragment closes in order to receive the result or the
	 * cancel.
	 */
	public void setOnEfectClickListner(EffectsClickListner listner) {
		this.listner = listner;
	}

	/**
	 * Host callback: onEffectApplied gets the saved file path, and onEffectCancel follows clear,
	 * back or a failed save.
	 */
	public interface EffectsClickListner {
		public void onEffectApplied(String path);

		public void onEffectCancel();
	}

	private class SaveTask extends AsyncTask<Void, Integer, String> {
		private Bitmap resultBitmap;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}


		@Override
		protected String doInBackground(Void... params) {
			try {
				// Renders the current filter onto the loaded image. An exception leaves
				// resultBitmap null, and a null bitmap or a failed save both yield a null path.
				resultBitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (resultBitmap != null)

					return saveImageToSdcard(getActivity(),AppUtils.FILTERS, 100, resultBitmap);
				else
					return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String resultPath) {
			super.onPostExecute(resultPath);
			onSaveFinished(resultPath);
		}

		/**
		 * Both bitmaps are released before closing; a non-null path is reported as applied and a
		 * null path as a cancel.
		 */
		protected void onSaveFinished(String resultPath) {
			hideLoading();

			recycleBitmap(srcBitmap);
			recycleBitmap(resultBitmap);

			doneButton.setEnabled(true);
			if (resultPath != null) {
				setResult(resultPath);
			}else {
				removeFragment();
			}
		}
	}

}
