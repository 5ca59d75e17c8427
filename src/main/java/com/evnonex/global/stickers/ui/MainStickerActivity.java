/*
 * Loads the master JSON through Retrofit, inflates one tab per category and shows the first
 * category at once; each tab swaps in a new fragment carrying that category's id and the
 * interstitial ad unit. The category last shown is kept in shownCategory, which onStickerSelected
 * reads to decide whether the tapped sticker may be returned, so a pick is checked against the tab
 * currently on screen.
 */
package com.evnonex.global.stickers.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonex.bgeraser.R;
import com.evnonex.global.stickers.api.ApiClient;
import com.evnonex.global.stickers.api.ApiInterface;
import com.evnonex.global.stickers.db.DbDataSource;
import com.evnonex.global.stickers.model.MasterCategory;
import com.evnonex.global.stickers.model.MasterJson;

import java.io.ByteArrayOutputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The sticker categories as tabs over a MainStickerFragment of the chosen one, which gets the
 * "stickerInterstitialadid" extra as its ad unit. A tapped sticker is returned with RESULT_OK as
 * the PNG bytes of the extra "stickerImage", unless its category has a lock and the sticker store
 * doesn't hold it as unlocked: then a toast sends the user to the category's sticker page. The
 * "rewardStickeradid" extra is not read: no rewarded ad is shown here.
 */
public class MainStickerActivity extends AppCompatActivity implements MainStickerFragment.StickerSelectedListner {

    private LinearLayout categoryTabs;
    private TextView tvHint;
    private String adUnitId;
    /**
     * Set by showCategory before its fragment is committed, so a sticker tap comes after it is
     * set; read by onStickerSelected for the lock check.
     */
    private MasterCategory shownCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_sticker_activity);
        categoryTabs = (LinearLayout) findViewById(R.id.sticker_category_tabs);
        tvHint = (TextView) findViewById(R.id.sticker_category_hint);
        // May be null when the caller gives no ad unit; it is passed on unchanged in each
        // fragment's arguments.
        adUnitId = getIntent().getStringExtra("stickerInterstitialadid");
        ApiClient.getClient().create(ApiInterface.class).getMasterJson().enqueue(new Callback<MasterJson>() {
            @Override
            public void onResponse(Call<MasterJson> call, Response<MasterJson> response) {
                // A missing body, or an activity already finishing, ends in the same hint as a
                // network failure; onFailure then gets a null Throwable, which it does not read.
                if (response.body() == null || isFinishing()) {
                    onFailure(call, null);
                    return;
                }
                MasterCategory[] categories = response.body().getCategories();
                for (final MasterCategory category : categories) {
                    Button tab = (Button) getLayoutInflater().inflate(R.layout.sticker_tab, categoryTabs, false);
                    tab.setText(category.getName());
                    tab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCategory(v, category);
                        }
                    });
                    categoryTabs.addView(tab);
                }
                // With an empty category list no fragment is shown; otherwise the first tab is
                // marked selected and its category shown.
                if (categories.length > 0) {
                    showCategory(categoryTabs.getChildAt(0), categories[0]);
                }
            }

            @Override
            public void onFailure(Call<MasterJson> call, Throwable t) {
                tvHint.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showCategory(View tab, MasterCategory category) {
        shownCategory = category;
        // Marks only the tapped tab as selected, e.g. tapping the third of four tabs selects index
        // 2 and clears 0, 1 and 3.
        for (int i = 0; i < categoryTabs.getChildCount(); i++) {
            categoryTabs.getChildAt(i).setSelected(categoryTabs.getChildAt(i) == tab);
        }
        MainStickerFragment fragment = new MainStickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("sticker_category", category.getCat_Id());
        bundle.putString("ad_unit_id", adUnitId);
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets the swap run from the network callback even after the
        // activity state has been saved, where commit would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.sticker_grid_holder, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onStickerSelected(Bitmap bitmap) {
        DbDataSource dataSource = new DbDataSource(this);
        // The store is asked for every category, but its answer only matters when lock is not 0.
        boolean unlocked = dataSource.isCategoryLockStatusUnlocked(shownCategory.getCat_Id());
        dataSource.closeDatabase();
        // E.g. lock 2 with no unlocked entry shows the toast and keeps the activity open; lock 0,
        // or lock 2 stored as unlocked, goes on to return the sticker.
        if (shownCategory.getLock() != 0 && !unlocked) {
            Toast.makeText(this, R.string.sticker_category_locked, Toast.LENGTH_SHORT).show();
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and keeps the sticker's transparency; the quality value 100 has no
        // effect for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        Intent data = new Intent();
        data.putExtra("stickerImage", out.toByteArray());
        setResult(RESULT_OK, data);
        finish();
    }
}
