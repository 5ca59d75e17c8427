package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the xiaopo StickerView library's StickerView: draws its stickers over its children
 * and lets the user move one with a finger, pinch and turn it with two, and use the icons at the
 * corners of the current sticker: delete (left top), flip (right top), scale and turn (right
 * bottom). The current sticker shows a border and the icons while controls are enabled
 * (enableAll) and switched on (controlBorders). A touch that hits no sticker is left to the views
 * below.
 */
public class StickerView extends FrameLayout {

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }

    private static final int NONE = 0, DRAG = 1, PINCH = 2, ICON = 3;

    private final List<Sticker> stickers = new ArrayList<>();
    /** Stickers added before the view had a size; placed once it has one. */
    private final List<Sticker> pending = new ArrayList<>();
    private final BitmapStickerIcon deleteIcon, flipIcon, zoomIcon;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float iconRadius;
    private final int touchSlop;
    private Sticker current;
    private BitmapStickerIcon currentIcon;
    private OnStickerOperationListener listener;
    private boolean showBorder = true, showIcons = true, controlsShown = true, locked, constrained;
    private int mode = NONE;
    private float downX, downY, lastX, lastY, lastSpan, lastAngle;
    private boolean moved;
    private long lastClickTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        iconRadius = 14 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The three control icons are drawn here as coloured circles with white marks, not the
        // library's own icon drawables.
        deleteIcon = new BitmapStickerIcon(icon(0xFFE53935, 0), 0);
        flipIcon = new BitmapStickerIcon(icon(0xFF1E88E5, 1), 1);
        zoomIcon = new BitmapStickerIcon(icon(0xFF43A047, 3), 3);
    }

    /** A round icon: a cross (delete), a double arrow across (flip) or a diagonal arrow (zoom). */
    private BitmapDrawable icon(int color, int kind) {
        int size = Math.round(iconRadius * 2);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(size / 10f);
        paint.setStyle(Paint.Style.STROKE);
        float a = size * 0.3f, b = size * 0.7f, m = size / 2f;
        Path path = new Path();
        if (kind == 0) {
            path.moveTo(a, a);
            path.lineTo(b, b);
            path.moveTo(b, a);
            path.lineTo(a, b);
        } else if (kind == 1) {
            path.moveTo(a, m);
            path.lineTo(b, m);
            path.moveTo(a + size * 0.1f, m - size * 0.1f);
            path.lineTo(a, m);
            path.lineTo(a + size * 0.1f, m + size * 0.1f);
            path.moveTo(b - size * 0.1f, m - size * 0.1f);
            path.lineTo(b, m);
            path.lineTo(b - size * 0.1f, m + size * 0.1f);
        } else {
            path.moveTo(a, a);
            path.lineTo(b, b);
            path.moveTo(b - size * 0.15f, b);
            path.lineTo(b, b);
            path.lineTo(b, b - size * 0.15f);
        }
        canvas.drawPath(path, paint);
        return new BitmapDrawable(getResources(), bitmap);
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** Locked: stickers can't be touched. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Constrained: a sticker's centre stays inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /** Whether the current sticker gets a border and the control icons. */
    public void controlBorders(boolean showBorder, boolean showIcons) {
        this.showBorder = showBorder;
        this.showIcons = showIcons;
    }

    /** Shows (true) or hides (false) the border and icons of the current sticker. */
    public void enableAll(boolean enabled) {
        this.controlsShown = enabled;
    }

    /**
     * Adds the sticker in the middle, made smaller if it is more than half the view's size; it
     * becomes the current sticker.
     */
    public void addSticker(@NonNull final Sticker sticker) {
        if (getWidth() == 0 || getHeight() == 0) {
            pending.add(sticker);
            return;
        }
        // Because of the cap at 1, this stub only shrinks a sticker to fit within half the view
        // and leaves a smaller one at its own size, unlike the library, which scales every added
        // sticker to fit half the view and so also enlarges small ones.
        float scale = Math.min(1f, Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight()));
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f, (getHeight() - sticker.getHeight() * scale) / 2f);
        stickers.add(sticker);
        current = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0 && !pending.isEmpty()) {
            List<Sticker> waiting = new ArrayList<>(pending);
            pending.clear();
            for (Sticker sticker : waiting) {
                addSticker(sticker);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (current == null || !controlsShown) {
            return;
        }
        float[] c = current.mappedCorners();
        if (showBorder) {
            canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
            canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
            canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
            canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint);
        }
        if (showIcons) {
            for (BitmapStickerIcon icon : new BitmapStickerIcon[]{deleteIcon, flipIcon, zoomIcon}) {
                placeIcon(icon, c);
                icon.draw(canvas);
            }
        }
    }

    private void placeIcon(BitmapStickerIcon icon, float[] corners) {
        icon.matrix.setTranslate(corners[icon.position * 2] - iconRadius, corners[icon.position * 2 + 1] - iconRadius);
    }

    private BitmapStickerIcon iconAt(float x, float y) {
        if (current == null || !controlsShown || !showIcons) {
            return null;
        }
        float[] c = current.mappedCorners();
        for (BitmapStickerIcon icon : new BitmapStickerIcon[]{deleteIcon, flipIcon, zoomIcon}) {
            if (Math.hypot(x - c[icon.position * 2], y - c[icon.position * 2 + 1]) <= iconRadius * 1.2f) {
                return icon;
            }
        }
        return null;
    }

    private Sticker stickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentIcon = iconAt(x, y);
                if (currentIcon != null) {
                    mode = ICON;
                    float[] center = current.mappedCenter();
                    lastSpan = (float) Math.hypot(x - center[0], y - center[1]);
                    lastAngle = angle(center[0], center[1], x, y);
                } else {
                    Sticker touched = stickerAt(x, y);
                    if (touched == null) {
                        mode = NONE;
                        return false;
                    }
                    current = touched;
                    mode = DRAG;
                }
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (current != null && event.getPointerCount() == 2) {
                    mode = PINCH;
                    lastSpan = span(event);
                    lastAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                if (mode == DRAG) {
                    current.matrix.postTranslate(x - lastX, y - lastY);
                    constrain();
                } else if (mode == PINCH && event.getPointerCount() >= 2) {
                    float span = span(event);
                    float angle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    float mx = (event.getX(0) + event.getX(1)) / 2f, my = (event.getY(0) + event.getY(1)) / 2f;
                    if (lastSpan > 0) {
                        current.matrix.postScale(span / lastSpan, span / lastSpan, mx, my);
                    }
                    current.matrix.postRotate(angle - lastAngle, mx, my);
                    lastSpan = span;
                    lastAngle = angle;
                } else if (mode == ICON && currentIcon == zoomIcon) {
                    float[] center = current.mappedCenter();
                    float span = (float) Math.hypot(x - center[0], y - center[1]);
                    float angle = angle(center[0], center[1], x, y);
                    if (lastSpan > 0) {
                        current.matrix.postScale(span / lastSpan, span / lastSpan, center[0], center[1]);
                    }
                    current.matrix.postRotate(angle - lastAngle, center[0], center[1]);
                    lastSpan = span;
                    lastAngle = angle;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == PINCH && listener != null) {
                    listener.onStickerZoomFinished(current);
                }
                mode = NONE;
                return true;
            case MotionEvent.ACTION_UP:
                finishTouch(x, y);
                mode = NONE;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        return true;
    }

    private void finishTouch(float x, float y) {
        Sticker sticker = current;
        if (sticker == null) {
            return;
        }
        if (mode == ICON) {
            if (currentIcon == zoomIcon) {
                if (listener != null) {
                    listener.onStickerZoomFinished(sticker);
                }
            } else if (currentIcon == iconAt(x, y)) {
                if (currentIcon == deleteIcon) {
                    stickers.remove(sticker);
                    current = null;
                    if (listener != null) {
                        listener.onStickerDeleted(sticker);
                    }
                } else {
                    sticker.matrix.preScale(-1f, 1f, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
                    if (listener != null) {
                        listener.onStickerFlipped(sticker);
                    }
                }
            }
        } else if (mode == DRAG) {
            if (moved) {
                if (listener != null) {
                    listener.onStickerDragFinished(sticker);
                }
            } else if (listener != null) {
                long now = System.currentTimeMillis();
                listener.onStickerClicked(sticker);
                if (now - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                    listener.onStickerDoubleTapped(sticker);
                }
                lastClickTime = now;
            }
        }
    }

    /** Keeps the current sticker's centre inside the view. */
    private void constrain() {
        if (!constrained || current == null) {
            return;
        }
        float[] center = current.mappedCenter();
        float dx = Math.max(0, -center[0]) - Math.max(0, center[0] - getWidth());
        float dy = Math.max(0, -center[1]) - Math.max(0, center[1] - getHeight());
        current.matrix.postTranslate(dx, dy);
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(float x0, float y0, float x1, float y1) {
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }
}
