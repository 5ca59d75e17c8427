/*
 * Builds a plain Android Dialog with only a title and a content line, in fixed default colors
 * (white, black, dark grey) unless set. material-dialogs takes its colors from the app theme and
 * offers buttons, lists and more, which this stub lacks.
 */
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for material-dialogs' MaterialDialog (not served here): a plain Dialog with a title and
 * a content line, built by a Builder with only the calls the app makes.
 */
public class MaterialDialog extends Dialog {

    MaterialDialog(Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = Math.round(24 * builder.context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(builder.backgroundColor);
        TextView title = new TextView(builder.context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTextColor(builder.titleColor);
        if (builder.title != 0) title.setText(builder.title);
        TextView content = new TextView(builder.context);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        content.setTextColor(builder.contentColor);
        if (builder.content != 0) content.setText(builder.content);
        root.addView(title);
        root.addView(content);
        setContentView(root);
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
    }

    public static class Builder {
        private final Context context;
        private int backgroundColor = Color.WHITE;
        private int titleColor = Color.BLACK;
        private int contentColor = Color.DKGRAY;
        private int title;
        private int content;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder title(int titleRes) {
            title = titleRes;
            return this;
        }

        public Builder titleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder content(int contentRes) {
            content = contentRes;
            return this;
        }

        public Builder contentColor(int color) {
            contentColor = color;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceled) {
            canceledOnTouchOutside = canceled;
            return this;
        }

        public Builder cancelable(boolean cancel) {
            cancelable = cancel;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
