/*
 * Shows a category's StickerItem array in a GridView, one fixed-height ImageView per cell. For
 * each cell it opens DbDataSource, looks up stored bytes by the sticker's URL and closes the
 * database again. Stored bytes are decoded directly on the main thread; otherwise Picasso loads
 * the URL into the view.
 */
package com.evnonex.global.stickers.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evnonex.bgeraser.R;
import com.evnonex.global.stickers.db.DbDataSource;
import com.evnonex.global.stickers.model.StickerItem;
import com.squareup.picasso.Picasso;

/**
 * The stickers of a category for a GridView, one ImageView each: the image stored in
 * DbDataSource, else the one at its URL.
 */
public class StickerAdapter extends BaseAdapter {

    private final StickerItem[] items;
    private final Context context;
    private final DbDataSource dataSource;

    public StickerAdapter(StickerItem[] items, Context context) {
        this.items = items;
        this.context = context;
        this.dataSource = new DbDataSource(context);
    }

    @Override
    public int getCount() {
        // The array must not be null, and its length fixes the number of cells.
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are ImageViews created below, so this cast holds for views this adapter
        // handed out.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            int size = context.getResources().getDimensionPixelSize(R.dimen.sticker_item_size);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Each side gets a tenth of the cell size as padding. For example, a 100 px cell gets
            // 10 px on each side, leaving 80 px for the image.
            imageView.setPadding(size / 10, size / 10, size / 10, size / 10);
        }
        String url = items[position].getImage_url();
        // The database is opened and closed for every cell, so it never stays open between binds.
        dataSource.openDatabase();
        byte[] bytes = dataSource.getImageByUrl(url);
        dataSource.closeDatabase();
        if (bytes != null) {
            // A recycled cell may still have a Picasso load running for an earlier sticker.
            // Cancelling that load stops it from overwriting the bitmap set here.
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } else {
            Picasso.with(context).load(url).into(imageView);
        }
        return imageView;
    }
}
