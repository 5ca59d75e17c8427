package com.alnoza.templates.Math_classes;

/**
 * Mutable 2D float vector. add and set change this instance and return it for chaining, while the
 * static helpers return new vectors.
 */
public class Vector2D {

    private float x = 0;
    private float y = 0;

    public Vector2D () { };

    public Vector2D (float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2D (Vector2D v) {
        this.x = v.x;
        this.y = v.y;
    }

    public Vector2D add (Vector2D v) {
        x += v.getX();
        y += v.getY();
        return this;
    }

    // get distance between two 2D Vectors
    public static float getDistance(Vector2D v1, Vector2D v2) {
        return subtract(v1, v2).getLength();
    }

    // get normalized Vector
    public static Vector2D getNormalized (Vector2D v) {
        // calculate magnitude
        float length = v.getLength();

        // we've got a zero vector => return zero vector as normalized
        if (length == 0) return new Vector2D();

        // e.g. (3, 4) has length 5 and normalizes to (0.6, 0.8).
        return new Vector2D(v.x / length, v.y / length);
    }

    // get the counterclockwise angle between two 2D vectors, relative to the x axis
    public static float getSignedAngleBetween(Vector2D v1, Vector2D v2) {
        Vector2D normV1 = getNormalized(v1);
        Vector2D normV2 = getNormalized(v2);

        double angleV1 = Math.atan2(normV1.y, normV1.x);
        double angleV2 = Math.atan2(normV2.y, normV2.x);

        // The result is in radians within (-2π, 2π) and is not wrapped. E.g. v1 at 170° and v2 at
        // -170° give -340° in radians, not 20°. A zero vector counts as angle 0, since atan2(0, 0)
        // is 0.
        return (float)(angleV2 - angleV1);
    }

    // returns the the vector difference of two given 2D vectors
    public static Vector2D subtract(Vector2D v1, Vector2D v2) {
        return new Vector2D(v1.x - v2.x, v1.y - v2.y);
    }

    // get length of the vector
    public float getLength () {
        // e.g. (3, 4) gives 5.
        return (float)Math.sqrt(x * x + y * y );
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Vector2D set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vector2D set(Vector2D v) {
        this.x = v.getX();
        this.y = v.getY();
        return this;
    }

    @Override
    public String toString () {
        // Uses four decimals and the default locale, so the decimal separator can differ by
        // device.
        return String.format("(%.4f, %.4f)", x, y);
    }
}
