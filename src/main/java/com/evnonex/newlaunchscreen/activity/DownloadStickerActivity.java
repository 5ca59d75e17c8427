package com.evnonex.newlaunchscreen.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.evnonex.bgeraser.R;

/**
 * The "Download stickers to use." step of a category of lock type 1: Download returns RESULT_OK
 * (DetailedStickerAdsActivity then unlocks the category); Cancel or back returns RESULT_CANCELED.
 */
public class DownloadStickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.download_sticker_activity);
        findViewById(R.id.download_sticker_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.download_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
