package com.evnonex.bgeraser.newscreen;

import android.content.Context;
import android.view.View;

/**
 * The first screen's name for the app's item-tap listener
 * (com.evnonex.newlaunchscreen.utils.RecyclerItemClickListener), with its callback called OnItem.
 */
class RecyclerItemClickListener extends com.evnonex.newlaunchscreen.utils.RecyclerItemClickListener {

    interface onItemClickListener {
        void OnItem(View v, int position);
    }

    RecyclerItemClickListener(Context context, final onItemClickListener listener) {
        super(context, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                listener.OnItem(view, position);
            }
        });
    }
}
