/*
 * Reads the category id and ad unit from its arguments, starts loading the interstitial and fills
 * the grid: first from the local sticker store, and from the server only when the store holds none
 * of the category's stickers. A server answer is shown at once and handed whole to
 * StoreStickersService, so a later visit finds it stored. The pending server call is kept in
 * callStickers so it can be cancelled when the view goes away.
 */
package com.evnonex.global.stickers.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonex.bgeraser.R;
import com.evnonex.global.stickers.adapter.StickerAdapter;
import com.evnonex.global.stickers.api.ApiClient;
import com.evnonex.global.stickers.api.ApiInterface;
import com.evnonex.global.stickers.db.DbDataSource;
import com.evnonex.global.stickers.model.StickerItem;
import com.evnonex.global.stickers.model.StickerMain;
import com.evnonex.global.stickers.syncdb.StoreStickersService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The stickers of the category in the "sticker_category" argument, in a grid: the stored ones,
 * else the server's (then stored by StoreStickersService). A tap hands the sticker's Bitmap to the
 * host, which implements StickerSelectedListner, then shows the interstitial of the "ad_unit_id"
 * argument if one has loaded.
 */
public class MainStickerFragment extends Fragment {

    public interface StickerSelectedListner {
        void onStickerSelected(Bitmap bitmap);
    }

    private StickerSelectedListner listner;
    private GridView gridView;
    private TextView tvHint;
    private Call<StickerMain> callStickers;
    private InterstitialAd interstitialAd;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement
        // StickerSelectedListner; MainStickerActivity does.
        listner = (StickerSelectedListner) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_sticker_fragment, container, false);
        gridView = (GridView) view.findViewById(R.id.sticker_grid);
        tvHint = (TextView) view.findViewById(R.id.sticker_hint);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // Each grid cell is taken to be an ImageView; a cell whose drawable is null or not
                // a BitmapDrawable does nothing on tap.
                Drawable drawable = ((ImageView) item).getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    listner.onStickerSelected(((BitmapDrawable) drawable).getBitmap());
                    // The listener runs first, so the host may already be finishing, as
                    // MainStickerActivity does on an allowed pick, when the ad shows; if no ad has
                    // loaded yet, nothing is shown.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            }
        });
        // Loading starts once per view creation, so each category tab swap requests a fresh ad.
        interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId(getArguments().getString("ad_unit_id"));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // 5 is used only when the argument is absent; MainStickerActivity always sets it.
        showStickers(getArguments().getInt("sticker_category", 5));
        return view;
    }

    private void showStickers(int catId) {
        DbDataSource dataSource = new DbDataSource(getContext());
        dataSource.openDatabase();
        // Rows are looked up by category id and sticker type; only a non-empty result is shown
        // from the store, otherwise the server is asked.
        StickerItem[] items = dataSource.getImagesByCatId(catId, DbDataSource.STICKER_IMAGE_TYPE);
        dataSource.closeDatabase();
        if (items.length > 0) {
            showGrid(items);
        } else {
            callStickers = ApiClient.getClient().create(ApiInterface.class).getStickerMain(catId);
            callStickers.enqueue(new Callback<StickerMain>() {
                @Override
                public void onResponse(Call<StickerMain> call, Response<StickerMain> response) {
                    StickerMain stickerMain = response.body();
                    // A response with no body, such as an HTTP error status, is shown like a
                    // network failure.
                    if (stickerMain == null) {
                        onFailure(call, null);
                        return;
                    }
                    showGrid(stickerMain.getItems());
                    Intent intent = new Intent(getContext(), StoreStickersService.class);
                    intent.putExtra("sticker_main", stickerMain);
                    // The service stores the category, its images, stickers and ads in the
                    // background; once it has run, showStickers finds the stickers locally.
                    getContext().startService(intent);
                }

                @Override
                public void onFailure(Call<StickerMain> call, Throwable t) {
                    // INVISIBLE keeps the grid's space in the layout while the hint is shown.
                    gridView.setVisibility(View.INVISIBLE);
                    tvHint.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void showGrid(StickerItem[] items) {
        gridView.setAdapter(new StickerAdapter(items, getContext()));
        gridView.setVisibility(View.VISIBLE);
        tvHint.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // callStickers stays null when the grid came from the store, so there is then nothing to
        // cancel.
        if (callStickers != null) {
            callStickers.cancel();
        }
    }
}
