package com.talrinia.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A zoomable ImageView. The image matrix is a base matrix that fits the bitmap in the view
 * (centred) followed by the user's matrix (pinch zoom and pan, in view coordinates), so
 * getImageMatrix() holds only scale and translation. setImageBitmap keeps the user's matrix and
 * leaves a plain BitmapDrawable; setImageBitmapReset replaces it.
 */
public class ImageViewTouch extends ImageView {

	protected Matrix mBaseMatrix = new Matrix();
	protected Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	protected final RotateBitmap mBitmapDisplayed = new RotateBitmap(null);

	private float mLastFocusX, mLastFocusY, mLastSpan;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		initDrawing();
	}

	/** Called once from the constructor; subclasses set up their drawing state here. */
	protected void initDrawing() {
	}

	/** Called after the displayed bitmap was replaced by another one (or by null). */
	protected void onBitmapChanged(RotateBitmap bitmap) {
	}

	public RotateBitmap getDisplayBitmap() {
		return mBitmapDisplayed;
	}

	/** A copy of the user's zoom and pan, to hand to another view with setImageBitmapReset. */
	public Matrix getDisplayMatrix() {
		return new Matrix(mSuppMatrix);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		boolean changed = bitmap != mBitmapDisplayed.getBitmap();
		super.setImageBitmap(bitmap);
		mBitmapDisplayed.setBitmap(bitmap);
		fitBaseMatrix();
		setImageMatrix(getImageViewMatrix());
		if (changed) {
			onBitmapChanged(mBitmapDisplayed);
		}
	}

	public void setImageBitmapReset(Bitmap bitmap, boolean reset) {
		setImageBitmapReset(bitmap, reset, null);
	}

	/**
	 * Shows the bitmap (null allowed). With reset, the user's matrix becomes a copy of the given
	 * one, or identity when it is null. The fit is computed now, or on layout when the view has
	 * no size yet.
	 */
	public void setImageBitmapReset(Bitmap bitmap, boolean reset, Matrix matrix) {
		if (reset) {
			mSuppMatrix.reset();
			if (matrix != null) {
				mSuppMatrix.set(matrix);
			}
		}
		setImageBitmap(bitmap);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitBaseMatrix();
		setImageMatrix(getImageViewMatrix());
	}

	private void fitBaseMatrix() {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = mBitmapDisplayed.getWidth();
		float h = mBitmapDisplayed.getHeight();
		if (w <= 0 || h <= 0 || viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		float scale = Math.min(viewWidth / w, viewHeight / h);
		mBaseMatrix.reset();
		mBaseMatrix.postScale(scale, scale);
		mBaseMatrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
	}

	protected Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	/**
	 * Pans by the move of the fingers' centre and, with two or more fingers, zooms by the change
	 * of their spread around that centre. Each pointer down or up only takes the new reference,
	 * so views given the same events end with the same matrix.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		int count = 0;
		float sumX = 0, sumY = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != skip) {
				sumX += event.getX(i);
				sumY += event.getY(i);
				count++;
			}
		}
		if (count == 0) {
			return true;
		}
		float focusX = sumX / count;
		float focusY = sumY / count;
		float span = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != skip) {
				span += Math.hypot(event.getX(i) - focusX, event.getY(i) - focusY);
			}
		}
		span /= count;

		if (action == MotionEvent.ACTION_MOVE) {
			mSuppMatrix.postTranslate(focusX - mLastFocusX, focusY - mLastFocusY);
			if (count > 1 && mLastSpan > 0 && span > 0) {
				float scale = span / mLastSpan;
				mSuppMatrix.postScale(scale, scale, focusX, focusY);
			}
			setImageMatrix(getImageViewMatrix());
		}
		mLastFocusX = focusX;
		mLastFocusY = focusY;
		mLastSpan = span;
		return true;
	}
}
