/*
 * Builds the colour swatches from the text_colors array and a button per font file, keeps the
 * chosen colour and font path in fields, and previews both live in the edit field. The first
 * colour is chosen from the start; no font is chosen until one is tapped, so typefacePath stays
 * null until then. returnText packs the text with those choices and the edit field's text size
 * into the result.
 */
package com.evnonex.global.stickers.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evnonex.bgeraser.R;

import java.io.IOException;
import java.util.Arrays;

/**
 * Type a text and choose its colour and its font (the fonts under assets/fonts). Done returns
 * RESULT_OK with "text", "typeface" (the font's asset path, null for the default font),
 * "textsize" (sp) and "textcolor".
 */
public class TextActivity extends AppCompatActivity {

    private static final String FONT_FOLDER = "fonts";

    private EditText editText;
    private LinearLayout colorList;
    private LinearLayout fontList;
    /**
     * Parallel to colorList's children: swatch i shows colors[i], which selectColor relies on to
     * repaint every swatch.
     */
    private int[] colors;
    private int textColor;
    private String typefacePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_activity);
        editText = (EditText) findViewById(R.id.text_input_field);
        colorList = (LinearLayout) findViewById(R.id.text_color_list);
        fontList = (LinearLayout) findViewById(R.id.text_font_list);
        addColors();
        addFonts();
        findViewById(R.id.text_done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnText();
            }
        });
    }

    private void addColors() {
        TypedArray array = getResources().obtainTypedArray(R.array.text_colors);
        colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            // An entry that is not defined reads as 0, fully transparent.
            colors[i] = array.getColor(i, 0);
        }
        array.recycle();
        int size = getResources().getDimensionPixelSize(R.dimen.text_color_size);
        for (final int color : colors) {
            View swatch = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Side margins of a sixth of the swatch size, e.g. 48 px swatches get 8 px on each
            // side, 16 px between neighbours.
            params.setMargins(size / 6, 0, size / 6, 0);
            swatch.setLayoutParams(params);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectColor(v, color);
                }
            });
            colorList.addView(swatch);
        }
        // Chooses the first colour so textColor and the preview start set; this needs text_colors
        // to hold at least one colour.
        selectColor(colorList.getChildAt(0), colors[0]);
    }

    /** The chosen swatch gets a thick dark frame, the others a thin grey one. */
    private void selectColor(View chosen, int color) {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < colorList.getChildCount(); i++) {
            View swatch = colorList.getChildAt(i);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(colors[i]);
            // Stroke width scales with density: at density 3 the chosen swatch gets a 12 px frame
            // and the others 3 px.
            drawable.setStroke((int) (density * (swatch == chosen ? 4 : 1)), swatch == chosen ? 0xFF212121 : 0xFF9E9E9E);
            swatch.setBackground(drawable);
        }
        textColor = color;
        editText.setTextColor(color);
    }

    private void addFonts() {
        String[] fonts;
        try {
            fonts = getAssets().list(FONT_FOLDER);
        } catch (IOException e) {
            // An unreadable asset folder leaves the font list empty instead of failing.
            fonts = new String[0];
        }
        // Sorting gives the buttons a fixed alphabetical order whatever order the asset list
        // returns.
        Arrays.sort(fonts);
        for (String font : fonts) {
            final String path = FONT_FOLDER + "/" + font;
            final Typeface typeface = Typeface.createFromAsset(getAssets(), path);
            Button button = (Button) getLayoutInflater().inflate(R.layout.sticker_tab, fontList, false);
            // The label is the file name without its extension, e.g. Serif.ttf shows as Serif.
            button.setText(font.substring(0, font.lastIndexOf('.')));
            button.setTypeface(typeface);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the tapped font button is marked selected; the others are cleared.
                    for (int i = 0; i < fontList.getChildCount(); i++) {
                        fontList.getChildAt(i).setSelected(fontList.getChildAt(i) == v);
                    }
                    typefacePath = path;
                    editText.setTypeface(typeface);
                }
            });
            fontList.addView(button);
        }
    }

    private void returnText() {
        String text = editText.getText().toString();
        // Blank or whitespace-only text is refused with a toast; accepted text is returned
        // untrimmed.
        if (text.trim().isEmpty()) {
            Toast.makeText(this, R.string.text_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("text", text);
        data.putExtra("typeface", typefacePath);
        // getTextSize gives pixels, so dividing by scaledDensity gives sp, truncated: 42 px at a
        // scaled density of 2.625 gives 16.
        data.putExtra("textsize", (int) (editText.getTextSize() / getResources().getDisplayMetrics().scaledDensity));
        data.putExtra("textcolor", textColor);
        setResult(RESULT_OK, data);
        finish();
    }
}
