/*
 * A ScrollView whose scrolling can be switched off with setScrolling; while off it neither
 * intercepts nor handles touch events, so touches reach its children and the view does not move.
 * Scrolling starts enabled.
 */
package com.evnonex.newlaunchscreen.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    private boolean enableScrolling = true;

    public MyScrollView(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean scrollingEnabled() {
        return enableScrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollingEnabled()) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // Returning false leaves the gesture to the child views instead of letting the scroll
            // view take it over.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollingEnabled()) {
            return super.onTouchEvent(ev);
        } else {
            // Not consuming the event keeps touch from scrolling the view; scrolling from code is
            // not affected.
            return false;
        }
    }

    /**
     * Set true to make scroll on scrollView
     *
     * @param enableScrolling
     */
    public void setScrolling(boolean enableScrolling) {
        this.enableScrolling = enableScrolling;
    }
}
