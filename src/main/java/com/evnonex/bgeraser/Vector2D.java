/*
 * Mutable 2D float vector with static helpers for distance, normalization and signed angle. The
 * static methods return new vectors, while add and set change the receiver and return it for
 * chaining.
 */
package com.evnonex.bgeraser;

public class Vector2D {

	private float x, y;

	public Vector2D(final Vector2D vector2D) {
		this.x = vector2D.x;
		this.y = vector2D.y;
	}

	public Vector2D(final float x, final float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Zero vector, since float fields default to 0.
	 */
	public Vector2D() {
	}

	public static float getDistance(final Vector2D vector1,
			final Vector2D vector2) {
		final Vector2D vectorSubtract = subtract(vector1, vector2);
		return vectorSubtract.getLength();
	}

	/**
	 * A zero-length vector yields (0, 0) instead of dividing by zero.
	 */
	public static Vector2D getNormalized(final Vector2D vector) {
		final float length = vector.getLength();
		if (length == 0)
			return new Vector2D();
		return new Vector2D((vector.x / length), (vector.y / length));
	}

	/**
	 * Difference of the two direction angles in radians, not wrapped, so the result lies in (-2π,
	 * 2π); from (1,0) to (0,1) it gives π/2.
	 */
	public static float getSignedAngleBetween(final Vector2D vector1,
			final Vector2D vector2) {
		final Vector2D vectorNormalised1 = getNormalized(vector1);
		final Vector2D vectorNormalised2 = getNormalized(vector2);
		return (float) (Math.atan2(vectorNormalised2.y, vectorNormalised2.x) - Math
				.atan2(vectorNormalised1.y, vectorNormalised1.x));
	}

	public static Vector2D subtract(final Vector2D vector1, final Vector2D vector2) {
		return new Vector2D(vector1.x - vector2.x, vector1.y - vector2.y);
	}

	/**
	 * Changes this vector in place rather than returning a new one.
	 */
	public Vector2D add(final Vector2D vector2D) {
		this.x = this.x + vector2D.getX();
		this.y = this.y + vector2D.getY();
		return this;
	}

	public float getLength() {
		return (float) Math.sqrt((this.x * this.x) + (this.y * this.y));
	}

	public float getX() {
		return this.x;
	}

	public float getY() {
		return this.y;
	}

	public Vector2D set(final float x, final float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Vector2D set(final Vector2D vector2D) {
		this.x = vector2D.getX();
		this.y = vector2D.getY();
		return this;
	}

	@Override
	public String toString() {
		return String.format("(%.4f, %.4f)", this.x, this.y);
	}
}
