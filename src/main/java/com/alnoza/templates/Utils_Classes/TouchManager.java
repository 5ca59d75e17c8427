package com.alnoza.templates.Utils_Classes;

import android.view.MotionEvent;

import com.alnoza.templates.Math_classes.Vector2D;

/**
 * Keeps the current and the previous position of up to maxNumberOfTouchPoints fingers, by pointer
 * index, for one-finger drag and two-finger pinch and rotate.
 */
public class TouchManager {

	private final int maxNumberOfTouchPoints;
	private final Vector2D[] points;
	private final Vector2D[] previousPoints;

	public TouchManager(final int maxNumberOfTouchPoints) {
		this.maxNumberOfTouchPoints = maxNumberOfTouchPoints;
		this.points = new Vector2D[maxNumberOfTouchPoints];
		this.previousPoints = new Vector2D[maxNumberOfTouchPoints];
	}

	private boolean isPressed(int index) {
		return points[index] != null;
	}

	public int getPressCount() {
		int count = 0;
		for (Vector2D point : points) {
			if (point != null) count++;
		}
		return count;
	}

	public Vector2D moveDelta(int index) {
		if (isPressed(index)) {
			Vector2D previous = previousPoints[index] != null ? previousPoints[index] : points[index];
			return Vector2D.subtract(points[index], previous);
		}
		return new Vector2D();
	}

	/** The vector from finger indexA to finger indexB. */
	public Vector2D getVector(int indexA, int indexB) {
		return Vector2D.subtract(points[indexB], points[indexA]);
	}

	public Vector2D getPreviousVector(int indexA, int indexB) {
		if (previousPoints[indexA] == null || previousPoints[indexB] == null) {
			return getVector(indexA, indexB);
		}
		return Vector2D.subtract(previousPoints[indexB], previousPoints[indexA]);
	}

	public Vector2D getPoint(int index) {
		return points[index] != null ? points[index] : new Vector2D();
	}

	public Vector2D getPreviousPoint(int index) {
		return previousPoints[index] != null ? previousPoints[index] : new Vector2D();
	}

	/**
	 * Up or cancel clears every finger. A lifted finger clears its index and the ones after it
	 * (their indices shift down), so no step jumps from one finger to another.
	 */
	public void update(MotionEvent event) {
		int actionCode = event.getActionMasked();
		if (actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_CANCEL) {
			for (int i = 0; i < maxNumberOfTouchPoints; i++) {
				points[i] = null;
				previousPoints[i] = null;
			}
		} else if (actionCode == MotionEvent.ACTION_POINTER_UP) {
			for (int i = event.getActionIndex(); i < maxNumberOfTouchPoints; i++) {
				points[i] = null;
				previousPoints[i] = null;
			}
		} else {
			for (int i = 0; i < maxNumberOfTouchPoints; i++) {
				if (i < event.getPointerCount()) {
					Vector2D point = new Vector2D(event.getX(i), event.getY(i));
					previousPoints[i] = points[i] != null ? points[i] : point;
					points[i] = point;
				} else {
					points[i] = null;
					previousPoints[i] = null;
				}
			}
		}
	}
}
