package com.evnonex.bgeraser.newscreen;

import android.content.Context;

import java.util.ArrayList;

/**
 * The exit dialog's cross-promotion row: the same cells as the first screen's grid.
 */
public class MyAdapter extends FirstScreenCrossPromoAdapter {

    public MyAdapter(Context context, ArrayList<LaunchDataModel> data) {
        super(context, data);
    }
}
