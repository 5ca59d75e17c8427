/*
 * An EditText drawn with no background. Whenever its size, text or maximum changes, it steps its
 * text size down 1 px at a time from the maximum until the wrapped text fits the height, stopping
 * at 8 px or less. With translation on, a one-finger drag past the touch slop cancels the editing
 * touch and moves the view.
 */
package agilie;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Stand-in for agilie's RotatableAutofitEditText (not served here): an EditText whose text shrinks
 * to fit its box, starting from setMaxTextSize; with setShouldTranslate(true) the user can drag it
 * with one finger.
 */
public class RotatableAutofitEditText extends AppCompatEditText {
    private static final float MIN_TEXT_SIZE = 8f;
    private float maxTextSize;
    private boolean shouldTranslate;
    private boolean dragging;
    private float downRawX, downRawY, downX, downY;

    public RotatableAutofitEditText(Context context) {
        super(context);
        setBackground(null);
    }

    public RotatableAutofitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(null);
    }

    public void setMaxTextSize(float size) {
        maxTextSize = size;
        fitText();
    }

    public void setShouldTranslate(boolean shouldTranslate) {
        this.shouldTranslate = shouldTranslate;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    /** The largest size up to maxTextSize at which the wrapped text fits the box's height. */
    private void fitText() {
        int w = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int h = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (maxTextSize <= 0 || w <= 0 || h <= 0) {
            if (maxTextSize > 0) super.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        while (size > MIN_TEXT_SIZE) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, w, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
            if (layout.getHeight() <= h) break;
            size -= 1f;
        }
        if (getTextSize() != size) super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!shouldTranslate) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!dragging && Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    setX(downX + dx);
                    setY(downY + dy);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
